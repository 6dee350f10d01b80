package com.miremex.components.swtlinetuner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * One entry of a SWTLineTuner's popup. It follows the mouse in cursorOnItem and reports a click to
 * the tuner as SWT.Selection.
 */
public abstract class AbstractListItem extends Composite {
	protected String item;
	protected boolean selectedItem;
	protected boolean cursorOnItem;

	public AbstractListItem(Composite parent, int style, String item) {
		super(parent, style);
		this.item = item;
		addListener(SWT.MouseEnter, e -> setCursorOnItem(true));
		addListener(SWT.MouseExit, e -> setCursorOnItem(false));
		addListener(SWT.MouseUp, e -> notifyListeners(SWT.Selection, new Event()));
	}

	private void setCursorOnItem(boolean cursorOnItem) {
		if (this.cursorOnItem != cursorOnItem) {
			this.cursorOnItem = cursorOnItem;
			redraw();
		}
	}
}
