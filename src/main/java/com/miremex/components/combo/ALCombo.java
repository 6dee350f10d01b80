package com.miremex.components.combo;

import com.miremex.components.ComponentUtils;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;

/**
 * Combo that resizes its form layout width and, on win32, its drop-down item count each time the
 * items or the layout data change.
 */
@Deprecated
public class ALCombo	
	extends CCombo 
{
	/**
	* Constructs a new instance of this class given its parent and a style value describing its behavior and appearance.
	* <p>
	* The style value is either one of the style constants defined in class <code>SWT</code> which is applicable to instances of
	* this class, or must be built by <em>bitwise OR</em>'ing together (that is, using the <code>int</code> "|" operator) two or more
	* of those <code>SWT</code> style constants. The class description lists the style constants that are applicable to the class.
	* Style bits are also inherited from superclasses.
	* </p>
	*/
	public ALCombo( Composite parent, int style ) 
	{
		super( parent, style );
	}

	/**
	 * Left empty so this class may extend CCombo; the SWT subclass check would otherwise throw
	 * when the widget is constructed.
	 */
	@Override
	protected void checkSubclass() 
	{
	}

	@Override
	public void add(String string) {
		super.add(string);
		updateWidth();
	}
	
	@Override
	public void add(String string, int index) {
		super.add(string, index);
		updateWidth();
	}
	
	@Override
	public void remove(int index) {
		super.remove(index);
		updateWidth();
	}

	@Override
	public void remove(int start, int end) {
		super.remove(start, end);
		updateWidth();
	}

	@Override
	public void remove(String string) {
		super.remove(string);
		updateWidth();
	}

	@Override
	public void removeAll() {
		super.removeAll();
		updateWidth();
	}

	@Override
	public void setItems(String[] items) {
		super.setItems(items);
		updateWidth();
	}

	/**
	 * Width is recomputed here as well, so FormData set after items were added still gets the
	 * width that matches the current item count.
	 */
	@Override
	public void setLayoutData(Object layoutData) {
		super.setLayoutData(layoutData);
		updateWidth();
	}
	
	/** 
	 * Adjusts the visible item count and the form layout width to the current number of items:
	 * an empty combo gets a fixed width, otherwise the default width is used.
	 */
	private void updateWidth() {
		// Zero items gives the preferred combo width so an empty combo does not collapse; any other
		// count returns the width to SWT.DEFAULT.
		if (getItemCount() == 0)
		{
		    if("win32".equals(Platform.getOS()))
		    {
		    	this.setVisibleItemCount( 0 );
		    }
			Object layoutData = getLayoutData();
		    if ( layoutData instanceof org.eclipse.swt.layout.FormData )
		    {
		    	org.eclipse.swt.layout.FormData data = (org.eclipse.swt.layout.FormData) layoutData;
		    	data.width = ComponentUtils.COMBO_PREFFERED_WIDTH;
		    }
		} 
		else
		{
		    if("win32".equals(Platform.getOS()))
		    {
		    	// Applies on win32 only; with 5 items the drop-down shows 5 rows.
		    	this.setVisibleItemCount( getItemCount() );
		    }
			Object layoutData = getLayoutData();
		    if ( layoutData instanceof org.eclipse.swt.layout.FormData )
		    {
		    	org.eclipse.swt.layout.FormData data = (org.eclipse.swt.layout.FormData) layoutData;
		    	data.width = SWT.DEFAULT;
		    }
		}
	}
}
