/*
 * Drives a calendar combo built by WidgetFactory through its drop-down. It sets a date in code,
 * pages one month forward and picks a day, checking the events heard, the date, the text and the
 * drop-down's visibility. A short dialog check follows. The child helper returns the first direct
 * child of a type, matching Labels by their text, and throws AssertionError when nothing matches.
 */
package com.miremex.components.swtcalendar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.components.HostTest;
import com.miremex.components.factory.WidgetFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class CalendarComboTest extends HostTest {
    @Test
    void aPickedDayIsShownAndHeardAndClosesTheDropDownUnlikeAMonthChange() {
        WidgetFactory factory = new WidgetFactory();
        SWTCalendarCombo combo = factory.createCalendar(shell, SWT.NONE);
        shell.open();
        List<SWTCalendarEvent> heard = new ArrayList<>();
        combo.addDateChangedListener(heard::add);
        // Setting the date in code raises no date-changed event; only actions in the drop-down do.
        combo.setDate(new GregorianCalendar(2026, Calendar.JANUARY, 31).getTime());
        assertTrue(heard.isEmpty());

        // An empty text matches the first Button, because the text filter applies only to Labels.
        send(child(combo, Button.class, ""), SWT.Selection);
        // The drop-down is taken as the shell's first child shell.
        Shell dropDown = shell.getShells()[0];
        assertTrue(dropDown.isVisible());
        SWTCalendar calendar = (SWTCalendar) dropDown.getChildren()[0];
        // The next-month button is the first Button child styled with SWT.RIGHT.
        Button next = (Button) Arrays.stream(calendar.getChildren())
                .filter(c -> (c.getStyle() & SWT.RIGHT) != 0 && c instanceof Button).findFirst().get();
        send(next, SWT.Selection);
        assertEquals("month change event", heard.get(0).getEventSource());
        // Paging from January 31 clamps the day to February 28, 2026 isn't a leap year. The combo
        // takes the new date, and the drop-down stays open.
        assertEquals(new GregorianCalendar(2026, Calendar.FEBRUARY, 28).getTime(), combo.getDate());
        assertTrue(dropDown.isVisible());

        // Days are Labels matched by their text; a mouse-down on "15" picks that day.
        send(child(calendar, Label.class, "15"), SWT.MouseDown);
        SWTCalendarEvent day = heard.get(1);
        assertEquals("day selection event", day.getEventSource());
        // The event names the combo as its widget, not the inner calendar.
        assertSame(combo, day.widget);
        assertEquals(15, day.getCalendar().get(Calendar.DAY_OF_MONTH));
        assertEquals(new GregorianCalendar(2026, Calendar.FEBRUARY, 15).getTime(), combo.getDate());
        Text text = child(combo, Text.class, null);
        // The expected format follows whether the text contains a slash, so either the M/d/yyyy or
        // the dd.MM.yyyy display passes.
        assertEquals(new SimpleDateFormat(text.getText().contains("/") ? "M/d/yyyy" : "dd.MM.yyyy")
                .format(combo.getDate()), text.getText());
        assertFalse(dropDown.isVisible());
        // A dialog that is created and disposed at once must report itself disposed and not
        // visible.
        SWTCalendarDialog dialog = new SWTCalendarDialog(shell, SWT.NONE);
        dialog.dispose();
        assertTrue(dialog.isDisposed());
        assertFalse(dialog.isVisible());
        factory.dispose();
    }

    private static <T extends Control> T child(org.eclipse.swt.widgets.Composite parent, Class<T> type, String text) {
        for (Control control : parent.getChildren()) {
            // A null text matches any control of the type; a non-null text is compared only on
            // Labels, and other types match on type alone.
            if (type.isInstance(control) && (text == null || !(control instanceof Label)
                    || text.equals(((Label) control).getText()))) {
                return type.cast(control);
            }
        }
        throw new AssertionError(type + " " + text);
    }
}
