package com.miremex.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;

/**
 * Reports problems without interrupting the caller: to the plug-in's log when a plug-in is given,
 * otherwise to standard error.
 */
public class ErrorHandlingUtils {
    private ErrorHandlingUtils() {
    }

    public static void error(String message) {
        System.err.println("ERROR: " + message);
    }

    public static void log(Throwable throwable) {
        throwable.printStackTrace();
    }

    public static void log(String message) {
        System.err.println(message);
    }

    public static void log(Plugin plugin, String message) {
        if (plugin == null) {
            log(message);
        } else {
            plugin.getLog().log(new org.eclipse.core.runtime.Status(IStatus.WARNING,
                    plugin.getBundle().getSymbolicName(), message));
        }
    }
}
