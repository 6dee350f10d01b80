/*
 * Adapts JFace's AbstractTableViewer to a LinkTableCombo: the item, column and clearing hooks
 * forward to the combo's table, while the selection hooks call combo.select with at most one
 * index, so the viewer acts as single-selection. New rows are TableItems on that table, handed out
 * through one reused LinkTableComboViewerRow. No cell editor is created. After a label provider
 * change the current selection is read and set again.
 */
package com.miremex.components.combo;

import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

public class LinkTableComboViewer extends AbstractTableViewer 
{
	
	private LinkTableCombo combo;
	/**
	 * One row object serves all items; getViewerRowFromItem repoints it, so a returned row is
	 * valid only until the next call.
	 */
	private LinkTableComboViewerRow row;

	public LinkTableComboViewer(Composite parent) {
		this(parent, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL
				| SWT.V_SCROLL);
	}

	public LinkTableComboViewer(Composite parent, int style) {
		this(new LinkTableCombo(parent, style));
	}

	/**
	 * The combo is stored before hookControl so that the do* hooks have a table to forward to.
	 */
	public LinkTableComboViewer(LinkTableCombo c) {
		combo = c;
		hookControl(c);
	}

	protected void doClear(int index) {
		combo.getTable().clear(index);
	}

	protected void doClearAll() {
		combo.getTable().clearAll();
	}

	protected void doDeselectAll() {
		combo.getTable().deselectAll();
	}

	protected Widget doGetColumn(int index) {
		return combo.getTable().getColumn(index);
	}

	protected int doGetColumnCount() {
		return combo.getTable().getColumnCount();
	}

	protected Item doGetItem(int index) {
		return combo.getTable().getItem(index);

	}

	protected int doGetItemCount() {
		return combo.getTable().getItemCount();
	}

	protected Item[] doGetItems() {
		return combo.getTable().getItems();
	}

	protected Item getItemAt(Point point) {
		return combo.getTable().getItem(point);
	}

	protected Item[] doGetSelection() {
		return combo.getTable().getSelection();
	}

	protected int[] doGetSelectionIndices() {
		return combo.getTable().getSelectionIndices();
	}

	protected int doIndexOf(Item item) {
		return combo.getTable().indexOf((TableItem) item);
	}

	protected void doRemove(int[] newIndices) {
		combo.getTable().remove(newIndices);
	}

	protected void doRemove(int start, int end) {
		combo.getTable().remove(start, end);
	}

	protected void doRemoveAll() {
		combo.getTable().removeAll();
	}

	/**
	 * At least one column is blanked even when the table defines none: with a column count of 0,
	 * numColumns is 1 and column 0 is cleared.
	 */
	protected void doResetItem(Item item) {
		TableItem ti = (TableItem) item;
		int columnCount = combo.getTable().getColumnCount();
		int numColumns = Math.max(1, columnCount);
		for (int i = 0; i < numColumns; ++i) {
			ti.setText(i, "");//$NON-NLS-1$
			if (ti.getImage(i) != null) {
				ti.setImage(i, null);
			}
		}
	}

	/**
	 * Only the first index is used; a null or empty array passes -1 to select.
	 */
	protected void doSelect(int[] indices) {
		int index = (indices != null && indices.length > 0) ? indices[0] : -1;
		combo.select(index);
	}

	protected void doSetItemCount(int count) {
		combo.getTable().setItemCount(count);
	}

	/**
	 * Maps the first item back to its table index; with no items -1 is passed instead.
	 */
	protected void doSetSelection(Item[] items) {
		if (items != null && items.length > 0) {
			combo.select(combo.getTable().indexOf((TableItem) items[0]));
		} else {
			combo.select(-1);
		}
	}

	protected void doSetSelection(int[] indices) {
		int index = (indices != null && indices.length > 0) ? indices[0] : -1;
		combo.select(index);
	}

	protected void doShowItem(Item item) {
		combo.getTable().showItem((TableItem) item);
	}

	protected void doShowSelection() {
		combo.getTable().showSelection();
	}

	/**
	 * A negative rowIndex appends the item at the end of the table; otherwise it is inserted at
	 * that position.
	 */
	protected ViewerRow internalCreateNewRowPart(int style, int rowIndex) {
		TableItem item;
		if (rowIndex >= 0) {
			item = new TableItem(combo.getTable(), style, rowIndex);
		} else {
			item = new TableItem(combo.getTable(), style);
		}

		return getViewerRowFromItem(item);
	}
	
    /**
     * Returning null means no cell editor is created for this viewer.
     */
    protected ColumnViewerEditor createViewerEditor() {
        return null;
    }

	
	protected ViewerRow getViewerRowFromItem(Widget item) {
		if (row == null) {
			row = new LinkTableComboViewerRow((TableItem) item);
		} else {
			row.setItem((TableItem) item);
		}
		return row;
	}
	
	public Control getControl() {
		return combo;
	}

	public LinkTableCombo getLinkTableCombo() {
		return combo;
	}
    /**
     * Reading and setting the selection again sends it back through doSetSelection and
     * combo.select after the labels change.
     */
    @Override
    protected void handleLabelProviderChanged(LabelProviderChangedEvent event) {

    	super.handleLabelProviderChanged(event);
		setSelection(getSelection());
    }
}
