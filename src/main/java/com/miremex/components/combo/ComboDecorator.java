/*
 * Wraps a TableComboViewer behind a fluent builder: the setters store providers, value sets and
 * input, and build creates the read-only single-column combo, installs a label provider that reads
 * those fields each time it renders, and wires selection notification. Nulls are held in the
 * viewer as one shared marker object, and wrap and unwrap convert at every point where values
 * enter or leave the viewer. Input given before build waits in pendingInput and is applied during
 * build. Preferred and not-preferred values refresh the viewer only once it is built. Consumers
 * are notified of selection changes, except those made through setSelection.
 */
package com.miremex.components.combo;

import com.miremex.util.ALListenerList;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;

public class ComboDecorator<T> {
	/**
	 * Stands in for null inside the viewer input and selections, so a null value can be listed and
	 * selected like any other element; unwrap recognises it by identity.
	 */
	private final static Object nullMarker = new Object(); 
	protected static final int VISIBLE_ITEMS_COUNT = 12;
	private TableComboViewer viewer;
	private java.util.function.Function<T, Image> imageProvider;
	private java.util.function.Function<T, String> textProvider;
	protected ALListenerList<Consumer<T>> listeners = new ALListenerList<Consumer<T>>();
	private Collection<T> preferredValues; 
	private Collection<T> notPreferredValues;
	/**
	 * True only while setSelection runs, so the selection-changed listener skips consumers for
	 * selections made in code.
	 */
	protected boolean suppressEvents;
	/**
	 * Written only by the post-selection listener; the selection-changed listener compares against
	 * it by reference to skip repeat notifications.
	 */
	protected T lastSelection;
	protected boolean built = false;
	private Function<T, String> tooltipProvider;
	/**
	 * Kept by reference until build copies it into the viewer; setInput after build no longer
	 * touches it.
	 */
	protected Collection<T> pendingInput;
	
	protected ComboDecorator() 
	{		
	}
	
	public static <T> ComboDecorator<T> create()
	{
		return new ComboDecorator<T>();
	}

	/**
	 * The viewer is null until this runs, so getSelection, setSelection and getInput need build to
	 * have been called first.
	 */
	public TableCombo build(Composite parent)
	{
		viewer = new TableComboViewer(parent, SWT.READ_ONLY|SWT.BORDER|SWT.FLAT);
		TableCombo combo = viewer.getTableCombo();
		
		combo.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
				
		combo.setVisibleItemCount(VISIBLE_ITEMS_COUNT);
		combo.setShowFontWithinSelection(true);
		combo.setShowColorWithinSelection(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new ItemLabelProvider());
		viewer.getTableCombo().defineColumns(1);
		viewer.getTableCombo().setDisplayColumnIndex(0);
		
		// The comparison is by identity, so selecting an object that is equal to lastSelection but
		// a different instance still notifies every consumer.
		viewer.addSelectionChangedListener(e -> {
			if (!suppressEvents && getSelection() != lastSelection)
				for (Consumer<T> i : listeners) 
					i.accept(getSelection());
			});
		viewer.addPostSelectionChangedListener(e -> lastSelection = getSelection());
		// Tooltips are enabled only if both values are set before build; setting them after build
		// has no effect here.
		// The rows are in the drop-down's table, whose tooltip follows the row under the pointer.
		if (notPreferredValues != null && tooltipProvider != null)
			combo.getTable().addListener(SWT.MouseMove, e -> {
				// The event point is already in table coordinates; over empty space getItem
				// returns null and the tooltip is cleared.
				TableItem item = combo.getTable().getItem(new Point(e.x, e.y));
				// The cast holds because build installs an ItemLabelProvider, which is a
				// ColumnLabelProvider.
				combo.getTable().setToolTipText(item == null ? null
						: ((ColumnLabelProvider) viewer.getLabelProvider()).getToolTipText(item.getData()));
			});
		// Each element is wrapped here, so a null in the pending collection becomes the marker.
		if (pendingInput != null)
			viewer.setInput(pendingInput.stream().map(e -> wrap(e)).toArray());
		
		built = true;
		
		return (TableCombo) viewer.getControl();
	}

	@SafeVarargs
	public final ComboDecorator<T> setInput(T... input) { return setInput(Arrays.asList(input)); }
	
	/**
	 * Before build the collection is only stored; after build it is wrapped into a new array and
	 * set on the viewer at once.
	 */
	public ComboDecorator<T> setInput(Collection<T> input)
	{
		if (built)
			viewer.setInput(input.stream().map(e -> wrap(e)).toArray());
		else
			pendingInput = input;
		return this;
	}

	/**
	 * Only the first selected element is returned; both an empty selection and a selected null
	 * marker come back as null.
	 */
	public T getSelection()
	{
		ISelection selection = viewer.getSelection();
		return selection instanceof IStructuredSelection ?
				unwrap(((IStructuredSelection) selection).getFirstElement()) : null;
	}
	
	/**
	 * Passing null selects the marker entry, which is present only if the input held a null.
	 */
	public ComboDecorator<T> setSelection(@Nullable T t)
	{
		suppressEvents = true;
		viewer.setSelection(new StructuredSelection(wrap(t)));
		suppressEvents = false;
		return this;
	}

	public ComboDecorator<T> addSelectionListener(Consumer<T> l)
	{
		listeners.addImpl(l);
		return this;
	}
	
	public ComboDecorator<T> removeSelectionListener(Consumer<T> l)
	{
		listeners.removeImpl(l);
		return this;
	}
	
	public ComboDecorator<T> setImageProvider(java.util.function.Function<T, Image> imageProvider)
	{
		this.imageProvider = imageProvider;
		return this;
	}
	
	public ComboDecorator<T> setTextProvider(java.util.function.Function<T, String> textProvider)
	{
		this.textProvider = textProvider;
		return this;
	}
	
	public ComboDecorator<T> setPreferredValues(T... preferredValues) { return setPreferredValues(Arrays.asList(preferredValues)); }
	
	/**
	 * Values found here are drawn in bold; membership uses the collection's contains on the
	 * unwrapped element.
	 */
	public ComboDecorator<T> setPreferredValues(Collection<T> preferredValues)
	{
		this.preferredValues = preferredValues;
		refresh();
		return this;
	}

	public ComboDecorator<T> setNotPreferredValues(T... notPreferredValues) { return setNotPreferredValues(Arrays.asList(notPreferredValues)); }

	/**
	 * Values found here are drawn in the shadow color and, if a tooltip provider was set before
	 * build, get a tooltip.
	 */
	public ComboDecorator<T> setNotPreferredValues(Collection<T> notPreferredValues)
	{
		this.notPreferredValues = notPreferredValues;
		refresh();
		return this;
	}
	public ComboDecorator<T> setTooltipForNotPrefferredValues(Function<T, String> tooltipProvider)
	{
		this.tooltipProvider = tooltipProvider;
		return this;
	}
	
	/**
	 * The viewer input is an Object array of wrapped values, so the cast holds only as an
	 * unchecked conversion; null entries are given back as null.
	 */
	@SuppressWarnings("unchecked")
	public T[] getInput()
	{
		Object[] input = (Object[]) viewer.getInput();
		return input == null ? null : (T[]) Arrays.stream(input).map(this::unwrap).toArray();
	}
	
	@SuppressWarnings("unchecked")
	private T unwrap(Object item) { return item == nullMarker ? null : (T) item; }
	
	protected Object wrap(@Nullable T item) { return item == null ? nullMarker : item; }

	/**
	 * Reads the outer fields on every call, so new providers or value sets show after the next
	 * refresh.
	 */
	private final class ItemLabelProvider extends ColumnLabelProvider
	{
		private Font boldFont;

		/**
		 * Preferred items share one bold Font from the system font, released with this provider.
		 */
		public Font getFont(Object value)
		{
			// A null element matches only if the preferred collection itself contains null, since
			// the marker is unwrapped first.
			if (preferredValues != null && preferredValues.contains(unwrap(value)))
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
		 * Not-preferred rows use the system shadow color; any other row gets null, leaving the
		 * default color.
		 */
		public Color getForeground(Object element) {
			if (notPreferredValues != null && notPreferredValues.contains(unwrap(element)))
				return Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
			return null;
		}

		public Image getImage(Object value)
		{
			return imageProvider == null ? null : imageProvider.apply(unwrap(value));
		}
		public String getText(Object value)
		{
			// With no text provider the element is printed, so a null value shows "null".
			return textProvider == null ? String.valueOf(unwrap(value)) : textProvider.apply(unwrap(value));
		}
		
		public boolean useNativeToolTip(Object object) {
		    return false;
		}
		
		/**
		 * Gives text only when both the value set and the provider are present and the element
		 * belongs to the set.
		 */
		public String getToolTipText(Object element) {
			if (notPreferredValues != null && tooltipProvider != null)
			    if (notPreferredValues.contains(unwrap(element)))
			    	return tooltipProvider.apply(unwrap(element));
			return null;
		}

	}
	
	private final class DecoratedLabelProvider extends DecoratingLabelProvider
	{
		public DecoratedLabelProvider(ILabelProvider provider,
				ILabelDecorator decorator) {
			super(provider, decorator);
		}
	}


	public boolean isBuilded() { return built; }

	/**
	 * Before build there is no viewer, so changes are picked up when build first fills it.
	 */
	private void refresh()
	{
		if (built)
			viewer.refresh();
	}

}
