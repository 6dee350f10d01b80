/*
 * Three line styles; HumanReadableEnums.getText gives "Solid", "Dashed" and "Dotted" for them.
 */
package com.miremex.objectmodel.elements.graphical.shapes.lines;

public enum EnumLineStyle {
    SOLID, DASHED, DOTTED
}
