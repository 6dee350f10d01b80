/*
 * Stand-in for Nebula's Grid widget, which no package registry here serves: a plain composite,
 * with only the constructor that the library calls.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.widgets.Composite;

public class Grid extends Composite {
    public Grid(Composite parent, int style) {
        super(parent, style);
    }
}
