/*
 * Message text for an invalid number format; a non-final static String.
 */
package com.miremex.ui;

public class UiMessages {
    public static String invalidNumberFormat = "Invalid number format";
}
