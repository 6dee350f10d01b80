/*
 * Paints a vertical gradient inside a rounded rectangle and outlines it with a border color, as
 * the image the base painter sets as a composite's background. The no-argument constructor uses
 * system white, widget background and widget shadow.
 */
package com.miremex.components.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class CompositeRoundedRectangleBackgroundPainter extends CompositeBackgroundPainter
{
	private Color gradientStartColor = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
	private Color gradientEndColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	private Color borderColor = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);

	public CompositeRoundedRectangleBackgroundPainter()
	{
	}
	
	public CompositeRoundedRectangleBackgroundPainter(Color gradientStartColor, Color gradientEndColor, Color borderColor)
	{
		this.gradientStartColor = gradientStartColor;
		this.gradientEndColor = gradientEndColor;
		this.borderColor = borderColor;
	}
	
	@Override
	protected void paintBackground(Point size, GC graphic)
	{
		graphic.setAntialias(SWT.ON);
		
		// clear the whole area first
		graphic.fillRectangle(0, 0, size.x, size.y); 

		// The gradient starts half a height above the image, so the top is already one third
		// blended toward the end color: for height 60 it runs from y=-30 to y=60.
		Pattern gradientBackground = new Pattern(graphic.getDevice(), 0, -size.y / 2, 0, size.y, this.gradientStartColor, this.gradientEndColor);
		graphic.setBackgroundPattern(gradientBackground);
		graphic.fillRoundRectangle(0, 0, size.x - 1, size.y - 1, 3, 3);

		graphic.setForeground(this.borderColor);
		graphic.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, 4, 4);

		// The pattern holds a native resource and must be disposed after drawing.
		gradientBackground.dispose();
	}
}
