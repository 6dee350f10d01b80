/*
 * Date-change event carrying the picked Calendar and a text tag that tells what kind of change
 * fired it.
 */
package com.miremex.components.swtcalendar;

import java.util.Calendar;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

/**
 * Date picker events.
 */
public class SWTCalendarEvent extends TypedEvent {
  
  static final long serialVersionUID = -4525931268845275613L;
  
  private String eventSource;
  
  public SWTCalendarEvent(Event e) {
    super(e);
    this.eventSource = e.text;
  }
  
  public Calendar getCalendar() {
    // The data field must hold a Calendar, or this cast fails.
    return (Calendar) this.data;
  }
  
  public String getEventSource() {
    return eventSource;
  }
  
}
