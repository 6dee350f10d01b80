package com.miremex.components.combo;

import org.eclipse.swt.widgets.Composite;

/**
 * The drop-down of LinkTableCombo with a read-only text field and an arrow button.
 */
public class TableCombo extends LinkTableCombo {
	public TableCombo(Composite parent, int style) {
		super(parent, style, false);
	}
}
