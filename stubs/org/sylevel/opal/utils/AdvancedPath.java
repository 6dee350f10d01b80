/*
 * Replacement for the Opal library's AdvancedPath, which no package registry here serves: an SWT
 * path with a rounded rectangle.
 */
package org.sylevel.opal.utils;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Path;

public class AdvancedPath extends Path {
    public AdvancedPath(Device device) {
        super(device);
    }

    /**
     * Corners are quarter ellipses arcWidth wide and arcHeight high, joined by straight edges.
     */
    public void addRoundRectangle(float x, float y, float width, float height, float arcWidth, float arcHeight) {
        if (arcWidth <= 0 || arcHeight <= 0) {
            addRectangle(x, y, width, height);
            return;
        }
        addArc(x, y, arcWidth, arcHeight, 90, 90);
        addArc(x, y + height - arcHeight, arcWidth, arcHeight, 180, 90);
        addArc(x + width - arcWidth, y + height - arcHeight, arcWidth, arcHeight, 270, 90);
        addArc(x + width - arcWidth, y, arcWidth, arcHeight, 0, 90);
        close();
    }
}
