/*
 * Re-exposes ColorConstants.NO_COLOR as the same Integer object, so identity comparisons hold.
 */
package com.miremex.internal.util;

public class ColorValues {
    public static final Integer NO_COLOR = ColorConstants.NO_COLOR;
}
