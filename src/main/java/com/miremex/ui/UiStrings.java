/*
 * Default column name text; a non-final static String that can be reassigned.
 */
package com.miremex.ui;

public class UiStrings {
    public static String defaultColumnName = "Value";
}
