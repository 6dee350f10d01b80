package com.miremex.components.swtcolorpicker;

import com.miremex.objectmodel.elements.graphical.shapes.ISurfaceEnum;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

/**
 * Carries the picked color. Each event gets its own ColorData. Fields the sender leaves unset keep
 * their defaults.
 */
public class SWTColorEvent extends TypedEvent {

    private static final long serialVersionUID = 6116305644982627607L;
    public ISurfaceEnum surface;
    public ColorData colorData = new ColorData();
    public boolean advancedPickerSelectedEvent;
    
    /**
     * Constructs a new instance of this class based on the information
     * in the given untyped event.
     *
     * @param e the untyped event containing the information
     */
    public SWTColorEvent(Event e) {
        super(e);
    }
    
}
