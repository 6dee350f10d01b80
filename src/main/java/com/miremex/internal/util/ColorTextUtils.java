package com.miremex.internal.util;

public class ColorTextUtils {
    /**
     * Hex text of an ARGB colour, alpha first: #80FF0000 is half transparent red.
     */
    public static String toText(int argb) {
        return String.format("#%08X", argb);
    }
}
