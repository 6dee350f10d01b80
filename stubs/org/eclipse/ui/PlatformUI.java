/*
 * Stand-in for the Eclipse workbench's PlatformUI, which needs the whole workbench application.
 * It holds only what the library and the real FilteredTree call: the active window's shell (the
 * display's active shell, else its first shell), an in-memory preference store, and a workbench
 * that is always running.
 */
package org.eclipse.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class PlatformUI {
    private static final IPreferenceStore PREFERENCE_STORE = new PreferenceStore();
    private static final Workbench WORKBENCH = new Workbench();

    private PlatformUI() {
    }

    public static Workbench getWorkbench() {
        return WORKBENCH;
    }

    public static IPreferenceStore getPreferenceStore() {
        return PREFERENCE_STORE;
    }

    public static boolean isWorkbenchRunning() {
        return true;
    }

    public static final class Workbench {
        public WorkbenchWindow getActiveWorkbenchWindow() {
            return new WorkbenchWindow();
        }
    }

    public static final class WorkbenchWindow {
        public Shell getShell() {
            Display display = Display.getCurrent();
            Shell active = display.getActiveShell();
            return active != null ? active : display.getShells()[0];
        }
    }
}
