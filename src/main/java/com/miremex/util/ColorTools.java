package com.miremex.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Conversions of colours held as one ARGB int (0xAARRGGBB, alpha 255 is opaque).
 */
public class ColorTools {
    private ColorTools() {
    }

    public static int getIntegerArgb(java.awt.Color color) {
        return color.getRGB();
    }

    public static int convertRGBColor(RGB rgb, int alpha) {
        return (alpha & 0xFF) << 24 | rgb.red << 16 | rgb.green << 8 | rgb.blue;
    }

    public static int getAlpha(int argb) {
        return argb >>> 24;
    }

    public static RGB getRGB(int argb) {
        return new RGB(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF);
    }

    /**
     * A new colour that the caller disposes.
     */
    public static Color getColor(int argb) {
        return new Color(Display.getCurrent(), getRGB(argb));
    }

    /**
     * Black on light backgrounds, white on dark ones; a system colour, not to be disposed.
     */
    public static Color getTextForeground(RGB background) {
        int luminance = (299 * background.red + 587 * background.green + 114 * background.blue) / 1000;
        return Display.getCurrent().getSystemColor(luminance >= 128 ? SWT.COLOR_BLACK : SWT.COLOR_WHITE);
    }
}
