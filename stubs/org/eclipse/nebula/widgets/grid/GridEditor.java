/*
 * Stand-in for Nebula's GridEditor, which no package registry here serves: a ControlEditor over a
 * Grid; getEditor() comes from ControlEditor.
 */
package org.eclipse.nebula.widgets.grid;

import org.eclipse.swt.custom.ControlEditor;

public class GridEditor extends ControlEditor {
    public GridEditor(Grid grid) {
        super(grid);
    }
}
