/*
 * Pairs a LinkTableComboViewer with a TableCombo, the arrow-button variant, so getTableCombo can
 * cast the viewer's combo back to that type.
 */
package com.miremex.components.combo;

import org.eclipse.swt.widgets.Composite;

/**
 * The viewer of LinkTableComboViewer over a TableCombo.
 */
public class TableComboViewer extends LinkTableComboViewer {
	public TableComboViewer(Composite parent, int style) {
		super(new TableCombo(parent, style));
	}

	public TableCombo getTableCombo() {
		return (TableCombo) getLinkTableCombo();
	}
}
