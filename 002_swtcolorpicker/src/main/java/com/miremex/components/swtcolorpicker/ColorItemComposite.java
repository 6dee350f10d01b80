package com.miremex.components.swtcolorpicker;

import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.util.ColorTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * One palette cell showing a 12x12 swatch. A click on the cell or on its swatch notifies the
 * listeners with the cell's color, combined with the cell's alpha.
 */
public class ColorItemComposite extends Composite {
    
    boolean useSystemColor = false;
    int colorValue;
    private int alpha;
	
	private SWTColorPickerCombo parentWidget;
	private Composite swatch;
	private Display display;
	private List<SWTColorPickerListener> listeners = new ArrayList<SWTColorPickerListener>();
	
	public ColorItemComposite(Composite parent, int style){
		super(parent,style);
		display = parent.getDisplay();
		GridLayout gl = new GridLayout();
		gl.marginHeight = 3;
		gl.marginWidth = 3;
		this.setLayout(gl);
		// The swatch must exist before any listener is added, because the overridden
		// addMouseListener also registers on the swatch.
		initSwatch();		
		addMouseListener(mouseListener);
	}
	
	public ColorItemComposite(Composite parent, int style, int colorValue, boolean isSystemColor, int alpha) {
	    // The two-argument constructor leaves colorValue and alpha at 0 and useSystemColor false,
	    // and it sets no swatch color.
	    this(parent,style);
	    this.useSystemColor = isSystemColor;
	    this.colorValue = colorValue;
	    this.alpha = alpha;
        // For system colors, colorValue is an SWT system color index, not an RGB value.
        // Display-owned system colors are not disposed.
        if (isSystemColor) {
            this.setColorItem(colorValue);
        } else {
            Color color = ColorTools.getColor(colorValue);
            this.setColorItem(color);
            color.dispose();    // CAUTION: looks like Java Garbage Collector can't clear SWT colors
        }
    }

    /**
     * Mouse, hover and tooltip handling is mirrored onto the swatch, so the small swatch behaves
     * like the rest of the cell.
     */
    public void addMouseListener(MouseListener listener) {
		super.addMouseListener(listener);
		swatch.addMouseListener(listener);
	}
	
	public void addMouseTrackListener(MouseTrackListener listener) {
		super.addMouseTrackListener(listener);
		swatch.addMouseTrackListener(listener);		
	}
	
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		swatch.setToolTipText(text);
	}
	
    /**
     * drawing color swatch item and it's border on item composite
     */
    private void initSwatch() {
        swatch = new Composite(this, SWT.NONE);
        GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
        gd.heightHint = 12;
        gd.widthHint  = 12;
        swatch.setLayoutData(gd);
        swatch.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                Composite composite = ((Composite)e.widget);
                Point size = composite.getSize();

                e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
                // Subtracting 1 keeps the one-pixel border inside the control. A 12x12 swatch
                // draws from 0 to 11.
                e.gc.drawRectangle(0, 0, size.x-1, size.y -1);
            }
        });
    }
	
	public void setColorItem(int systemColorIndex) {
		final Color systemColor = display.getSystemColor(systemColorIndex);
		swatch.setBackground(systemColor);
	}
	
	public void setColorItem(Color color) {
		swatch.setBackground(color);
	}
	
	public void setParentWidget(SWTColorPickerCombo parent){
		this.parentWidget = parent;
	}
	
	public void addSWTColorPickerListener(SWTColorPickerListener listener){
		listeners.add(listener);
	}
		
    /**
     * A new Event is built for each listener. The event's widget is the owning combo, which stays
     * null until setParentWidget is called.
     */
    private void fireColorChanged(Integer color) {    	
        for (SWTColorPickerListener listener : listeners){
            Event event = new Event();
            event.widget = parentWidget;
            event.display = display;
            event.time = (int)System.currentTimeMillis();
            SWTColorEvent colorPickerEvent = new SWTColorEvent(event); 
            colorPickerEvent.colorData.color = color;
            if (color != null)
                colorPickerEvent.colorData.colorRepresentation = 
                        UtilitiesColor.intColorConstantToString(color);
            colorPickerEvent.colorData.alpha = ColorTools.getAlpha(color);
            colorPickerEvent.colorData.rgb = ColorTools.getRGB(color);
            listener.colorChanged(colorPickerEvent);
        }    	
    }
    
    private MouseListener mouseListener = new MouseListener() {
	
	    public void mouseUp(MouseEvent e) {
	
	    }
	
	    public void mouseDown(MouseEvent e) {
	        // fire selection event
	        fireColorChanged(ColorTools.convertRGBColor(useSystemColor ? swatch.getBackground().getRGB() : ColorTools.getRGB(colorValue), alpha));
	    }
	
	    public void mouseDoubleClick(MouseEvent e) {
	
	    }
	};
	
	
}
