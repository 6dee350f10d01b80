/*
 * A form color set whose setBackground only stores the given color in the inherited background
 * field, without calling the superclass method.
 */
package com.miremex.components.factory;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.Eclipse_4_16_FormColors;

public class ALFormColors extends Eclipse_4_16_FormColors {

    public ALFormColors(Display display) {
        super(display);
    }

    @Override
    public void setBackground(Color bg) {
        background = bg;
    }
}
