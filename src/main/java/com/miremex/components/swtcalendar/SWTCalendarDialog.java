/*
 * Hosts an SWTCalendar in an always-on-top shell that serves as the combo's popup. show packs the
 * shell, places it under the combo's text field and keeps it inside the display's client area.
 * Escape or a loss of activation hides it again. Date changes reach callers through listeners
 * added to the embedded calendar.
 */
package com.miremex.components.swtcalendar;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * Date picker dialog.
 */
public class SWTCalendarDialog {
  private Shell shell;
  private SWTCalendar swtcal;
  private SWTCalendarCombo combo;

  public SWTCalendarDialog(Shell parent, int style) {
    this.shell = new Shell(parent, style | SWT.ON_TOP);
    this.shell.setLayout(new RowLayout());
    this.shell.setBackground(SWTCalendar.backColor);

    TraverseListener kListener = new TraverseListener() {
      @Override
      public void keyTraversed(TraverseEvent event) {
        // Setting doit to false stops SWT from carrying out the Escape traversal once the popup is
        // hidden.
        if (event.character == SWT.ESC) {
          hide();
          event.doit = false;
        }
      };
    };
    this.shell.addTraverseListener(kListener);

    this.shell.addShellListener(new ShellAdapter() {
      // Clicking outside the popup deactivates the shell, which closes it.
      public void shellDeactivated(ShellEvent event) {
        hide();
      }
    });

    this.swtcal = new SWTCalendar(this);
  }

  public SWTCalendarDialog(Shell parent, int style, SWTCalendarCombo combo) {
    this(parent, style);
    // The combo is the anchor that show uses to position the shell.
    this.combo = combo;
  }

  /**
   * Opens the dialog below the combo, kept inside the display's client area.
   */
  public void show() {
    if (shell != null && !shell.isDisposed()) {
      // Packing first gives the shell its final size, which computeLocation reads when keeping it
      // on screen.
      this.shell.pack();
      this.shell.setLocation(computeLocation(combo, shell));
      this.shell.setVisible(true);
      this.shell.setActive();
    }
  }

  public void hide() {
    if (shell != null && !shell.isDisposed()) {
      shell.setVisible(false);
    }
  }

  private static Point computeLocation(SWTCalendarCombo combo, Shell shell) {
    // The first child is the text field, so the popup lines up with its left edge; negative
    // coordinates are raised to zero before the conversion.
    Point location = combo.getChildren()[0].getLocation();
    if(location.x < 0){
      location.x = 0;
    }
    if(location.y < 0){
      location.y = 0;
    }
    Point point = combo.toDisplay(location);
    // Adding the combo's height puts the popup just below it: a combo at display y 300 that is 24
    // high gives y 324.
    point.y += combo.getSize().y;
    Rectangle shellRect = shell.getBounds();
    Rectangle displayRect = shell.getDisplay().getClientArea();
    clampX(point, shellRect, displayRect);
    clampY(point, shellRect, displayRect);
    return point;
  }

  private static void clampX(Point in_out_point, Rectangle shellRect,
                             Rectangle displayRect) {
    // Shifted left when the right edge would pass the area's right edge, e.g. an area from 0 to
    // 1920, shell 250 and x 1800 give 1670; then kept no further left than the area's x.
    if (in_out_point.x + shellRect.width > displayRect.x + displayRect.width)
      in_out_point.x = displayRect.x + displayRect.width - shellRect.width;
    // Checked after the right-edge rule, so a shell wider than the area ends up aligned to the
    // area's left edge.
    if (in_out_point.x < displayRect.x)
      in_out_point.x = displayRect.x;
  }

  private static void clampY(Point in_out_point, Rectangle shellRect,
                             Rectangle displayRect) {
    // Same rule vertically: the popup moves up if its bottom would pass the area's bottom edge.
    if (in_out_point.y + shellRect.height > displayRect.y + displayRect.height)
      in_out_point.y = displayRect.y + displayRect.height - shellRect.height;
    // Same order as for x: a shell taller than the area keeps its top edge in view.
    if (in_out_point.y < displayRect.y)
      in_out_point.y = displayRect.y;
  }

  public Calendar getCalendar() {
    return swtcal.getCalendar();
  }

  public SWTCalendar getSwtcal() {
    return swtcal;
  }

  public void setDate(Date date) {
    Calendar cal = Calendar.getInstance();
    // A null date leaves the calendar at the current time.
    if (date != null)
      cal.setTime(date);
    this.swtcal.setCalendar(cal);
  }

  public void addDateChangedListener(SWTCalendarListener listener) {
    this.swtcal.addSWTCalendarListener(listener);
  }

  public boolean isVisible() {
    // Disposal is checked first, so a disposed or cleared shell reports hidden without being
    // queried.
    return !isDisposed() && this.shell.isVisible();
  }

  public Shell getShell() {
    return shell;
  }

  public void dispose() {
    this.shell.dispose();
    // Clearing the field makes isDisposed report true and turns show and hide into no-ops.
    shell = null;
  }

  public boolean isDisposed() {
    return this.shell == null || this.shell.isDisposed();
  }
}
