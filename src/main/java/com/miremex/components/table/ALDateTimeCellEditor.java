/*
 * Edits a table cell's date with an SWT DateTime widget built by the widget factory, and passes
 * values in and out as strings through ScheduleUtils. When the viewer activates the editor, it
 * keeps the cell so that Enter can move editing to the same column in the next or previous row.
 * Escape cancels the edit. Enter, Tab, F2 or losing focus mark the value dirty, record whether it
 * is valid, fire apply and deactivate.
 */
package com.miremex.components.table;

import com.miremex.components.factory.WidgetFactory;
import com.miremex.objectmodel.elements.util.ScheduleUtils;

import java.util.Calendar;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;

public class ALDateTimeCellEditor extends CellEditor {
	private DateTime dateTime;
	private ViewerCell cell;
	private TableViewer tableViewer;
	private int style;
	private WidgetFactory widgetFactory;

	public ALDateTimeCellEditor(TableViewer tableViewer, WidgetFactory widgetFactory, int style) {
		this.tableViewer = tableViewer;
		this.style = style;
		this.widgetFactory = widgetFactory;
		// create calls createControl, which reads style and widgetFactory, so those fields must be
		// set before this call.
		create(tableViewer.getTable());
	}

	@Override
	public void activate(ColumnViewerEditorActivationEvent activationEvent) {
		super.activate(activationEvent);
		// The Enter handler needs this cell. The cast expects the activation event's source to be
		// the edited ViewerCell.
		cell = (ViewerCell) activationEvent.getSource();
	}

	@Override
	protected Control createControl(Composite parent) {
		dateTime = widgetFactory.createDateTime(parent, style);

		dateTime.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				keyReleaseOccured(e);
			}
		});
		dateTime.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Vetoing the traversal stops Escape and Return from leaving the widget, so they
				// arrive as key presses in the listeners below.
				if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			}
		});
		dateTime.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commit();
			}
		});
		// This listener is added after the one that commits. On Enter, the value is applied and
		// the editor deactivated before the neighbor cell opens.
		dateTime.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == '\r') {
					editNeighborCell(cell.getColumnIndex(), cell.getViewerRow(), e);
				}
			}

			protected void editNeighborCell(int columnIndex, ViewerRow row, KeyEvent event) {
				ViewerCell neighborCell = null;

				// Shift+Enter continues editing in the row above, Enter in the row below
				if ((event.stateMask & SWT.SHIFT) == SWT.SHIFT) {
					neighborCell = findNeighborCell(row, tableViewer, columnIndex, true);
				} else {
					neighborCell = findNeighborCell(row, tableViewer, columnIndex, false);
				}
				if (neighborCell != null) {
					tableViewer.editElement(neighborCell.getElement(), neighborCell.getColumnIndex());
				}
			}

			private ViewerCell findNeighborCell(ViewerRow row, ColumnViewer viewer, int columnIndex, boolean previous) {
				ViewerCell neighborCell = null;

				ViewerRow neighborRow = null;
				if (previous) {
					neighborRow = row.getNeighbor(ViewerRow.ABOVE, false);
				} else {
					neighborRow = row.getNeighbor(ViewerRow.BELOW, false);
				}
				// Say the edited cell is column 3 of row 5. Enter opens column 3 of row 6, and
				// Shift+Enter opens row 4. At the first or last row, getNeighbor returns null and
				// only the commit happens.
				if (neighborRow != null) {
					neighborCell = neighborRow.getCell(columnIndex);
				}
				return neighborCell;
			}
		});

		return dateTime;
	}

	/**
	 * Runs on key press, not on release. Escape discards the edit through the cancel listeners,
	 * while Enter, Tab and F2 commit it.
	 */
	protected void keyReleaseOccured(KeyEvent keyEvent) {
		if (keyEvent.keyCode == SWT.ESC) {
			fireCancelEditor();
		} else if (keyEvent.keyCode == '\r' || keyEvent.keyCode == SWT.TAB || keyEvent.keyCode == SWT.F2) {
			commit();
		}
	}

	private void commit() {
		// The picked date is validated before it is applied, so a refused one is not written.
		markDirty();
		// isCorrect returns true when no validator is set. Otherwise it asks the validator, and
		// any message it returns becomes the error message.
		setValueValid(isCorrect(doGetValue()));
		fireApplyEditorValue();
		deactivate();
	}

	@Override
	protected void doSetFocus() {
		dateTime.setFocus();
	}

	@Override
	protected Object doGetValue() {
		// Only the date fields make up the value, so any time the widget shows is left out.
		return ScheduleUtils.getExceptionShortTimeString(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
	}

	@Override
	protected void doSetValue(Object value) {
		// The value must be a String that getExceptionShortTime reads. Months are copied unchanged
		// because both sides count from 0: March is 2 in each. The date is set in one call, as
		// DateTime ignores a month or day that is invalid for the date it shows.
		Calendar c = ScheduleUtils.getExceptionShortTime((String) value);
		dateTime.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}
}
