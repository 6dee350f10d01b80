package com.miremex.components.table;

import com.miremex.components.ComponentUtils;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 *  Cell editor that uses the input from the CCombo.
 *
 */
public class ALComboCellEditor extends ComboBoxCellEditor {
	private ControlDecoration decoration;
	private ViewerCell activeCell;
	private TableViewer tableViewer;
	private CCombo combo;
	/**
	 * True while a key is down: the selection it changes only moves through the items.
	 */
	private boolean keyDown;

	public ALComboCellEditor(TableViewer tableViewer, String[] items, int style) {
		super(tableViewer.getTable(), items, style);
		this.tableViewer = tableViewer;
		// The drop-down list opens on key, programmatic and traverse activation but not on a mouse
		// click.
		setActivationStyle(DROP_DOWN_ON_KEY_ACTIVATION
				| DROP_DOWN_ON_PROGRAMMATIC_ACTIVATION
				| DROP_DOWN_ON_TRAVERSE_ACTIVATION);
		addListener(new ICellEditorListener() {
			public void cancelEditor() {
				// Applying or cancelling clears the error mark; only a value change can show it.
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
		keyDown = false;
		// The event source is the edited ViewerCell, used to find the neighbour cell on Return.
		activeCell = (ViewerCell)activationEvent.getSource();
	}

	@Override
	protected Control createControl(Composite parent) {
		if (!Util.isMac()) {
			// The border is added to the existing style everywhere but on Mac.
			setStyle(getStyle() | SWT.BORDER);
		}
		combo = (CCombo) super.createControl(parent);
		combo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				keyDown = true;
				if (e.keyCode == SWT.CR) {
					// Return first commits through keyReleaseOccured, then opens the same column
					// below, or above with Shift.
					moveToNeighbor(activeCell.getColumnIndex(), activeCell.getViewerRow(), e);
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				keyDown = false;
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
				
				if (neighbor != null) {
					cell = neighbor.getCell(columnIndex);					
				}
				
				return cell;
			}
		});	
		
		// Choosing an item from the list with the mouse commits at once instead of waiting for
		// Return or focus loss; the arrow keys only move through the items.
		combo.addListener(SWT.Selection, e -> {
			if (!keyDown)
				commitAndDeactivate();
		});
		
		decoration = new ControlDecoration(combo, SWT.BOTTOM | SWT.LEFT);
		return combo;
	}
	
	protected void doSetValue(Object value) {
		// The value must be the item text as a String, not an index as in the base combo editor.
		combo.setText((String) value);
		ComponentUtils.decorateError(decoration, !isValueValid(), getErrorMessage());
	}

	protected Object doGetValue() {
		return combo.getText();
	}
	
	/**
	 * Processes a key release event that occurred in this cell editor:
	 * Escape cancels editing, Return, Tab and F2 apply the value.
	 *
	 * @param keyEvent the key event
	 */
	protected void keyReleaseOccured(KeyEvent keyEvent) {
		if (keyEvent.keyCode == SWT.ESC) { // Escape key
			// Do not recompute the value
				fireCancelEditor();
		} else if (keyEvent.keyCode == SWT.CR ||
				   keyEvent.keyCode == SWT.TAB ||
				   keyEvent.keyCode == SWT.F2) { // Return, Tab or F2
				commitAndDeactivate();
		}
	}

	private void commitAndDeactivate() {
		Object newValue = doGetValue();
		// The value is marked dirty and revalidated before firing, so listeners see its validity
		// for the text just entered.
		markDirty();
		setValueValid(isCorrect(newValue));
		fireApplyEditorValue();
		deactivate();
	}
}
