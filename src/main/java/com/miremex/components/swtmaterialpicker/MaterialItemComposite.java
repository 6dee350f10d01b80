/*
 * A clickable tile showing one material. An outer composite holds an inner swatch inset 3 pixels
 * on each side, and the swatch's background image is rebuilt from the material's icon on every
 * resize. A mouse press on the outer composite reports the material to the registered color-picker
 * listeners, with the event's widget set to the combo given through setParentWidget. Mouse, hover
 * and tooltip registrations are mirrored onto the swatch because it covers nearly the whole tile,
 * and disposal frees the swatch's background image along with the swatch.
 */
package com.miremex.components.swtmaterialpicker;

import com.miremex.ImageManager;
import com.miremex.components.ALComponentsPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.components.swtcolorpicker.SWTColorEvent;
import com.miremex.components.swtcolorpicker.SWTColorPickerCombo;
import com.miremex.components.swtcolorpicker.SWTColorPickerListener;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class MaterialItemComposite extends Composite{

	/**
	 * Shared by every tile to look up material icons from the components plugin bundle.
	 */
	protected final static ImageManager imageManager = ImageManager.getInstance(ALComponentsPlugin.getDefault().getBundle());
	private Composite swatch;
	private Listener eventListener;
	private MaterialEnum material;
	private SWTColorPickerCombo parentWidget;	
	private List<SWTColorPickerListener> listeners = new ArrayList<SWTColorPickerListener>();
	private Display display;	

	public MaterialItemComposite(Composite parent, int style, MaterialEnum material) {
		super(parent, style);
		this.display = getDisplay();
		this.material = material;
		this.swatch = new Composite(this, SWT.NONE);
		this.swatch.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				Point size = ((Composite)event.widget).getSize();
				event.gc.setForeground(event.display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				event.gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
			}
		});
		eventListener = new Listener() {
			public void handleEvent(Event event) {
				dispatchEvent(event);
			}
		};
		// Resize builds the swatch image, so there is no image before the first resize. Presses
		// over the swatch go to the swatch as its own events, so this MouseDown listener sees only
		// presses on the 3-pixel margin.
		int[] eventTypes = {SWT.Resize, SWT.Dispose, SWT.MouseDown};
		for (int eventType : eventTypes) {
			this.addListener(eventType, eventListener);
		}
		
	}
	
	private void dispatchEvent(Event event){
		switch (event.type) {
		case SWT.MouseDown:
			this.notifyColorChanged(material);
			break;
		case SWT.Resize:
			updateImage();
			break;
		// Routes to the overridden dispose so the swatch's background image is released too.
		case SWT.Dispose:
			this.dispose();
			break;
		}
	}
	
	void updateImage(){
		Rectangle clientArea = this.getClientArea();
		// Example: a 50x50 client area gives a 44x44 swatch at (3,3), matching the 6 that
		// computeSize adds.
		this.swatch.setBounds(3, 3, clientArea.width - 6, clientArea.height - 6);

		clientArea = this.swatch.getClientArea();
		final Image image = new Image(Display.getCurrent(), clientArea.width, clientArea.height);
		GC gc = new GC(image);
		Image materialImage = imageManager.findImage("/icons/materials/" + material.getImageName() + ".png").createImage();
		Rectangle materialBounds = materialImage.getBounds();
		// The source rectangle is clamped to the smaller of icon and swatch, then stretched to
		// fill the swatch. A 64x64 icon on a 44x44 swatch copies its top-left 43x43 pixels into
		// 43x43.
		int width = (materialBounds.width < clientArea.width) ? materialBounds.width : clientArea.width;
		int height = (materialBounds.height < clientArea.height) ? materialBounds.height : clientArea.height;
		gc.drawImage(materialImage, 0, 0, width - 1, height - 1, 0, 0, clientArea.width - 1, clientArea.height - 1);
		// The GC and the icon copy are released at once. The new image stays alive as the swatch
		// background and is freed on the next resize or on dispose.
		gc.dispose();
		materialImage.dispose();
		Image oldImage = this.swatch.getBackgroundImage();
		if(ComponentUtils.okToUse(oldImage)) {
			oldImage.dispose();
			oldImage = null;
		}
		this.swatch.setBackgroundImage(image);		
	}
	
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		Point res = new Point(0,0);
		Point swatchSize = swatch.computeSize(wHint, hHint, changed);
		// The 6 accounts for the 3-pixel margin on each side of the swatch.
		res.x = swatchSize.x + 6;
		res.y = swatchSize.y + 6;
		return res;
	}
	
	public void addMouseListener(MouseListener listener)
	{
		super.addMouseListener(listener);
		
		// Registered on both controls so presses and hovering over the swatch reach the same
		// listener.
		swatch.addMouseListener(listener);
	}

	@Override
	public void addMouseTrackListener(MouseTrackListener listener)
	{
		super.addMouseTrackListener(listener);
		
		swatch.addMouseTrackListener(listener);		
	}
	
	public void setToolTipText(String text)
	{
		super.setToolTipText(text);
			
		swatch.setToolTipText(text);	
	}
	
	public void setParentWidget(SWTColorPickerCombo parentWidget){
		this.parentWidget = parentWidget;
	}
	
	public void addSWTColorPickerListener(SWTColorPickerListener listener){
		listeners.add(listener);
	}
	
	private void notifyColorChanged(MaterialEnum color){
		for(SWTColorPickerListener listener : listeners){
			Event event = new Event();
			// Each listener gets a fresh event sourced from the combo; the time is the wall clock
			// truncated to int.
			event.widget = parentWidget;
			event.display = display;
			event.time = (int)System.currentTimeMillis();
			SWTColorEvent typedEvent = new SWTColorEvent(event);
			typedEvent.material = color;
			listener.colorChanged(typedEvent);
		}
	}
	
	public void dispose(){
		// SWT does not free a control's background image when the control goes away, so it is
		// disposed here before the swatch itself.
		if(ComponentUtils.okToUse(swatch)) {
			Image oldImage = swatch.getBackgroundImage();
			if(ComponentUtils.okToUse(oldImage)) {
				oldImage.dispose();
				oldImage = null;
			}
			swatch.dispose();
		}
		super.dispose();
	
	}

	public MaterialEnum getMaterial() {
		return material;
	}
}
