/*
 * Display-wide filter that, on win32 only, replaces default mouse wheel handling by sending
 * line-scroll messages to the nearest scrollable control under the cursor. The constructor reads
 * the message constants and the SendMessage method from the SWT win32 OS class through reflection,
 * choosing the int or long signature, and registers the filter only if every lookup succeeds.
 * handleEvent then resolves the target, sends one message per wheel step and cancels the original
 * event; Shift turns vertical scrolling into horizontal.
 */
package com.miremex.components;

import com.miremex.util.ErrorHandlingUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;

public class Win32MouseWheelFilter implements Listener {

  private final Display display;

  private int wmVscroll, wmHscroll, sbLineUp, sbLineDown;
  private Method sendMessageIntMethod;
  private Method sendMessageLongMethod;

  /**
   * Callers get no handle to the filter; once installed it handles wheel events for this display.
   */
  public static final void attach(Display display) {
    new Win32MouseWheelFilter(display);
  }

  private Win32MouseWheelFilter(Display display) {
    this.display = display;

    // On other platforms nothing is registered, so the filter has no effect.
    if (!SWT.getPlatform().equals("win32")) {
      return;
    }

    // find the WM_* and SB_* values to avoid direct reference to OS
    try {
      // Reflection keeps this class loadable where the win32 SWT classes are absent.
      Class os = Class.forName("org.eclipse.swt.internal.win32.OS");
      wmVscroll = os.getDeclaredField("WM_VSCROLL").getInt(null);
      wmHscroll = os.getDeclaredField("WM_HSCROLL").getInt(null);
      sbLineUp = os.getDeclaredField("SB_LINEUP").getInt(null);
      sbLineDown = os.getDeclaredField("SB_LINEDOWN").getInt(null);
      // handle different signatures of SendMessage
      try {
        // If the int-handle signature is missing, the long-handle one is tried; when the filter
        // gets registered, exactly one of the two Method fields is set.
        sendMessageIntMethod = os.getDeclaredMethod("SendMessage", new Class[] {
            int.class, int.class, int.class, int.class });
      } catch (NoSuchMethodException ex) {
        sendMessageLongMethod = os.getDeclaredMethod("SendMessage",
            new Class[] { long.class, int.class, long.class, long.class });
      }
      // Registered last, so a failed lookup above leaves the display untouched.
      display.addFilter(SWT.MouseWheel, this);
    } catch (ClassNotFoundException e) {
      // Each failure is only logged, and the display keeps its default wheel handling.
      ErrorHandlingUtils.log(e);
      ErrorHandlingUtils
          .log("Warning: Running on win32 SWT platform, but unable to install Win32MouseWheelFilter filter.");
    } catch (IllegalArgumentException e) {
      ErrorHandlingUtils.log(e);
      ErrorHandlingUtils
          .log("Warning: Running on win32 SWT platform, but unable to install Win32MouseWheelFilter filter.");
    } catch (SecurityException e) {
      ErrorHandlingUtils.log(e);
      ErrorHandlingUtils
          .log("Warning: Running on win32 SWT platform, but unable to install Win32MouseWheelFilter filter.");
    } catch (IllegalAccessException e) {
      ErrorHandlingUtils.log(e);
      ErrorHandlingUtils
          .log("Warning: Running on win32 SWT platform, but unable to install Win32MouseWheelFilter filter.");
    } catch (NoSuchFieldException e) {
      ErrorHandlingUtils.log(e);
      ErrorHandlingUtils
          .log("Warning: Running on win32 SWT platform, but unable to install Win32MouseWheelFilter filter.");
    } catch (NoSuchMethodException e) {
      ErrorHandlingUtils.log(e);
      ErrorHandlingUtils
          .log("Warning: Running on win32 SWT platform, but unable to install Win32MouseWheelFilter filter.");
    }
  }

  public final void dispose() {
    // Removes the filter from the display passed to the constructor.
    display.removeFilter(SWT.MouseWheel, this);
  }

  @Override
  public final void handleEvent(Event e) {
    // find the control under the mouse (no control should be treated as
    // "desktop")
    Control control = e.display.getCursorControl();
    if (control == null) {
      // prevent default behavior
      e.type = SWT.None;
      // Clearing the type as well stops delivery to the remaining listeners.
      e.doit = false;
      return;
    }

    // controls with custom wheel behavior handle events inside themselves
    if (control instanceof ICustomMouseWheelBehaviourControl
        // make sure the widget is also a control
        && (e.widget instanceof Control)
        && ComponentUtils.isParentOrSame(control, (Control) e.widget))
      return;

    // only events without modifiers or with Shift are handled
    if (e.stateMask != 0 && (e.stateMask & SWT.SHIFT) != SWT.SHIFT)
      return;

    // determine orientation (vertical is default)
    boolean vertical = (e.stateMask & SWT.SHIFT) == 0;

    // find the nearest scrollable ancestor that has a visible and enabled scroll bar
    Control scrollable = control;
    // Walks up from the cursor control; a candidate needs the style bit for the chosen direction,
    // the Scrollable type and a bar that is enabled, visible and not all zero. A Table with
    // V_SCROLL whose bar spans 0..100 stops the walk, while one with a disabled bar passes it on
    // to its parent.
    while (scrollable != null) {
      if ((scrollable.getStyle() & (vertical ? SWT.V_SCROLL : SWT.H_SCROLL)) != 0
          && scrollable instanceof Scrollable) {
        Scrollable actual = (Scrollable) scrollable;
        ScrollBar sb = vertical ? actual.getVerticalBar() : actual
            .getHorizontalBar();

        if (sb != null && sb.isEnabled() && sb.isVisible()
            && (
            // in case hidden scrollbar is assigned 0-0-0 values
            !(sb.getMinimum() == 0 && sb.getMaximum() == 0 && sb
                    .getSelection() == 0)
            )) {
          // Leaves scrollable pointing at the matched control.
          break;
        }
      }

      scrollable = scrollable.getParent();
    }

    // no suitable scrollable ancestor
    if (scrollable == null) {
      // Returning without cancelling leaves the event to SWT's default handling.
      return;
    }

    // Shift, alone or combined with other modifiers, selects the horizontal message.
    int wm = vertical ? wmVscroll : wmHscroll;
    // The sign of count gives direction: a count of 3 sends SB_LINEUP three times, and -3 sends
    // SB_LINEDOWN three times.
    int times = e.count;
    int scrollType = sbLineUp;
    if (e.count < 0) {
      times = -times;
      scrollType = sbLineDown;
    }

    // A count of 0 sends nothing, but the event is still cancelled below.
    try {
      if (sendMessageIntMethod != null) {
        // The native handle is read from Control's handle field, as an int or a long to match the
        // SendMessage signature found in the constructor.
        int handle = Control.class.getDeclaredField("handle").getInt(scrollable);
        for (int i = 0; i < times; ++i)
          sendMessageIntMethod.invoke(null, new Integer(handle), new Integer(
              wm), new Integer(scrollType), new Integer(0));
      } else {
        long handle = Control.class.getDeclaredField("handle").getLong(
            scrollable);
        for (int i = 0; i < times; ++i)
          sendMessageLongMethod.invoke(null, new Long(handle),
              new Integer(wm), new Integer(scrollType), new Long(0));
      }
    } catch (IllegalArgumentException e1) {
      // Failures are logged for each event; the event is still cancelled afterwards.
      ErrorHandlingUtils.log(e1);
    } catch (IllegalAccessException e1) {
      ErrorHandlingUtils.log(e1);
    } catch (InvocationTargetException e1) {
      ErrorHandlingUtils.log(e1);
    } catch (SecurityException e1) {
      ErrorHandlingUtils.log(e1);
    } catch (NoSuchFieldException e1) {
      ErrorHandlingUtils.log(e1);
    }

    // prevent default behavior
    e.type = SWT.None;
    // Cancelled only once a target was found, so SWT does not scroll a second time.
    e.doit = false;
  }
}
