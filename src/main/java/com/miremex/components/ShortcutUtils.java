/*
 * Binds Runnables to key combinations on SWT controls. Every overload reduces its arguments to one
 * int accelerator, a key code plus modifier bits, and the int overload installs a key listener
 * that runs the Runnable when a pressed key matches it. Strings are parsed as JFace KeyStroke
 * text.
 */
package com.miremex.components;

import com.miremex.util.ErrorHandlingUtils;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;

public class ShortcutUtils {
  private ShortcutUtils() {
  }

  public static void addShortcut(Control control, final Runnable runnable,
      int keyCode, int state) {
    // Adding works because SWT modifier masks and character key codes use separate bits, e.g. 's'
    // (115) plus SWT.CTRL.
    addShortcut(control, runnable, keyCode + state);
  }

  public static void addShortcut(Control control, final Runnable runnable,
      int keyCode, String state) {
    int accelerator = getShortcut(state);
    addShortcut(control, runnable, keyCode + accelerator);
  }

  public static void addShortcut(Control control, final Runnable runnable,
      String state) {
    int accelerator = getShortcut(state);
    addShortcut(control, runnable, accelerator);
  }

  public static void addShortcut(Control control, final Runnable runnable,
      final int accelerator) {
    control.addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        // Exact match: holding an extra modifier changes the combined value, so nothing runs.
        if ((e.keyCode | e.stateMask) == accelerator) {
          runnable.run();
        }
      }

    });
  }

  public static void addShortcuts(Control control, final Runnable runnable,
      final Object... accelerators) {
    // A Character unboxes to its code and reaches the int overload, so 's' binds the bare key.
    for (Object a : accelerators) {
      if (a instanceof String) {
        addShortcut(control, runnable, (String) a);
      }
      if (a instanceof Integer) {
        addShortcut(control, runnable, (Integer) a);
      }
      if (a instanceof Character) {
        addShortcut(control, runnable, (Character) a);
      }
    }
  }

  public static int getShortcut(String key) {
    try {
      KeyStroke ks = KeyStroke.getInstance(key);
      // SWT reports a letter key in lower case
      return ks.getModifierKeys() + Character.toLowerCase(ks.getNaturalKey());
    } catch (ParseException | IllegalArgumentException e) {
      // Parse failures are logged and the method falls through to -1.
      ErrorHandlingUtils.log(e);
    }
    return -1;
  }
}
