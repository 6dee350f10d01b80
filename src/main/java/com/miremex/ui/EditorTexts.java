/*
 * Labels for the static value, static code and dynamic code editor choices; the fields are
 * non-final.
 */
package com.miremex.ui;

public class EditorTexts {
    public static String staticValueEditor = "Static value";
    public static String staticCodeEditor = "Static code";
    public static String dynamicCodeEditor = "Dynamic code";
}
