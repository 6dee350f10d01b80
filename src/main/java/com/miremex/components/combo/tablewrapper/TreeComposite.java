/*
 * Shows the given items as a flat, filterable single-selection tree: a FilteredTree with a
 * search-style text field sits above a tree whose input is a private root object whose children
 * are the items. The constructor sets the content provider, label provider and one label column
 * before the input, so the first fill already has a column to draw into. handleKeyDownEvent moves
 * arrow keys from the filter field to the tree and sends other keys typed in the tree to the
 * filter field, while dropDown clears the filter. Most other methods pass through to the
 * underlying Tree.
 */
package com.miremex.components.combo.tablewrapper;

import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;

public class TreeComposite implements ITableComposite
{
	private FilteredTree filteredTree;
	private Tree tree;

	public TreeComposite(Composite parent, final List items, final ILabelProvider labelProvider)
	{
		PatternFilter filter = new PatternFilter();
		filteredTree = new FilteredTree(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION, filter, true, true)
		{
			@Override
			protected Text doCreateFilterText(Composite parent)
			{
				return new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
			}
		};

		tree = filteredTree.getViewer().getTree();
		// A fresh Object is compared by identity below, so it can never be mistaken for one of the
		// items.
		final Object root = new Object();
		filteredTree.getViewer().setContentProvider(new ITreeContentProvider()
		{

			@Override
			public Object[] getElements(Object inputElement)
			{
				if (inputElement == root)
				{
					// The list is copied into an array on each call, so the viewer sees the list's
					// contents at the time it asks.
					return items.toArray();
				}
				return new Object[0];
			}

			@Override
			public Object[] getChildren(Object parentElement)
			{
				if (parentElement == root)
				{
					return items.toArray();
				}
				return new Object[0];
			}

			@Override
			public Object getParent(Object element)
			{
				if (element == root)
				{
					return null;
				}
				// Every element except the root reports the root as parent, and hasChildren is
				// true only for the root, so the tree is always one level deep.
				return root;
			}

			@Override
			public boolean hasChildren(Object element)
			{
				if (element == root)
				{
					return true;
				}
				return false;
			}
		});
		// The filter reads the viewer's label provider, so it matches the label that the column
		// shows.
		filteredTree.getViewer().setLabelProvider(labelProvider);
		// Runs before setInput, so the column and its label provider exist when the viewer first
		// builds its rows.
		createColumns(labelProvider);
		filteredTree.getViewer().setInput(root);
	}

	@Override
	public boolean handleKeyDownEvent(Event event)
	{
		boolean doit = false;
		if (filteredTree.getFilterControl() == event.widget)
		{
			// Arrow keys in the filter field are redirected to the tree
			if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN)
			{
				// Rewriting the event's widget makes any code that reads event.widget afterwards
				// treat the key as pressed in the tree.
				event.widget = tree;
			}
		} else if (event.keyCode != SWT.ESC && event.keyCode != SWT.CR && event.keyCode != SWT.ARROW_UP && event.keyCode != SWT.ARROW_DOWN)
		{
			// Other keys typed in the tree are forwarded to the filter field
			filteredTree.getFilterControl().setFocus();
			// Letters and digits are appended to the filter text; other keys such as punctuation
			// only move focus there.
			if (Character.isLetterOrDigit(event.character))
			{
				filteredTree.getFilterControl().setText(filteredTree.getFilterControl().getText() + event.character);
			} else if (event.keyCode == SWT.BS)
			{
				String str = filteredTree.getFilterControl().getText();
				if (str.length() > 0)
				{
					// Removes the last character, e.g. "ab" becomes "a"; an empty field is left as
					// it is.
					filteredTree.getFilterControl().setText(str.substring(0, str.length() - 1));
				}
			}
			// Puts the caret at the end of the text so the next forwarded character is appended
			// after the existing filter.
			filteredTree.getFilterControl().setSelection(filteredTree.getFilterControl().getText().length());
			// Only this branch returns true: escape, enter, arrow keys in the tree and any key in
			// the filter field give false.
			doit = true;
		}
		return doit;
	}

	@Override
	public Item[] getItems()
	{
		return tree.getItems();
	}

	@Override
	public int getItemCount()
	{
		return tree.getItemCount();
	}

	@Override
	public int getItemHeight()
	{
		return tree.getItemHeight();
	}

	@Override
	public int getHeaderHeight()
	{
		return tree.getHeaderHeight();
	}

	@Override
	public boolean getHeaderVisible()
	{
		return tree.getHeaderVisible();
	}

	@Override
	public int getColumnCount()
	{
		return tree.getColumnCount();
	}

	@Override
	public Item[] getSelection()
	{
		return tree.getSelection();
	}

	@Override
	public void deselectAll()
	{
		tree.deselectAll();
	}

	@Override
	public void setTopItem(Item itm)
	{
		tree.setTopItem((TreeItem) itm);
	}

	@Override
	public void setSelection(Object element)
	{
		this.filteredTree.getViewer().setSelection(new StructuredSelection(element));
	}

	@Override
	public int createColumns(final ILabelProvider labelProvider)
	{
		TreeColumn[] cols = this.filteredTree.getViewer().getTree().getColumns();
		int colsCount = cols == null ? 0 : cols.length;
		if (getColumnCount() == 0)
		{
			TreeViewerColumn viewer = new TreeViewerColumn(this.filteredTree.getViewer(), 4);
			// TreeViewerColumn takes a cell label provider, so this adapter forwards text and
			// image to the plain ILabelProvider given by the caller.
			ColumnLabelProvider labelViewerProvider = new ColumnLabelProvider()
			{
				@Override
				public String getText(Object cell)
				{
					return labelProvider.getText(cell);
				}

				@Override
				public Image getImage(Object cell)
				{
					return labelProvider.getImage(cell);
				}
			};
			viewer.setLabelProvider(labelViewerProvider);
			// Only one column is counted after creating it, matching the single column just added.
			colsCount = 1;
			cols = this.filteredTree.getViewer().getTree().getColumns();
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
		return tree.getColumns();
	}

	@Override
	public void dropDown()
	{
		// Clearing the text removes any filter left from an earlier search, so the tree lists all
		// items again.
		filteredTree.getFilterControl().setText("");
	}

	@Override
	public void setColumnWidth(int tableWidth)
	{
		// Adds tableWidth to the last column, e.g. 200 plus 40 gives 240; createColumns must have
		// run first so a last column exists.
		this.tree.getColumn(getColumnCount() - 1).setWidth(this.tree.getColumn(getColumnCount() - 1).getWidth() + tableWidth);
	}

	@Override
	public Composite getComposite()
	{
		return tree;
	}
}
