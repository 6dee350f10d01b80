/*
 * Paints a list entry whose text is a line width as a horizontal sample line of that thickness.
 * Each instance does this through its own paint listener, which also colors the entry by its
 * selected and hovered flags. The static paintWidthItem draws the same line on any composite.
 */
package com.miremex.components.swtlinetuner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class WidthListItem 
extends AbstractListItem
{
	public WidthListItem(Composite parent, int style, String item) 
	{
		super(parent, style, item);	
		
		this.addPaintListener(paintListener);
	}
	
	private PaintListener paintListener =
			new PaintListener()
			{
				@Override
				public void paintControl(PaintEvent e)
				{
					Point size = ((Composite)e.widget).getSize();
					
					// Selection wins over hover. Only the hovered state adds a frame, and it is
					// drawn before the width changes, so it stays one pixel thin.
					if (selectedItem)
					{
						e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
						((Composite)e.widget).setBackground(e.display.getSystemColor(SWT.COLOR_LIST_SELECTION));
					}
					else if(cursorOnItem)					
					{
						e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
						((Composite)e.widget).setBackground(e.display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));
						e.gc.drawRectangle(0, 0, size.x - 1, size.y -1);				
					}
					else
					{
						e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
						((Composite)e.widget).setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
					}
					
					int numericWidth = 0;
					double doubleWidth = 0.0;
					
					// A whole number sets the width directly; otherwise the text is read as a
					// double and rounded, so "2.5" gives a width of 3.
					try
					{
						numericWidth = Integer.parseInt(item);
						e.gc.setLineWidth(numericWidth);
					}
					catch(NumberFormatException eNum)
					{
						doubleWidth = Double.valueOf(item);
						e.gc.setLineWidth((int)Math.round(doubleWidth));
					}
					
					// The line is skipped only for zero. "0.4" still draws, at a rounded width of
					// 0, because the test checks the unrounded double. The 5-pixel inset keeps the
					// line off both edges.
					if (numericWidth != 0 || doubleWidth != 0.0)
						e.gc.drawLine(5, size.y/2, size.x - 5, size.y/2);
					
					// Restores width 1 so later drawing on this GC is not thickened.
					e.gc.setLineWidth(1);
				}	
	};
	
	public static void paintWidthItem(PaintEvent e, String item)
	{
		Point size = ((Composite)e.widget).getSize();
		
		// A null item gets only a white background and no line.
		if (item != null)
		{							
			int numericWidth = 0;
			double doubleWidth = 0.0;
			
			try
			{
				numericWidth = Integer.parseInt(item);
				e.gc.setLineWidth(numericWidth);
			}
			catch(NumberFormatException eNum)
			{
				doubleWidth = Double.valueOf(item);
				e.gc.setLineWidth((int)Math.round(doubleWidth));
			}
			
			if (numericWidth != 0 || doubleWidth != 0.0)
				e.gc.drawLine(5, size.y/2, size.x- 5, size.y/2);
			
			e.gc.setLineWidth(1);		
		}
		else
			((Composite)e.widget).setBackground(e.display.getSystemColor(SWT.COLOR_WHITE));
	}
}
