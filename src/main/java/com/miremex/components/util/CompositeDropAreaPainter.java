/*
 * Draws a rectangle outline in a set color and line width, with an optional dash pattern, as the
 * image the base painter sets as a composite's background.
 */
package com.miremex.components.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public class CompositeDropAreaPainter extends CompositeBackgroundPainter
{
	private final Color color;
	private final int lineWidth;
	private final int[] lineDash;

	public CompositeDropAreaPainter(int lineWidth, Color color, int[] lineDash)
	{
		this.lineWidth = lineWidth;
		this.color = color;
		this.lineDash = lineDash;
	}

	@Override
	protected void paintBackground(Point size, GC graphic)
	{
		graphic.setAntialias(SWT.ON);
		graphic.setForeground(this.color);
		if (lineDash != null && lineDash.length != 0)
		{
			graphic.setLineDash(lineDash);
		}
		graphic.setLineWidth(this.lineWidth);
		// Size is cut by one so the right and bottom edges stay inside the image: a 100x40 image
		// gets edges at x=99 and y=39.
		graphic.drawRectangle(0, 0, size.x - 1, size.y - 1);
	}
}
