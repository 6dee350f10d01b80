/*
 * Adapts one TableItem of the drop-down table to the JFace ViewerRow contract, so the viewer can
 * read and write text, image, colours and font per column directly on that item. Every getter and
 * setter simply delegates to the wrapped item or its parent Table. Neighbours are found by index
 * in that Table, and the tree path holds only the item's data, as the rows form a flat list.
 */
package com.miremex.components.combo;

import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerRow;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * One row of the drop-down table of a LinkTableCombo; a null text is shown as empty.
 */
public class LinkTableComboViewerRow extends ViewerRow {
	/**
	 * Replaced by setItem, so one row object can be pointed at different items over time.
	 */
	private TableItem item;

	public LinkTableComboViewerRow(TableItem item) {
		this.item = item;
	}

	public void setItem(TableItem item) {
		this.item = item;
	}

	@Override
	public Rectangle getBounds(int columnIndex) {
		return item.getBounds(columnIndex);
	}

	@Override
	public Rectangle getBounds() {
		return item.getBounds();
	}

	@Override
	public Widget getItem() {
		return item;
	}

	@Override
	public int getColumnCount() {
		return item.getParent().getColumnCount();
	}

	@Override
	public Image getImage(int columnIndex) {
		return item.getImage(columnIndex);
	}

	@Override
	public void setImage(int columnIndex, Image image) {
		item.setImage(columnIndex, image);
	}

	@Override
	public String getText(int columnIndex) {
		return item.getText(columnIndex);
	}

	@Override
	public void setText(int columnIndex, String text) {
		// TableItem.setText rejects null with an exception, so null is mapped to the empty string
		// here.
		item.setText(columnIndex, text == null ? "" : text);
	}

	@Override
	public Color getBackground(int columnIndex) {
		return item.getBackground(columnIndex);
	}

	@Override
	public void setBackground(int columnIndex, Color color) {
		item.setBackground(columnIndex, color);
	}

	@Override
	public Color getForeground(int columnIndex) {
		return item.getForeground(columnIndex);
	}

	@Override
	public void setForeground(int columnIndex, Color color) {
		item.setForeground(columnIndex, color);
	}

	@Override
	public Font getFont(int columnIndex) {
		return item.getFont(columnIndex);
	}

	@Override
	public void setFont(int columnIndex, Font font) {
		item.setFont(columnIndex, font);
	}

	@Override
	public Control getControl() {
		return item.getParent();
	}

	@Override
	public ViewerRow getNeighbor(int direction, boolean sameLevel) {
		Table table = item.getParent();
		// ABOVE steps back one index and any other direction steps forward; the item at index 0
		// with ABOVE gives -1, so null is returned.
		int index = table.indexOf(item) + (direction == ABOVE ? -1 : 1);
		return index < 0 || index >= table.getItemCount() ? null
				: new LinkTableComboViewerRow(table.getItem(index));
	}

	@Override
	public TreePath getTreePath() {
		// The path has one segment because the table rows have no parent elements.
		return new TreePath(new Object[] { item.getData() });
	}

	@Override
	public Object clone() {
		// The clone wraps the same TableItem; only the row object is new.
		return new LinkTableComboViewerRow(item);
	}

	@Override
	public Object getElement() {
		return item.getData();
	}
}
