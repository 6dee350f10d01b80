/*
 * Wraps a single-selection, full-row SWT Table so the combo can work with it through
 * ITableComposite, mostly by passing each call straight to the table. The items list given to the
 * constructor is used only to turn a model object into a row index in setSelection. createColumns
 * makes sure at least one column exists and returns the packed width, which setColumnWidth can
 * later add to on the last column.
 */
package com.miremex.components.combo.tablewrapper;

import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class TableComposite implements ITableComposite
{
	private Table table;
	private final List items;

	public TableComposite(Composite parent, List items)
	{
		table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION);
		// Kept only for index lookups, so row i of the table is expected to show element i of this
		// list.
		this.items = items;
	}

	@Override
	public Item[] getItems()
	{
		return table.getItems();
	}

	@Override
	public int getItemCount()
	{
		return table.getItemCount();
	}

	@Override
	public int getItemHeight()
	{
		return table.getItemHeight();
	}

	@Override
	public int getHeaderHeight()
	{
		return table.getHeaderHeight();
	}

	@Override
	public boolean getHeaderVisible()
	{
		return table.getHeaderVisible();
	}

	@Override
	public int getColumnCount()
	{
		return table.getColumnCount();
	}

	@Override
	public Item[] getSelection()
	{
		return table.getSelection();
	}

	@Override
	public void deselectAll()
	{
		table.deselectAll();
	}

	@Override
	public void setTopItem(Item item)
	{
		// The interface passes a generic Item, but Table scrolls by index, so the item is cast and
		// turned into its row position first.
		table.setTopIndex(table.indexOf((TableItem) item));
	}

	@Override
	public Composite getComposite()
	{
		return table;
	}

	@Override
	public void setSelection(Object obj)
	{
		// indexOf uses equals and gives -1 when obj is not in the list.
		int index = items.indexOf(obj);
		table.setSelection(index);
	}

	@Override
	public int createColumns(ILabelProvider labelProvider)
	{
		TableColumn[] cols = this.table.getColumns();
		int colsCount = cols == null ? 0 : cols.length;
		if (getColumnCount() == 0)
		{
			// A table with no columns gets one column with style bits 4 so there is something to
			// pack and measure.
			new TableColumn(table, 4);
			colsCount = 1;
			cols = this.table.getColumns();
		}
		int width = 0;
		for (int i = 0; i < colsCount; i++)
		{
			cols[i].pack();
			width += cols[i].getWidth();
		}
		return width;
	}

	@Override
	public Item[] getColumns()
	{
		return table.getColumns();
	}

	@Override
	public void dropDown()
	{
	}

	@Override
	public void setColumnWidth(int width)
	{
		// Adds width to the current width of the last column, e.g. 120 plus 30 gives 150, so this
		// needs at least one column, as createColumns ensures.
		this.table.getColumn(getColumnCount() - 1).setWidth(this.table.getColumn(getColumnCount() - 1).getWidth() + width);
	}

	@Override
	public boolean handleKeyDownEvent(Event e)
	{
		return false;
	}

}
