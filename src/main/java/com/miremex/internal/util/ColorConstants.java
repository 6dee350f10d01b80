package com.miremex.internal.util;

public class ColorConstants {
    /**
     * The "no colour" choice: fully transparent, compared by identity.
     */
    public static final Integer NO_COLOR = 0;
}
