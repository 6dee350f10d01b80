/*
 * Replacement for the Opal library's ButtonRenderer, which no package registry here serves: how an
 * OButton is painted in each of its states and how large it is.
 */
package org.sylevel.opal.obutton;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public interface ButtonRenderer {
    void drawButton(GC gc, OButton button);

    void drawButtonWhenMouseHover(GC gc, OButton button);

    void drawButtonWhenDisabled(GC gc, OButton button);

    void drawButtonWhenSelected(GC gc, OButton button);

    void drawButtonWhenClicked(GC gc, OButton button);

    Point computeSize(OButton button, int wHint, int hHint, boolean changed);

    void dispose();
}
