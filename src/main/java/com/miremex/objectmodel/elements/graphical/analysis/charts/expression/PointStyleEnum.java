/*
 * Four point styles; NONE is declared first, so its ordinal is 0.
 */
package com.miremex.objectmodel.elements.graphical.analysis.charts.expression;

public enum PointStyleEnum {
    NONE, CIRCLE, TRIANGLE, SQUARE
}
