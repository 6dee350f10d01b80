package com.miremex.util.ui;

/**
 * Display texts of enum constants: SOLID gives "Solid", DASH_DOT gives "Dash dot".
 */
public class HumanReadableEnums {
    private HumanReadableEnums() {
    }

    public static String getText(Enum<?> constant) {
        String text = constant.name().replace('_', ' ').toLowerCase();
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
