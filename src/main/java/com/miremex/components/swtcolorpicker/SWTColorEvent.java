package com.miremex.components.swtcolorpicker;

import com.miremex.objectmodel.elements.graphical.shapes.ISurfaceEnum;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

/**
 * Represents the SWT color event
 */
public class SWTColorEvent extends TypedEvent
{
    /**
     * This fixed ID keeps the serialized form stable across builds.
     */
    private static final long serialVersionUID = 6116305644982627607L;
    /**
     * Color data
     */
    public ColorData colorData = new ColorData();

    /**
     * Material from Advanced color picker
     */
    public MaterialEnum material;

    /**
     * Surface chosen with the colour, if any
     */
    public ISurfaceEnum surface;

    /**
     * colorData starts empty. The sender fills it afterwards, and material and
     * advancedPickerSelectedEvent stay null/false unless set.
     */
    public SWTColorEvent(Event e)
    {

        super(e);
    }

    /**
     * Indicates whether advanced color picker dialog was open and color was selected from it
     */
    public boolean advancedPickerSelectedEvent;
}
