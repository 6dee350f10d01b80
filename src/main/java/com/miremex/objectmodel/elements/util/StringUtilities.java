/*
 * One shared zero-length String array; being empty, it cannot be changed.
 */
package com.miremex.objectmodel.elements.util;

public class StringUtilities {
    public static final String[] EMPTY_ARRAY = new String[0];
}
