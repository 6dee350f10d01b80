package com.miremex.components.util;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Base code for painting composite backgrounds.
 * Sets an image as background but doesn't change the color.
 * Kind of code:
 * <code>
 * public class CompositeSomePainter extends CompositeBackgroundPainter
 * {
 * public CompositeSomePainter () {
 * }
 * </code>
 * <b>then override:</b>
 * <code>
 * protected void paintBackground(Point size,  GC graphic) {}
 * </code>
 * <b>Then add the painter to a composite as a control listener:</b>
 * <code> 
 * Composite composite = new Composite(...);
 * CompositeSomePainter painter = new CompositeSomePainter();
 * composite.addControlListener(painter);
 * </code>
 */
public abstract class CompositeBackgroundPainter implements ControlListener
{
	/**
	 * Holds only the images this painter created, so it never disposes a background image that
	 * someone else set on the composite.
	 */
	private final Set<Image> backgroundImages = new HashSet<Image>();

	/**
	 * The event widget is cast to Composite, so this listener must only be added to a Composite.
	 */
	public void controlMoved(ControlEvent event)
	{
		refreshBackground((Composite) event.widget);
	}

	public void controlResized(ControlEvent event)
	{
		refreshBackground((Composite) event.widget);
	}

	/**
	 * The new image is set before the old one is disposed, so the composite never holds a disposed
	 * image. The old image is disposed only if this painter created it. A null old image is never
	 * in the set, so the remove call fails and the dispose is skipped.
	 */
	public void refreshBackground(Composite composite)
	{
		Image backgroundImage = composite.getBackgroundImage();
		Image image = createBackground(composite);
		if (image != null)
		{
			backgroundImages.add(image);		
		}
		composite.setBackgroundImage(image);
		if (backgroundImages.remove(backgroundImage) && !backgroundImage.isDisposed())
		{
			backgroundImage.dispose();
		}
	}

	/**
	 * Disposes every image still tracked, including the one currently shown.
	 */
	public void dispose()
	{
		this.backgroundImages.forEach(i -> { if (!i.isDisposed()) { i.dispose(); } });
	}

	/**
	 * Returns null when the width or height is zero, which clears the composite's background
	 * image.
	 */
	private Image createBackground(Composite composite)
	{
		Point size = composite.getSize();
		Image image = null;
		if (size.x > 0 && size.y > 0)
		{
			image = new Image(composite.getDisplay(), size.x, size.y);
			GC graphic = new GC(image);
			paintBackground(size, graphic);
			graphic.dispose();
		}
		return image;
	}

	protected abstract void paintBackground(Point size, GC graphic);
}
