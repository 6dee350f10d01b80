/*
 * Shows a date in a text field beside an arrow button that opens and closes a drop-down
 * SWTCalendarDialog. The dialog is built on the first button press. Its date changes update the
 * stored date and the text, and close the popup when a day is picked. They are then passed to the
 * listeners registered here, with the event's widget set to this combo. The date format is chosen
 * once, from the user.country system property.
 */
package com.miremex.components.swtcalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A combo-box (drop-down) with date picker widget.
 */
public class SWTCalendarCombo extends Composite {
	
	/**
	 * Built once when the class loads, so the pattern stays the same for the life of the JVM.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(getDatePattern());
	
	private SWTCalendarDialog dialog;
	
	private Text text;
	
	private Button button;
	
	private final List<SWTCalendarListener> listeners = new ArrayList<SWTCalendarListener>(1);
	
	private Date date;
	
	public SWTCalendarCombo(Composite parent, int style) {
		super(parent, style);
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.numColumns = 2;
		setLayout(layout);
		
		GridData textData = new GridData();
		textData.grabExcessHorizontalSpace = true;
		textData.horizontalAlignment = GridData.FILL;
		textData.grabExcessVerticalSpace = true;
		textData.verticalAlignment = SWT.FILL;
		
		int textStyle = SWT.SINGLE;
		if ((style & SWT.READ_ONLY) != 0) {
			textStyle |= SWT.READ_ONLY;
		}
		if ((style & SWT.FLAT) != 0) {
			textStyle |= SWT.FLAT;
		}
		text = new Text(this, textStyle);
		// The field is never editable, whatever the style, so the date changes only through
		// setDate or the dialog.
		text.setEditable(false);
		text.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		text.setLayoutData(textData);
		
		int buttonStyle = SWT.ARROW | SWT.DOWN;
		if ((style & SWT.FLAT) != 0) {
			buttonStyle |= SWT.FLAT;
		}
		this.button = new Button(this, buttonStyle);

		this.button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The first press creates the dialog; the listeners added in createDialog are
				// registered before this forwarding one.
				if (dialog == null) {
					dialog = createDialog(getParent());
					dialog.addDateChangedListener(calendarEvent -> {
						for (SWTCalendarListener listener : listeners) {
							calendarEvent.widget = SWTCalendarCombo.this;
							listener.dateChanged(calendarEvent);
						}
					});
				}
				
				if (!dialog.isVisible()) {
					// The current date is pushed in before showing; a null date makes the dialog
					// show the current time.
					dialog.setDate(getDate());
					dialog.show();
				} else {
					dialog.hide();
				}
			}
		});
	}
	
	private SWTCalendarDialog createDialog(Composite parent) {
		SWTCalendarDialog dialog = new SWTCalendarDialog(parent.getShell(), SWT.NONE, this);
		
		dialog.addDateChangedListener(calendarEvent -> {
			setDate(calendarEvent.getCalendar().getTime());
			text.setText(dateFormat.format(calendarEvent.getCalendar().getTime()));
		});
		
		// close the drop-down once a day has been picked
		dialog.addDateChangedListener(calendarEvent -> {
			// Only a day pick closes the popup; other calendar changes leave it open.
			if (calendarEvent.getEventSource().equals("day selection event")) {
				dialog.hide();
			}
		});
		
		return dialog;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
		
		// The text is never editable, so its foreground colour is what marks it as disabled.
		Color color = enabled ? getDisplay().getSystemColor(SWT.COLOR_BLACK)
			: getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		text.setForeground(color);
		
		super.setEnabled(enabled);
	}
	
	public void addDateChangedListener(SWTCalendarListener listener) {
		listeners.add(listener);
	}
	
	public void setDate(Date date) {
		this.date = date;
		text.setText(dateFormat.format(date));
	}
	
	public Date getDate() {
		return date;
	}
	
	public void hideDialog() {
		// Does nothing when no dialog has been created yet, or it is disposed or already hidden.
		if (dialog != null
			&& !dialog.isDisposed()
			&& dialog.isVisible()) {
			dialog.hide();
		}
	}
	
	private static String getDatePattern() {
		String countryCode = (String) System.getProperties().get("user.country");
		// A missing property gives null, which fails this check: "US" yields M/d/yyyy, while "DE"
		// or null yields dd.MM.yyyy.
		boolean isUS = Locale.US.getCountry().equals(countryCode);
		return isUS ? "M/d/yyyy" : "dd.MM.yyyy";
	}
	
	/**
	 * Disposes of the operating system resources associated with
	 * the receiver and all its descendents.
	 */
	@Override
	public void dispose() {
		// The dialog shell belongs to the top-level shell, not to this composite, so super.dispose
		// alone would leave it alive.
		if (dialog != null && !dialog.isDisposed()) {
			dialog.hide();
			dialog.dispose();
			dialog = null;
		}
		super.dispose();
	}
	
}
