package com.miremex.components.table;

import com.miremex.components.swtcolorpicker.SWTColorEvent;
import com.miremex.components.swtcolorpicker.SWTColorPickerCombo;
import com.miremex.components.swtcolorpicker.SWTColorPickerListener;
import com.miremex.ui.UiConstants;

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

/**
 *  Cell editor that uses the input from the SWTColorPickerCombo.
 *
 */
public class ALColorCellEditor extends CellEditor {
	private ViewerCell activeCell;
	private TableViewer tableViewer;
	private SWTColorPickerCombo colorPicker;
	private Integer colorValue;
	
	/**
	 * Creates a new color cell editor.
	 */
	public ALColorCellEditor(TableViewer tableViewer) {
		super(tableViewer.getTable());
		this.tableViewer = tableViewer;
	}
	
	@Override
	public void activate(ColumnViewerEditorActivationEvent activationEvent) {
		super.activate(activationEvent);
		// The source of a JFace cell activation event is the ViewerCell being edited; it is kept
		// so Return can move editing to the same column in the neighbouring row.
		activeCell = (ViewerCell)activationEvent.getSource();
	}

	/**
	 * Creates the control of the cell editor
	 */
	protected Control createControl(Composite parent) {
		colorPicker = new SWTColorPickerCombo(parent, SWT.BORDER, UiConstants.DEFAULT_COLOR_PALETTE, false);
		colorPicker.addSWTColorPickerListener(new SWTColorPickerListener() {
			
			@Override
			public void colorChanged(SWTColorEvent colEvent) {
				// As the combo does, the event sent before a secondary dialog opens is ignored;
				// the dialog's pick is what is written.
				if (colEvent.advancedPickerSelectedEvent) {
					return;
				}
				colorValue = colEvent.colorData.color;
				// Picking a color ends the edit at once, so one choice writes the value back
				// without a separate confirm key.
				commitAndDeactivate();
			}
		});
		
		// Both key listeners see Return: this one applies the value and the later one opens the
		// editor in the neighbouring row.
		colorPicker.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
					keyReleaseOccured(e);
			}
		});
		
		colorPicker.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE || e.detail == SWT.TRAVERSE_RETURN) {
					// Cancelling Escape and Return traversal keeps the widget from handling them
					// as focus moves, so they arrive as key presses and go to keyReleaseOccured.
					e.doit = false;
				}
			}
		});
		colorPicker.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Apply the value when the editor loses focus
					commitAndDeactivate();
			}
		});
		
		colorPicker.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.CR) {
					// Return moves down a row, Shift+Return moves up; nothing happens past the
					// first or last row.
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
					// The false flag keeps the search to visible rows, so null comes back at the
					// table edge.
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
		
		return colorPicker;
	}

	protected void doSetValue(Object value) {
		// The cast requires an Integer color value; a null is passed to the picker as is.
		colorValue = (Integer) value;
		colorPicker.setCurrentPickerColor(colorValue);
	}

	protected Object doGetValue() {
		return colorValue;
	}

	protected void doSetFocus() {
		colorPicker.setFocus();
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
		// Listeners read the value before deactivate hides the control, so the order must stay.
		fireApplyEditorValue();
		deactivate();
	}
}
