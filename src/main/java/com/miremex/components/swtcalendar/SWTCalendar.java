/*
 * Builds a month calendar: arrow buttons, a month combo and a year spinner in the top row, then
 * weekday headers, then a grid of 42 day labels. Every control and day click goes through change,
 * which shifts one field of the shared Calendar by a delta, redraws the grid through showDate and
 * sends each listener an event holding a copy of the date. setCalendar also updates that Calendar
 * and redraws, but skips the listeners.
 */
package com.miremex.components.swtcalendar;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * A month calendar in the shell of a SWTCalendarDialog: month and year above a grid of days. Each
 * change of the date is reported to the listeners, a click on a day as "day selection event".
 */
public class SWTCalendar extends Composite {
	public static final Color backColor = org.eclipse.swt.widgets.Display.getDefault()
			.getSystemColor(SWT.COLOR_LIST_BACKGROUND);

	private final Calendar calendar = Calendar.getInstance();
	private final List<SWTCalendarListener> listeners = new ArrayList<>();
	private final Combo month;
	private final Spinner year;
	/**
	 * Six rows of seven cells is enough for any month, since the largest offset 6 plus 31 days
	 * fills 37 cells.
	 */
	private final Label[] days = new Label[42];

	public SWTCalendar(SWTCalendarDialog dialog) {
		super(dialog.getShell(), SWT.NONE);
		setBackground(backColor);
		setLayout(new GridLayout(7, true));
		Button previous = new Button(this, SWT.ARROW | SWT.LEFT);
		month = new Combo(this, SWT.READ_ONLY);
		// getMonths returns 13 entries, so only the first 12 are kept.
		month.setItems(java.util.Arrays.copyOf(new DateFormatSymbols().getMonths(), 12));
		month.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		year = new Spinner(this, SWT.BORDER);
		// The spinner runs from 1 to 9999 in steps of 1, or 10 on page keys, starting at the
		// current year.
		year.setValues(calendar.get(Calendar.YEAR), 1, 9999, 0, 1, 10);
		year.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Button next = new Button(this, SWT.ARROW | SWT.RIGHT);
		previous.addListener(SWT.Selection, e -> change(Calendar.MONTH, -1, "month change event"));
		next.addListener(SWT.Selection, e -> change(Calendar.MONTH, 1, "month change event"));
		// The combo index becomes a delta, e.g. picking index 5 while the month is 2 adds 3;
		// Calendar.add clamps the day, so January 31 plus one month gives the last day of
		// February.
		month.addListener(SWT.Selection, e -> change(Calendar.MONTH,
				month.getSelectionIndex() - calendar.get(Calendar.MONTH), "month change event"));
		year.addListener(SWT.Selection, e -> change(Calendar.YEAR,
				year.getSelection() - calendar.get(Calendar.YEAR), "year change event"));

		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			Label label = new Label(this, SWT.CENTER);
			// getShortWeekdays is indexed from 1, so the index wraps within 1 to 7; with Monday
			// (2) first, i = 6 gives (2+6-1)%7+1 = 1, Sunday.
			label.setText(weekdays[(calendar.getFirstDayOfWeek() + i - 1) % 7 + 1]);
			label.setBackground(backColor);
			label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		for (int i = 0; i < days.length; i++) {
			Label day = days[i] = new Label(this, SWT.CENTER);
			day.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// Blank cells are ignored; clicking 20 while 15 is selected adds 5.
			day.addListener(SWT.MouseDown, e -> {
				if (!day.getText().isEmpty()) {
					change(Calendar.DAY_OF_MONTH,
							Integer.parseInt(day.getText()) - calendar.get(Calendar.DAY_OF_MONTH), "day selection event");
				}
			});
		}
		showDate();
	}

	public Calendar getCalendar() {
		// A copy is returned, so callers cannot change the shown date.
		return (Calendar) calendar.clone();
	}

	/**
	 * Shows the date without telling the listeners.
	 */
	public void setCalendar(Calendar date) {
		calendar.setTimeInMillis(date.getTimeInMillis());
		showDate();
	}

	public void addSWTCalendarListener(SWTCalendarListener listener) {
		listeners.add(listener);
	}

	private void change(int field, int amount, String source) {
		// Calendar.add carries into larger fields, so going back from January gives December of
		// the year before.
		calendar.add(field, amount);
		showDate();
		for (SWTCalendarListener listener : listeners) {
			Event event = new Event();
			event.widget = this;
			event.display = getDisplay();
			event.time = (int) System.currentTimeMillis();
			event.text = source;
			event.data = getCalendar();
			listener.dateChanged(new SWTCalendarEvent(event));
		}
	}

	private void showDate() {
		month.select(calendar.get(Calendar.MONTH));
		year.setSelection(calendar.get(Calendar.YEAR));
		Calendar first = getCalendar();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// If the month starts on Wednesday (4) and weeks start on Sunday (1), the offset is
		// (4-1+7)%7 = 3, so cell 3 shows day 1.
		int offset = (first.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
		int length = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < days.length; i++) {
			int day = i - offset + 1;
			boolean chosen = day == today;
			days[i].setText(day >= 1 && day <= length ? String.valueOf(day) : "");
			days[i].setBackground(getDisplay().getSystemColor(chosen ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_LIST_BACKGROUND));
			days[i].setForeground(getDisplay().getSystemColor(chosen ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_LIST_FOREGROUND));
		}
	}
}
