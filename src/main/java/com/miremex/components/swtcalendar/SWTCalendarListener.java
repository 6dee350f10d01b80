/*
 * Callback that receives SWTCalendarEvents for date changes from the calendar.
 */
package com.miremex.components.swtcalendar;

import org.eclipse.swt.internal.SWTEventListener;

/**
 * Date picker events listener.
 */
public interface SWTCalendarListener extends SWTEventListener {
  
  void dateChanged(SWTCalendarEvent e);
  
}
