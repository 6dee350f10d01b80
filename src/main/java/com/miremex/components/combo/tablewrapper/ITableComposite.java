package com.miremex.components.combo.tablewrapper;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;

/**
 * The list shown in a drop-down: a plain table or a filtered tree.
 */
public interface ITableComposite {
	Item[] getItems();

	int getItemCount();

	int getItemHeight();

	int getHeaderHeight();

	boolean getHeaderVisible();

	int getColumnCount();

	Item[] getSelection();

	void deselectAll();

	void setTopItem(Item item);

	Composite getComposite();

	void setSelection(Object element);

	/**
	 * Creates a column where there is none and returns the packed width of all columns.
	 */
	int createColumns(ILabelProvider labelProvider);

	Item[] getColumns();

	void dropDown();

	void setColumnWidth(int width);

	/**
	 * True where the key was handled.
	 */
	boolean handleKeyDownEvent(Event event);
}
