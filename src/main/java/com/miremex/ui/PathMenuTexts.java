/*
 * Menu labels for choosing absolute or relative paths; non-final static Strings.
 */
package com.miremex.ui;

public class PathMenuTexts {
    public static String useAbsolutePath = "Use absolute path";
    public static String useRelativePath = "Use relative path";
}
