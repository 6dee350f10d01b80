package com.miremex.internal.util;

import org.eclipse.core.runtime.Platform;

public class PlatformUtils {
    /**
     * Code of macOS, whose widgets get their own layout; every other platform answers 0.
     */
    public static final int MACOSX = 456;

    public static int getPlatform() {
        return Platform.OS_MACOSX.equals(Platform.getOS()) ? MACOSX : 0;
    }
}
