/*
 * Creates a read-only, table-based combo and passes its selections to typed listeners. Input given
 * before build is held in pendingInput and applied when the combo is built. After build, input
 * goes straight to the combo. Each item is passed through wrap first. setSelection raises
 * suppressEvents so that selecting in code does not notify listeners.
 */
package com.miremex.components.combo;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class ComboDecoratorFiltered<T> extends ComboDecorator<T> {

	private TableCombo combo;

	/**
	 * Private, so instances come only from create().
	 */
	private ComboDecoratorFiltered() {
		super();
	}

	public static <T> ComboDecoratorFiltered<T> create() {
		return new ComboDecoratorFiltered<>();
	}

	@Override
	public TableCombo build(Composite parent) {
		combo = new TableCombo(parent, SWT.FLAT | SWT.BORDER | SWT.READ_ONLY, true);
		combo.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		combo.setVisibleItemCount(VISIBLE_ITEMS_COUNT);
		combo.setLabelProvider(new TableLabelProvider());
		combo.setAfterPopupCreated(() -> {
		});
		combo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// There is no lastSelection check here, so choosing the same item again
				// notifies listeners again.
				if (suppressEvents) return;
				Object selection = getSelection();
				// A selection whose class is exactly Object reaches listeners as null.
				if (selection!=null && !selection.getClass().equals(Object.class)) {
					for (Consumer<T> c : listeners) c.accept(getSelection());
				} else {
					for (Consumer<T> c : listeners) c.accept(null);
				}
			}

		});
		// Input stored before build is applied here; once built is true, setInput writes through.
		if(pendingInput!=null) combo.setInput(pendingInput.stream().map(o->wrap(o)).collect((Collectors.toList())));
		built=true;
		return combo;
	}

	@Override
	public ComboDecoratorFiltered<T> setInput(Collection<T> input) {
		// Before build the combo does not exist yet, so the input is kept for later.
		if(built) {
			combo.setInput(input.stream().map(o->wrap(o)).collect((Collectors.toList())));
		}else {
			this.pendingInput=input;
		}
		return this;
	}

	@Override
	public T getSelection() {
		Object selection = combo.getSelection();
		// An empty selection is returned as null; anything else is cast unchecked to T.
		if (selection == null) return null;
		return (T) selection;
	}

	@Override
	public ComboDecoratorFiltered<T> setSelection(T item) {
		// While this flag is set, widgetSelected returns early, so the selection calls below do
		// not reach listeners.
		suppressEvents = true;
		lastSelection = item;
		combo.select(wrap(item));
		combo.i(wrap(item));
		suppressEvents = false;
		return this;
	}

}
