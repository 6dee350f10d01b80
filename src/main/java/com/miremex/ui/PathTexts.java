/*
 * Labels for converting a path to absolute or relative form; non-final Strings.
 */
package com.miremex.ui;

public class PathTexts {
    public static String toAbsolutePath = "Convert to absolute path";
    public static String toRelativePath = "Convert to relative path";
}
