/*
 * Button decorator for buttons that act on a table: after building, if an enable predicate is set,
 * each table selection re-evaluates it and enables or disables the button.
 */
package com.miremex.components.table;

import com.miremex.components.ComponentUtils;
import com.miremex.components.button.ButtonDecorator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class TableButtonDecorator extends ButtonDecorator {
	private Table table;
	
	private TableButtonDecorator() {
	}
	
	public static TableButtonDecorator createTableButtonDecorator() {
		return new TableButtonDecorator();
	}
	
	@Override
	public Button build(Composite parent) {
		Button button = super.build(parent);
		// setTable must be called before build whenever a predicate is set, since the listener is
		// added to that table.
		if (enableStatePredicate != null) {
			table.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					ComponentUtils.setEnabled(button, enableStatePredicate.getAsBoolean());
				}
			});
		}
		return button;
	}
	
	public TableButtonDecorator setTable(Table table) {
		this.table = table;
		return this;
	}
	
	/**
	 * Typed as ButtonDecorator, so callers needing setTable use createTableButtonDecorator.
	 */
	public static ButtonDecorator create() {
		return createTableButtonDecorator();
	}
}
