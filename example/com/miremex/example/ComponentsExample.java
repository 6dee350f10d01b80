/*
 * Builds one SWT window that shows one instance of each library control and runs it until the
 * window is closed. Each control follows a label in a four-column grid, so each row holds two
 * label-and-control pairs. A full-width row of buttons opens the colour, material and calendar
 * pop-ups, and below it an editable table and a drag-reorderable list sit side by side. The
 * embedded plug-in host is started before anything touches the display and is stopped only after
 * the event loop ends and the display is disposed.
 */
package com.miremex.example;

import com.miremex.components.ALComponentsPlugin;
import com.miremex.components.Switch;
import com.miremex.components.Win32MouseWheelFilter;
import com.miremex.components.button.ButtonDecorator;
import com.miremex.components.button.CButtonTypeEnum;
import com.miremex.components.button.WhiteButtonRenderer;
import com.miremex.components.button.WizardButton;
import com.miremex.components.combo.ComboDecorator;
import com.miremex.components.combo.LinkComboDecorator;
import com.miremex.components.combo.tablewrapper.TableComposite;
import com.miremex.components.combo.tablewrapper.TreeComposite;
import com.miremex.components.dnd.list.DNDSupport;
import com.miremex.components.factory.WidgetFactory;
import com.miremex.components.filteredcombo.FilteredCombo;
import com.miremex.components.swtcalendar.SWTCalendarCombo;
import com.miremex.components.swtcolorpicker.SWTAdvancedColorPicker;
import com.miremex.components.swtcolorpicker.SWTColorPickerCombo;
import com.miremex.components.swtlinetuner.SWTLineTuner;
import com.miremex.components.swtmaterialpicker.SWTMaterialPicker;
import com.miremex.components.switchbutton.FilePathExtraButton;
import com.miremex.components.switchbutton.PopupButtonState;
import com.miremex.components.switchbutton.ResourcePathExtraButton;
import com.miremex.components.switchbutton.StatePopupButton;
import com.miremex.components.table.CellEditorTypeEnum;
import com.miremex.components.table.TableColumnDescriptor;
import com.miremex.components.table.TableToolbarDecorator;
import com.miremex.components.util.CompositeRoundedRectangleBackgroundPainter;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.util.ui.HumanReadableEnums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.sylevel.opal.obutton.OButton;

/**
 * One window with one of each control of the library and buttons that open its dialogs; it ends
 * when the window closes.
 */
public class ComponentsExample {
	public static void main(String[] args) throws Exception {
		// The host runs first so the plug-in and its activator are up before getDefault is read
		// below and before WizardButton looks up its icons in the bundle.
		ComponentsHost.start();
		Display display = Display.getDefault();
		Win32MouseWheelFilter.attach(display);
		Shell shell = new Shell(display);
		shell.setText(ALComponentsPlugin.getDefault().getBundle().getSymbolicName());
		shell.setLayout(new GridLayout(4, false));
		WidgetFactory factory = new WidgetFactory();

		label(shell, "Switch");
		factory.createSwitch(shell, SWT.NONE);
		label(shell, "CButton");
		factory.createCButton(shell, CButtonTypeEnum.add, "Add");
		label(shell, "ButtonDecorator");
		ButtonDecorator.create().setImage(com.miremex.components.ImageConstants.ADD).setToolTip("Add").build(shell);
		label(shell, "OButton");
		OButton oButton = new OButton(shell, SWT.NONE);
		oButton.setText("White button");
		oButton.setButtonRenderer(new WhiteButtonRenderer());
		label(shell, "StatePopupButton");
		new StatePopupButton(shell, PopupButtonState.STATIC_VALUE_EDITOR, PopupButtonState.STATIC_CODE_EDITOR,
				PopupButtonState.DYNAMIC_CODE_EDITOR);
		label(shell, "FilePathExtraButton");
		Composite path = new Composite(shell, SWT.NONE);
		path.setLayout(new GridLayout(2, false));
		Text pathText = factory.createText(path, System.getProperty("user.dir"), SWT.BORDER);
		// The chosen path is written back into the text through pathText::setText. The text and
		// its button share a two-column composite so together they fill one cell of the shell's
		// grid.
		new FilePathExtraButton(path, pathText, pathText::setText, System.getProperty("user.home"), false);
		label(shell, "ResourcePathExtraButton");
		new ResourcePathExtraButton(shell, choice -> System.out.println(choice), null, null);
		label(shell, "CCombo");
		factory.createCCombo(shell).setItems(new String[] { "One", "Two", "Three" });
		label(shell, "ComboDecorator");
		// The null entry is listed as an item of its own and, with no text provider, reads "null".
		// Alpha is drawn bold. Beta is greyed and gets the tooltip, because both the not-preferred
		// values and the tooltip provider are set before build.
		ComboDecorator.<String>create().setInput("Alpha", "Beta", null).setPreferredValues("Alpha")
				.setNotPreferredValues("Beta").setTooltipForNotPrefferredValues(v -> v + " is not preferred").build(shell);
		label(shell, "LinkComboDecorator");
		LinkComboDecorator<String> link = LinkComboDecorator.<String>create().setWidgetFactory(factory)
				.setTextProvider(s -> s);
		link.build(shell);
		link.setInput("First link", "Second link").setSelection("First link");
		label(shell, "FilteredCombo");
		new FilteredCombo(shell, SWT.NONE).setItems(new String[] { "Item One", "Item Two", "Item Three" });
		label(shell, "Calendar");
		SWTCalendarCombo calendar = factory.createCalendar(shell, SWT.NONE);
		calendar.setDate(new java.util.Date());
		label(shell, "Colour picker");
		SWTColorPickerCombo picker = factory.createColorPicker(shell, SWT.NONE);
		label(shell, "Line style");
		SWTLineTuner styles = factory.createLineTuner(shell, SWT.NONE);
		// The item texts are the EnumLineStyle values in declaration order, each turned into text
		// by HumanReadableEnums.getText.
		styles.setItems(Arrays.stream(EnumLineStyle.values()).map(HumanReadableEnums::getText).toArray(String[]::new));
		label(shell, "Line width");
		factory.createLineTuner(shell, SWT.NONE).setItems(new String[] { "1", "2", "3", "5" });
		label(shell, "WizardButton");
		// The last argument is the icon name. WizardButton loads example_wizard_selected.png and
		// example_wizard_not_selected.png from /icons/, and construction fails if either file is
		// missing.
		new WizardButton(shell, "Wizard", "A wizard button", "First case\nSecond case", "example_wizard");
		label(shell, "TableComposite");
		new TableComposite(shell, Arrays.asList("Row")).createColumns(new LabelProvider());
		label(shell, "TreeComposite");
		Composite tree = new Composite(shell, SWT.NONE);
		tree.setLayout(new FillLayout());
		// The tree fills this holder through FillLayout, so these width and height hints of 150 by
		// 80 pixels set the tree's size.
		tree.setLayoutData(new GridData(150, 80));
		new TreeComposite(tree, Arrays.asList("Apple", "Banana", "Cherry"), new LabelProvider());

		Composite dialogs = new Composite(shell, SWT.NONE);
		dialogs.setLayout(new FillLayout());
		// The composite spans all four grid columns, and FillLayout gives each dialog button an
		// equal share of that width.
		dialogs.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
		button(dialogs, "Colour picker popup", () -> click(picker));
		button(dialogs, "Advanced colour dialog", () -> new SWTAdvancedColorPicker(shell, null).open());
		button(dialogs, "Material dialog", () -> new SWTMaterialPicker(shell, null).open());
		button(dialogs, "Calendar drop-down", () -> click(calendar));

		table(shell, factory);
		dragList(shell);

		shell.pack();
		shell.open();
		// After the shell is closed the loop ends, and the code below disposes the display and
		// then stops the host, which flushes the instance preferences.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
		ComponentsHost.stop();
	}

	private static void label(Composite parent, String text) {
		new Label(parent, SWT.NONE).setText(text);
	}

	private static void button(Composite parent, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.addListener(SWT.Selection, e -> action.run());
	}

	/**
	 * Presses the arrow button of a drop-down.
	 */
	private static void click(Composite dropDown) {
		// Only direct children are searched. Every Button among them gets a Selection event, so
		// each such button of the drop-down is pressed.
		for (Control child : dropDown.getChildren()) {
			if (child instanceof Button) {
				child.notifyListeners(SWT.Selection, null);
			}
		}
	}

	private static void table(Composite parent, WidgetFactory factory) {
		List<String[]> rows = new ArrayList<>(Arrays.asList(new String[] { "Red", "2" }, new String[] { "Blue", "5" }));
		// Each row is a String array holding a name and a width. The Width column reads index 1
		// with Integer.valueOf and writes it back with String.valueOf. New rows start at "0" so
		// that this parse succeeds.
		TableToolbarDecorator<String[], String[]> table = TableToolbarDecorator.<String[], String[]>create()
				.setWidgetFactory(factory).setAction(() -> {
				}).setElementCreator(i -> new String[] { "", "0" })
				.setModelToTableInputConverter(ArrayList::new).setTableToModelInputConverter(ArrayList::new)
				.addColumnDescriptor(TableColumnDescriptor.<String[], String>create().setName("Name").setEditable(true)
						.setValueGetter(r -> r[0]).setEditAction((r, v) -> r[0] = v)
						.setValueToStringConverter(v -> v).setStringToValueConverter(v -> v))
				.addColumnDescriptor(TableColumnDescriptor.<String[], Integer>create().setName("Width").setEditable(true)
						.setCellEditorType(CellEditorTypeEnum.TEXT).setValueGetter(r -> Integer.valueOf(r[1]))
						.setEditAction((r, v) -> r[1] = String.valueOf(v)).setValueToStringConverter(String::valueOf)
						.setStringToValueConverter(Integer::valueOf));
		Composite composite = table.buildComposite(parent);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		((GridData) composite.getLayoutData()).heightHint = 150;
		table.setInput(rows);
	}

	/**
	 * Rows whose texts can be dragged into another order, on a painted background.
	 */
	private static void dragList(Composite parent) {
		Composite list = new Composite(parent, SWT.NONE);
		list.setLayout(new GridLayout());
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		list.addControlListener(new CompositeRoundedRectangleBackgroundPainter());
		List<String> texts = new ArrayList<>(Arrays.asList("Drag me", "Or me", "Or me too"));
		List<Composite> rows = new ArrayList<>();
		for (String text : texts) {
			Composite row = new Composite(list, SWT.BORDER);
			row.setLayout(new FillLayout());
			new Label(row, SWT.NONE).setText(text);
			rows.add(row);
		}
		// The third argument finds the row for a text through that text's index in texts. After a
		// drop, only the label texts move and the rows keep their places, so row i always shows
		// texts.get(i), and the lookup keeps returning the row that shows the given text.
		DNDSupport<String> dnd = new DNDSupport<String>(() -> list, () -> texts, s -> rows.get(texts.indexOf(s))) {
			@Override
			protected void onDragFinished(String item, int oldIndex, int newIndex) {
				// The new index is applied after the removal. For example, moving index 0 to 2 in
				// [Drag me, Or me, Or me too] removes Drag me, which leaves [Or me, Or me too],
				// and then inserts it at 2, which gives [Or me, Or me too, Drag me]. The loop then
				// relabels the rows in that order.
				texts.add(newIndex, texts.remove(oldIndex));
				for (int i = 0; i < rows.size(); i++) {
					((Label) rows.get(i).getChildren()[0]).setText(texts.get(i));
				}
			}
		};
		// The list composite paints the feedback of the drag support through this listener.
		list.addPaintListener(dnd.getFeedbackListener());
		for (int i = 0; i < rows.size(); i++) {
			// Each row is registered under its starting position, which matches the order of
			// texts.
			dnd.addDND(rows.get(i), i);
		}
	}
}
