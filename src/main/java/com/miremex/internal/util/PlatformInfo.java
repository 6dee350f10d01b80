/*
 * Forwards to PlatformUtils.getPlatform: MACOSX on macOS, otherwise 0.
 */
package com.miremex.internal.util;

public class PlatformInfo {
    public static int getVersion() {
        return PlatformUtils.getPlatform();
    }
}
