/*
 * Stand-in for the Eclipse workbench's PlatformUI, which needs the whole workbench application.
 * It holds only what the library and the real FilteredTree and UIJob call: a running workbench
 * whose display is the default display and whose active window's shell is the display's active
 * shell, else its first shell; and an in-memory preference store, where filtered trees show
 * their filter field as in the workbench. The workbench and its window
 * answer no other call.
 */
package org.eclipse.ui;

import java.lang.reflect.Proxy;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public final class PlatformUI {
    private static final IPreferenceStore PREFERENCE_STORE = new PreferenceStore();
    static {
        // As in the workbench, filtered trees show their filter field.
        PREFERENCE_STORE.setDefault(IWorkbenchPreferenceConstants.SHOW_FILTERED_TEXTS, true);
    }
    private static final IWorkbenchWindow WINDOW = proxy(IWorkbenchWindow.class);
    private static final IWorkbench WORKBENCH = proxy(IWorkbench.class);

    private PlatformUI() {
    }

    public static IWorkbench getWorkbench() {
        return WORKBENCH;
    }

    public static IPreferenceStore getPreferenceStore() {
        return PREFERENCE_STORE;
    }

    public static boolean isWorkbenchRunning() {
        return true;
    }

    private static <T> T proxy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(PlatformUI.class.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getDisplay":
                        return Display.getDefault();
                    case "getActiveWorkbenchWindow":
                        return WINDOW;
                    case "getShell":
                        Display display = Display.getDefault();
                        Shell active = display.getActiveShell();
                        return active != null ? active : display.getShells()[0];
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                }));
    }
}
