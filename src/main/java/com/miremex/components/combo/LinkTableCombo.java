package com.miremex.components.combo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A read-only drop-down whose popup is a Table; its field shows the chosen row as link-style text.
 * Picking a row fires SWT.Selection on this control; select() fires nothing. Key and traverse
 * events of the field reach this control's listeners, and FocusOut is sent only once the focus has
 * left both the field and the popup.
 */
public class LinkTableCombo extends Composite {
	private final Control field;
	private Button arrow;
	private final Shell popup;
	private final Table table;
	private int visibleItemCount = 5;
	private boolean showFontWithinSelection;
	private boolean showColorWithinSelection;
	private int displayColumnIndex;

	public LinkTableCombo(Composite parent, int style) {
		this(parent, style, true);
	}

	/**
	 * Only BORDER and FLAT are kept of the style. Without link, the field is read-only text followed
	 * by an arrow button.
	 */
	protected LinkTableCombo(Composite parent, int style, boolean link) {
		super(parent, style & (SWT.BORDER | SWT.FLAT));
		GridLayout layout = new GridLayout(link ? 1 : 2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		if (link) {
			field = new Label(this, SWT.NONE);
			field.setForeground(getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
			field.setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		} else {
			field = new Text(this, SWT.SINGLE | SWT.READ_ONLY | (style & SWT.FLAT));
			field.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			arrow = new Button(this, SWT.ARROW | SWT.DOWN | (style & SWT.FLAT));
			arrow.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
			arrow.addListener(SWT.Selection, e -> setTableVisible(!isTableVisible()));
		}
		field.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		field.addListener(SWT.MouseDown, e -> setTableVisible(!isTableVisible()));
		for (int type : new int[] { SWT.KeyDown, SWT.KeyUp, SWT.Traverse }) {
			field.addListener(type, this::forward);
		}
		field.addListener(SWT.FocusOut, e -> checkFocusLeft());

		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.addListener(SWT.MouseUp, e -> pick());
		table.addListener(SWT.DefaultSelection, e -> pick());
		table.addListener(SWT.KeyDown, e -> {
			if (e.keyCode == SWT.ESC) {
				closePopup();
			}
		});
		table.addListener(SWT.FocusOut, e -> checkFocusLeft());
		popup.addListener(SWT.Deactivate, e -> {
			popup.setVisible(false);
			checkFocusLeft();
		});
		addListener(SWT.Dispose, e -> popup.dispose());
	}

	public Table getTable() {
		return table;
	}

	/**
	 * Shows row index in the field and selects it in the table; -1 clears both.
	 */
	public void select(int index) {
		if (index < 0 || index >= table.getItemCount()) {
			table.deselectAll();
			setFieldText("");
			field.setFont(null);
			return;
		}
		table.setSelection(index);
		TableItem item = table.getItem(index);
		setFieldText(item.getText(displayColumnIndex));
		if (showFontWithinSelection) {
			field.setFont(item.getFont(displayColumnIndex));
		}
		if (showColorWithinSelection) {
			field.setForeground(item.getForeground(displayColumnIndex));
		}
	}

	public void setVisibleItemCount(int count) {
		visibleItemCount = count;
	}

	public void setShowFontWithinSelection(boolean show) {
		showFontWithinSelection = show;
	}

	public void setShowColorWithinSelection(boolean show) {
		showColorWithinSelection = show;
	}

	public void defineColumns(int count) {
		while (table.getColumnCount() < count) {
			new TableColumn(table, SWT.NONE);
		}
	}

	public void setDisplayColumnIndex(int index) {
		displayColumnIndex = index;
	}

	public boolean isTableVisible() {
		return popup.isVisible();
	}

	/**
	 * Opens the popup below the field, as wide as this control or its widest row, or closes it.
	 */
	public void setTableVisible(boolean visible) {
		if (!visible) {
			closePopup();
			return;
		}
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
		int rows = Math.max(1, Math.min(visibleItemCount, table.getItemCount()));
		Point preferred = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int height = rows * table.getItemHeight() + 2 * table.getBorderWidth();
		Point location = toDisplay(0, getSize().y);
		popup.setBounds(new Rectangle(location.x, location.y, Math.max(getSize().x, preferred.x), height));
		popup.setVisible(true);
		popup.setActive();
		table.setFocus();
		table.showSelection();
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = super.computeSize(wHint, hHint, changed);
		if (wHint == SWT.DEFAULT) {
			GC gc = new GC(field);
			int widest = 0;
			for (TableItem item : table.getItems()) {
				widest = Math.max(widest, gc.textExtent(item.getText(displayColumnIndex)).x);
			}
			gc.dispose();
			int arrowWidth = arrow == null ? 0 : arrow.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			size.x = Math.max(size.x, widest + arrowWidth + 10);
		}
		return size;
	}

	private void setFieldText(String text) {
		if (field instanceof Text) {
			((Text) field).setText(text);
		} else {
			((Label) field).setText(text);
		}
		layout();
	}

	private void pick() {
		int index = table.getSelectionIndex();
		closePopup();
		if (index >= 0) {
			select(index);
			notifyListeners(SWT.Selection, new Event());
		}
	}

	private void closePopup() {
		if (popup.isVisible()) {
			popup.setVisible(false);
			field.setFocus();
		}
	}

	private void forward(Event event) {
		Event copy = new Event();
		copy.character = event.character;
		copy.keyCode = event.keyCode;
		copy.stateMask = event.stateMask;
		copy.detail = event.detail;
		copy.doit = event.doit;
		notifyListeners(event.type, copy);
		event.doit = copy.doit;
		event.detail = copy.detail;
	}

	/**
	 * Checked once the focus has settled, so a move between the field and the popup is not a
	 * FocusOut.
	 */
	private void checkFocusLeft() {
		getDisplay().asyncExec(() -> {
			if (isDisposed() || popup.isVisible()) {
				return;
			}
			Control focus = getDisplay().getFocusControl();
			if (focus != field && focus != table && focus != this) {
				notifyListeners(SWT.FocusOut, new Event());
			}
		});
	}
}
