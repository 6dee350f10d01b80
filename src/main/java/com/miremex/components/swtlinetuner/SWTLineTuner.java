package com.miremex.components.swtlinetuner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * A drop-down of line styles or line widths. The field paints the chosen item, the arrow opens a
 * popup with one painted entry per item; a click there chooses it and fires SWT.Selection. Items
 * that are numbers are widths, other items are the texts of line and point styles.
 */
public class SWTLineTuner extends Composite {
	private final Composite field;
	private final Shell popup;
	private String[] items = new String[0];
	private int selection = -1;

	public SWTLineTuner(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		GridLayout popupLayout = new GridLayout();
		popupLayout.marginWidth = 1;
		popupLayout.marginHeight = 1;
		popupLayout.verticalSpacing = 0;
		popup.setLayout(popupLayout);
		popup.addListener(SWT.Deactivate, e -> popup.setVisible(false));
		addListener(SWT.Dispose, e -> popup.dispose());
		field = new Composite(this, SWT.NONE);
		field.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		GridData fieldData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The arrow button sets the height.
		fieldData.widthHint = 80;
		fieldData.heightHint = 1;
		field.setLayoutData(fieldData);
		field.addPaintListener(e -> {
			String item = selection < 0 ? null : items[selection];
			if (isWidth(item)) {
				WidthListItem.paintWidthItem(e, item);
			} else {
				StyleListItem.paintStyleItem(e, item);
			}
		});
		Button arrow = new Button(this, SWT.ARROW | SWT.DOWN | (style & SWT.FLAT));
		arrow.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		arrow.addListener(SWT.Selection, e -> setPopupVisible(!popup.isVisible()));
		field.addListener(SWT.MouseDown, e -> setPopupVisible(!popup.isVisible()));
	}

	public void setItems(String[] items) {
		this.items = items;
		selection = -1;
		field.redraw();
	}

	/**
	 * Chooses an item without firing; -1 chooses none.
	 */
	public void select(int index) {
		selection = index;
		field.redraw();
	}

	public int getSelectionIndex() {
		return selection;
	}

	private void setPopupVisible(boolean visible) {
		if (!visible) {
			popup.setVisible(false);
			return;
		}
		for (Control child : popup.getChildren()) {
			child.dispose();
		}
		for (int i = 0; i < items.length; i++) {
			AbstractListItem entry = isWidth(items[i]) ? new WidthListItem(popup, SWT.NONE, items[i])
					: new StyleListItem(popup, SWT.NONE, items[i]);
			entry.selectedItem = i == selection;
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.heightHint = 20;
			entry.setLayoutData(data);
			int index = i;
			entry.addListener(SWT.Selection, e -> {
				popup.setVisible(false);
				select(index);
				notifyListeners(SWT.Selection, new Event());
			});
		}
		Point location = toDisplay(0, getSize().y);
		popup.setBounds(location.x, location.y, getSize().x, popup.computeSize(getSize().x, SWT.DEFAULT).y);
		// The size may be unchanged, so the new entries are laid out here.
		popup.layout();
		popup.setVisible(true);
		popup.setActive();
	}

	private static boolean isWidth(String item) {
		return item != null && item.matches("\\d+(\\.\\d+)?");
	}
}
