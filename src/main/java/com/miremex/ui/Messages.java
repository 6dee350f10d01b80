/*
 * Labels for a switch's on, off and mixed states; non-final static Strings.
 */
package com.miremex.ui;

public class Messages {
    public static String switchOn = "On";
    public static String switchOff = "Off";
    public static String switchGrayed = "Mixed";
}
