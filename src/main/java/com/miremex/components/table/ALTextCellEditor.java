/*
 * Text cell editor for a TableViewer that adds row navigation and error decoration to the standard
 * text editor. Activation records the edited cell, and Enter then opens the editor on the same
 * column of the row below, or of the row above with Shift, through the viewer. A listener on the
 * editor's own events shows or hides a decoration under the text as the valid state changes, and
 * hides it when editing is applied or cancelled.
 */
package com.miremex.components.table;

import com.miremex.components.ComponentUtils;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ALTextCellEditor extends TextCellEditor {
	private ControlDecoration decoration;
	/**
	 * Cell from the latest activation; Enter navigation reads its column and row from it, so it
	 * must be set before keys reach the control.
	 */
	private ViewerCell activeCell;
	private TableViewer tableViewer;
	
	public ALTextCellEditor(TableViewer tableViewer) {
		super(tableViewer.getTable());
		this.tableViewer = tableViewer;
		addListener(new ICellEditorListener() {
			public void cancelEditor() {
				ComponentUtils.decorateError(decoration, false, getErrorMessage());
			}

			public void applyEditorValue() {
				ComponentUtils.decorateError(decoration, false, getErrorMessage());
			}

			@Override
			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
				ComponentUtils.decorateError(decoration, !newValidState, getErrorMessage());
			}
		});

	}
	
	@Override
	public void activate(ColumnViewerEditorActivationEvent activationEvent) {
		super.activate(activationEvent);
		activeCell = (ViewerCell)activationEvent.getSource();
	}
	
	@Override
	protected Control createControl(Composite parent) {
		// The border style is not applied on Mac
		if (!Util.isMac()) {
			// Replaces the style with BORDER alone before the superclass builds the text control,
			// so the control is created with it.
			setStyle(SWT.BORDER);
		}
		Control control = super.createControl(parent);
		control.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// In keyReleaseOccured a carriage return applies the value; this listener only
				// opens the editor of the neighbouring cell.
				if (e.keyCode == SWT.CR) {
					moveToNeighbor(activeCell.getColumnIndex(), activeCell.getViewerRow(), e);
				}
			}
			
			protected void moveToNeighbor(int columnIndex, ViewerRow row, KeyEvent e) {
				ViewerCell cell = null;
				
				if ((e.stateMask & SWT.SHIFT) == SWT.SHIFT) {
					cell = findNeighborCell(row, tableViewer, columnIndex, true);
				} else {
					cell = findNeighborCell(row, tableViewer, columnIndex, false);
				}
				
				if (cell != null) {
					tableViewer.editElement(cell.getElement(), cell.getColumnIndex());
				} 
			}
			
			private ViewerCell findNeighborCell(ViewerRow row, ColumnViewer viewer, int columnIndex, boolean above) {
				ViewerRow neighbor = null;
				ViewerCell cell = null;
				
				if (above) {
					neighbor = row.getNeighbor(ViewerRow.ABOVE, false);
				} else {
					neighbor = row.getNeighbor(ViewerRow.BELOW, false);
				}
				
				// At the first or last row there is no neighbour, so cell stays null and editing
				// does not move.
				if (neighbor != null) {
					cell = neighbor.getCell(columnIndex);					
				}
				
				return cell;
			}
		});	
		decoration = new ControlDecoration(control, SWT.BOTTOM | SWT.LEFT);
		return control;
	}

	@Override
	protected void doSetValue(Object value) {
		super.doSetValue(value);
		ComponentUtils.decorateError(decoration, !isValueValid(), getErrorMessage());
	}
	
	// Escape cancels editing; Return, Tab and F2 apply the value
	@Override
	protected void keyReleaseOccured(KeyEvent keyEvent) {
		// Matches Escape and Return by character, but Tab and F2 by key code.
		if (keyEvent.character == '\033') { // Escape character
			fireCancelEditor();
		} else if ((keyEvent.character == '\r' || keyEvent.keyCode == SWT.TAB || keyEvent.keyCode == SWT.F2)) { // Return, Tab or F2
			fireApplyEditorValue();
			deactivate();
		}
	}
}
