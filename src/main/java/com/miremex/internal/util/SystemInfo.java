/*
 * Same answer as PlatformUtils.getPlatform: MACOSX or 0 elsewhere.
 */
package com.miremex.internal.util;

public class SystemInfo {
    public static int getPlatform() {
        return PlatformUtils.getPlatform();
    }
}
