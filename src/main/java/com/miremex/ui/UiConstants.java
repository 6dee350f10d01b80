package com.miremex.ui;

public class UiConstants {
    /**
     * Label of the colour palette's "no fill" choice in table cells.
     */
    public static final String DEFAULT_COLOR_PALETTE = "Default";
}
