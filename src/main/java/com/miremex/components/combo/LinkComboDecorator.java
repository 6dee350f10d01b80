/*
 * Drives a LinkTableComboViewer through a fluent builder, much like ComboDecorator but without
 * pending input: setInput, getSelection, setSelection and getInput dereference the viewer
 * directly, so build must run first. The viewer comes from the widget factory when one was set
 * before build, otherwise it is constructed with SWT.FLAT. A CellLabelProvider writes text, image
 * and font into each cell from the stored providers, with preferred values in bold. Nulls travel
 * through the viewer as a shared marker object, and consumers are notified of selection changes
 * except those made by setSelection.
 */
package com.miremex.components.combo;

import com.miremex.components.factory.WidgetFactory;
import com.miremex.util.ALListenerList;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class LinkComboDecorator<T> {
	private final static Object nullMarker = new Object(); 
	/**
	 * Read only in build, so it has to be set before build to take effect.
	 */
	private WidgetFactory widgetFactory;
	private LinkTableComboViewer viewer;
	private java.util.function.Function<T, Image> imageProvider;
	private java.util.function.Function<T, String> textProvider;
	private ALListenerList<Consumer<T>> listeners = new ALListenerList<Consumer<T>>();
	private T[] preferredValues;
	private boolean suppressEvents;
	private T lastSelection;
	
	private LinkComboDecorator() 
	{		
	}
	
	public static <T> LinkComboDecorator<T> create()
	{
		return new LinkComboDecorator<T>();
	}

	public LinkTableCombo build(Composite parent)
	{
		viewer = widgetFactory == null ? 
				new LinkTableComboViewer(parent, SWT.FLAT) :
					widgetFactory.createLinkTableComboViewer(parent);
		LinkTableCombo combo = viewer.getLinkTableCombo();
		
		combo.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
				
		// The drop-down shows at most 12 rows at a time.
		combo.setVisibleItemCount(12);
		combo.setShowFontWithinSelection(false);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LinkCellLabelProvider());
		
		viewer.addSelectionChangedListener(e -> 
			{
				// Identity comparison with the value recorded by the post-selection listener;
				// suppressEvents blocks this during setSelection.
				if (!suppressEvents && getSelection() != lastSelection)
					for (Consumer<T> i : listeners) 
						i.accept(getSelection());
			});
		viewer.addPostSelectionChangedListener(e -> lastSelection = getSelection());

		return (LinkTableCombo) viewer.getControl();
	}

	public LinkComboDecorator<T> setInput(T... input)
	{
		setInput(Arrays.asList(input));
		return this;
	}

	/**
	 * Each element is wrapped into a new array, nulls becoming the marker; there is no null check
	 * on viewer here.
	 */
	public LinkComboDecorator<T> setInput(Collection<T> input)
	{
		viewer.setInput(input.stream().map(e -> wrap(e)).toArray());
		refresh();
		return this;
	}

	public T getSelection()
	{
		ISelection selection = viewer.getSelection();
		return selection instanceof IStructuredSelection ?
			unwrap(((IStructuredSelection) selection).getFirstElement()) : null;
	}
	
	public LinkComboDecorator<T> setSelection(T t)
	{
		suppressEvents = true;
		viewer.setSelection(new StructuredSelection(wrap(t)));
		suppressEvents = false;
		return this;
	}

	public LinkComboDecorator<T> addSelectionListener(Consumer<T> l)
	{
		listeners.addImpl(l);
		return this;
	}
	
	public LinkComboDecorator<T> removeSelectionListener(Consumer<T> l)
	{
		listeners.removeImpl(l);
		return this;
	}
	
	public LinkComboDecorator<T> setImageProvider(java.util.function.Function<T, Image> imageProvider)
	{
		this.imageProvider = imageProvider;
		return this;
	}
	
	public LinkComboDecorator<T> setTextProvider(java.util.function.Function<T, String> textProvider)
	{
		this.textProvider = textProvider;
		return this;
	}
	
	/**
	 * The array is kept by reference; the viewer is refreshed only if build has already run.
	 */
	public LinkComboDecorator<T> setPreferredValues(T... preferredValues)
	{
		this.preferredValues = preferredValues;
		refresh();
		return this;
	}
	
	public LinkComboDecorator<T> setWidgetFactory(WidgetFactory widgetFactory)
	{
		this.widgetFactory = widgetFactory;
		return this;
	}

	
	@SuppressWarnings("unchecked")
	public T[] getInput()
	{
		// null entries are given back as null, not as the marker object
		Object[] input = (Object[]) viewer.getInput();
		return input == null ? null : (T[]) Arrays.stream(input).map(this::unwrap).toArray();
	}
	
	@SuppressWarnings("unchecked")
	private T unwrap(Object item) { return item == nullMarker ? null : (T) item; }
	
	private Object wrap(T item) { return item == null ? nullMarker : item; }

	private final class LinkCellLabelProvider extends CellLabelProvider
	{
		public Image getImage(Object value)
		{
			return imageProvider == null ? null : imageProvider.apply(unwrap(value));
		}
		public String getText(Object value)
		{
			// Without a text provider the text is null, so the cell shows no label.
			return textProvider == null ? null : textProvider.apply(unwrap(value));
		}
		private Font boldFont;

		public Font getFont(Object element) 
		{
		    // Builds a new list on each call; preferred values are compared with contains against
		    // the unwrapped element. They share one bold font, released with this provider.
		    boolean preferred = preferredValues != null && Arrays.asList(preferredValues).contains(unwrap(element));
			// All preferred rows share one bold font derived from the system font, created on
			// first use.
			if (preferred)
			{
				if (boldFont == null)
					boldFont = FontDescriptor.createFrom(Display.getDefault().getSystemFont())
				    		.setStyle(SWT.BOLD)
				    		.createFont(Display.getDefault());
				return boldFont;
			}
			return null;	

		}
		public void dispose()
		{
			if (boldFont != null)
				boldFont.dispose();
			super.dispose();
		}
		/**
		 * Only text, image and font are set; this provider leaves foreground color and tooltips
		 * untouched.
		 */
		public void update(ViewerCell cell) {
			Object element = cell.getElement();
		    cell.setText(getText(element));
		    cell.setImage(getImage(element));
		    cell.setFont(getFont(element));
		}
	}
	
	/**
	 * The null check makes setPreferredValues callable before build.
	 */
	private void refresh()
	{
		if (viewer != null)
			viewer.refresh();
	}
}
