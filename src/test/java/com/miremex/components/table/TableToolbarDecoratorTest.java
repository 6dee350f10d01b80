/*
 * Tests TableToolbarDecorator over a list of Row objects. Before each test it builds a checkable
 * table with six columns of different editor types, callbacks that log into calls, and toolbar
 * buttons taken from the composite's second child. Tests drive the viewer's editing API, synthetic
 * events and the clipboard, then check the model, the call log and the editors' error messages.
 * fixedTable swaps in a decorator with no element creator, which has fewer buttons in a different
 * order.
 */
package com.miremex.components.table;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.components.HostTest;
import com.miremex.components.combo.TableCombo;
import com.miremex.components.factory.WidgetFactory;
import com.miremex.components.swtcolorpicker.SWTColorPickerCombo;
import com.miremex.ui.UiMessages;
import com.miremex.util.Wrapper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TableToolbarDecoratorTest extends HostTest {
    /**
     * Default field values give every column a value, so new and copied rows can be compared field
     * by field.
     */
    static class Row {
        String name;
        int width;
        String kind = "x";
        Integer level = 1;
        String date = "2026-01-31";
        Integer color = 0xFF000000;
        boolean checked;

        Row(String name, int width) {
            this.name = name;
            this.width = width;
        }
    }

    /**
     * The converters copy the list with ArrayList::new but not the rows, so cell edits reach these
     * same Row objects.
     */
    private final List<Row> model = new ArrayList<>(Arrays.asList(new Row("a", 1), new Row("b", 2), new Row("c", 3)));
    /**
     * The decorator's callbacks record into this list in the order they are called.
     */
    private final List<String> calls = new ArrayList<>();
    private WidgetFactory factory;
    private TableToolbarDecorator<Row, Row> decorator;
    private Table table;
    private Button[] buttons;

    @BeforeEach
    void buildTable() {
        factory = new WidgetFactory();
        // An element creator adds a trailing empty row, and the removable predicate forbids
        // removing the row named "b".
        decorator = TableToolbarDecorator.<Row, Row>create().setWidgetFactory(factory)
                .setAction(() -> calls.add("action")).setElementCreator(i -> new Row("", 0))
                .setAddAction((i, r) -> calls.add("add " + i + " " + r.name))
                .setRemoveAction(indices -> calls.add("remove " + Arrays.toString(indices)))
                .setElementRemovablePredicate(r -> !"b".equals(r.name))
                .setModelToTableInputConverter(ArrayList::new).setTableToModelInputConverter(ArrayList::new)
                .setChecked(true).setCheckValueGetter(r -> r.checked).setCheckValueSetter((r, v) -> r.checked = v);
        column("name", CellEditorTypeEnum.TEXT, r -> r.name, (r, v) -> r.name = v, s -> s, s -> s)
                .setValidator((r, v) -> v.startsWith("!") ? "bad name" : null);
        // Integer.valueOf parses the width, so text such as "abc" fails and the editor reports
        // invalidNumberFormat.
        column("width", CellEditorTypeEnum.TEXT, r -> r.width, (r, v) -> r.width = v, String::valueOf, Integer::valueOf)
                .setAcceptDefaultValue(true).setValidator((r, v) -> null);
        column("kind", CellEditorTypeEnum.COMBO, r -> r.kind, (r, v) -> r.kind = v, s -> s, s -> s)
                .setAcceptDefaultValue(true).setComboValuesGetter(r -> Arrays.asList("x", "y"));
        // Levels display as "L" plus the number and parse back by dropping the first character:
        // "L3" becomes 3.
        column("level", CellEditorTypeEnum.NEW_COMBO, r -> r.level, (r, v) -> r.level = v, v -> "L" + v,
                s -> Integer.valueOf(s.substring(1))).setAcceptDefaultValue(true)
                .setComboValuesGetter(r -> Arrays.asList(1, 2, 3));
        // Dates are compared as strings: "1999-12-31" sorts before "2000" and is rejected as "too
        // early".
        column("date", CellEditorTypeEnum.TEXT, r -> r.date, (r, v) -> r.date = v, s -> s, s -> s).setAcceptDefaultValue(true)
                .setValidator((r, v) -> v.compareTo("2000") < 0 ? "too early" : null);
        column("color", CellEditorTypeEnum.COLOR, r -> r.color, (r, v) -> r.color = v, String::valueOf, Integer::valueOf)
                .setAcceptDefaultValue(true);
        Composite composite = decorator.buildComposite(shell);
        // The date column, index 4, gets a DateTime editor. This happens after buildComposite, so
        // the table viewer already exists.
        decorator.getColumnDescriptors().get(4)
                .setCellEditor(new ALDateTimeCellEditor(decorator.getTableViewer(), factory, SWT.DATE));
        decorator.setInput(model);
        table = decorator.getTable();
        // In this setup, the tests use buttons 1 to 5 as Remove, Up, Down, Paste and Copy.
        buttons = Arrays.stream(((Composite) composite.getChildren()[1]).getChildren()).map(Button.class::cast)
                .toArray(Button[]::new);
        shell.open();
        flush();
    }

    private <V> TableColumnDescriptor<Row, V> column(String name, CellEditorTypeEnum type, Function<Row, V> getter,
            BiConsumer<Row, V> setter, Function<V, String> toText, Function<String, V> fromText) {
        TableColumnDescriptor<Row, V> column = TableColumnDescriptor.<Row, V>create().setName(name).setEditable(true)
                .setCellEditorType(type).setValueGetter(getter).setEditAction(setter)
                .setValueToStringConverter(toText).setStringToValueConverter(fromText);
        decorator.addColumnDescriptor(column);
        return column;
    }

    @Test
    void rowsAndATrailingNewRowAreShownAndTypingIntoTheNewRowAddsAnElement() {
        // Three model rows plus the trailing empty row.
        assertEquals(4, table.getItemCount());
        assertEquals("b", table.getItem(1).getText(0));
        assertEquals("L1", table.getItem(1).getText(3));
        assertEquals("", table.getItem(3).getText(0));
        assertEquals("", table.getItem(3).getText(1));
        editText(3, 0, "d");
        // Committing text typed into the empty row calls the add action with index 3 and the new
        // name.
        decorator.getTableViewer().applyEditorValue();
        assertEquals(Arrays.asList("add 3 d"), calls);
        assertEquals(5, table.getItemCount());
        assertEquals("d", decorator.getModelInput().get(3).name);
    }

    @Test
    void removeUpAndDownActOnTheSelectionWithinTheRowRules() {
        Button remove = buttons[1];
        Button up = buttons[2];
        Button down = buttons[3];
        // Row 1 ("b") can't be removed, row 3 is the empty new row, and a selection that includes
        // row 0 can't move up.
        select(1);
        assertFalse(remove.getEnabled());
        assertTrue(up.getEnabled());
        select(3);
        assertFalse(remove.getEnabled());
        assertFalse(down.getEnabled());
        select(2);
        assertFalse(down.getEnabled());
        select(0, 2);
        assertFalse(up.getEnabled());
        select(0);
        assertTrue(remove.getEnabled());
        send(remove, SWT.Selection);
        assertEquals(Arrays.asList("remove [0]"), calls);
        assertEquals("b,c", names());
        select(0);
        send(down, SWT.Selection);
        assertEquals("c,b", names());
        select(1);
        send(up, SWT.Selection);
        assertEquals("b,c", names());
        // Each move logs "action", while removal logs only its own callback.
        assertEquals(Arrays.asList("remove [0]", "action", "action"), calls);
    }

    @Test
    void cellEditorsWriteThroughTheConvertersAndRejectInvalidValues() throws Exception {
        // An invalid value shows the validator's message, and applying it leaves the model
        // unchanged.
        editText(0, 0, "!x");
        assertEquals("bad name", activeEditor().getErrorMessage());
        decorator.getTableViewer().applyEditorValue();
        assertEquals("a", model.get(0).name);
        editText(0, 1, "abc");
        assertEquals(UiMessages.invalidNumberFormat, activeEditor().getErrorMessage());
        editText(0, 1, "42");
        decorator.getTableViewer().applyEditorValue();
        assertEquals(42, model.get(0).width);

        decorator.getTableViewer().editElement(model.get(0), 2);
        CCombo kinds = visible(CCombo.class);
        Event down = new Event();
        down.keyCode = SWT.ARROW_DOWN;
        // A selection while the arrow key is held keeps the editor open; after the key-up, the
        // selection commits "y".
        send(kinds, SWT.KeyDown, down);
        kinds.select(1);
        send(kinds, SWT.Selection);
        assertTrue(decorator.getTableViewer().isCellEditorActive());
        send(kinds, SWT.KeyUp, down);
        send(kinds, SWT.Selection);
        assertEquals("y", model.get(0).kind);

        decorator.getTableViewer().editElement(model.get(0), 3);
        TableCombo combo = visible(TableCombo.class);
        // Row 2 of the drop-down table holds level 3.
        combo.getTable().setSelection(2);
        send(combo.getTable(), SWT.MouseUp);
        assertEquals(Integer.valueOf(3), model.get(0).level);

        model.get(1).date = "2026-02-15";
        // Cancelling row 0 and then applying row 1 unchanged proves the editor loads each row's
        // own date.
        decorator.getTableViewer().editElement(model.get(0), 4);
        decorator.getTableViewer().cancelEditing();
        decorator.getTableViewer().editElement(model.get(1), 4);
        decorator.getTableViewer().applyEditorValue();
        assertEquals("2026-02-15", model.get(1).date);
        // DateTime months are zero-based: 11 is December and 5 is June, so 2024, 5, 1 is written
        // as "2024-06-01".
        pickDate(0, 1999, 11, 31);
        assertEquals("2026-01-31", model.get(0).date);
        assertEquals("too early", ((CellEditor) decorator.getColumnDescriptors().get(4).getCellEditor()).getErrorMessage());
        // Row 1 first gets a date below the validator's limit, to show the picked date replaces
        // it.
        model.get(1).date = "1998-05-01";
        pickDate(1, 2024, 5, 1);
        assertEquals("2024-06-01", model.get(1).date);

        decorator.getTableViewer().editElement(model.get(0), 5);
        SWTColorPickerCombo picker = visible(SWTColorPickerCombo.class);
        send(picker.getChildren()[1], SWT.Selection);
        // Choosing a swatch commits the color at once and fires the action.
        send(swatch(openPopup(), "red"), SWT.MouseDown);
        assertEquals(Integer.valueOf(0xFFFF0000), model.get(0).color);
        assertTrue(calls.contains("action"));
        decorator.getTableViewer().editElement(model.get(0), 5);
        send(visible(SWTColorPickerCombo.class).getChildren()[1], SWT.Selection);
        Control otherColors = rows(openPopup()).get(1);
        whileOpen("Colors", () -> send(otherColors, SWT.MouseDown), dialog -> {
            send(swatch(dialog, "gold"), SWT.MouseDown);
            send(button(dialog, "OK"), SWT.Selection);
        });
        assertEquals(Integer.valueOf(0xFFFFD700), model.get(0).color);
        // Once the predicate excludes row 1, asking to edit it opens no editor.
        decorator.setElementEditablePredicate(r -> r != model.get(1));
        decorator.getTableViewer().editElement(model.get(1), 5);
        assertFalse(decorator.getTableViewer().isCellEditorActive());
    }

    /**
     * Picks a date in the date editor of a row and presses F2.
     */
    private void pickDate(int row, int year, int month, int day) {
        decorator.getTableViewer().editElement(model.get(row), 4);
        DateTime picker = visible(DateTime.class);
        picker.setDate(year, month, day);
        // Pressing F2 on the DateTime control is what commits the picked date here.
        Event f2 = new Event();
        f2.keyCode = SWT.F2;
        send(picker, SWT.KeyDown, f2);
    }

    /**
     * A table of names and widths that cannot add rows: its buttons are Remove, Up, Down, Paste
     * and Copy.
     */
    private void fixedTable() {
        // With no element creator there is no trailing row, and the buttons are Remove, Up, Down,
        // Paste and Copy.
        decorator = TableToolbarDecorator.<Row, Row>create().setWidgetFactory(factory).setAction(() -> calls.add("action"))
                .setModelToTableInputConverter(ArrayList::new).setTableToModelInputConverter(ArrayList::new);
        column("name", CellEditorTypeEnum.TEXT, r -> r.name, (r, v) -> r.name = v, s -> s, s -> s);
        column("width", CellEditorTypeEnum.TEXT, r -> r.width, (r, v) -> r.width = v, String::valueOf, Integer::valueOf);
        Composite composite = decorator.buildComposite(shell);
        decorator.setInput(model);
        table = decorator.getTable();
        buttons = Arrays.stream(((Composite) composite.getChildren()[1]).getChildren()).map(Button.class::cast)
                .toArray(Button[]::new);
    }

    @Test
    void removingTheLastRowsOfATableThatCannotAddSelectsTheLastRowThenNothing() {
        fixedTable();
        select(2);
        // Removing the last row selects the new last row, index 1; removing all remaining rows
        // leaves nothing selected.
        send(buttons[0], SWT.Selection);
        assertEquals("a,b", names());
        assertArrayEquals(new int[] { 1 }, table.getSelectionIndices());
        select(0, 1);
        send(buttons[0], SWT.Selection);
        assertEquals(0, table.getSelectionCount());
    }

    @Test
    void aRefusedNumberInPastedRowsStillTakesItsColumn() {
        fixedTable();
        Clipboard clipboard = new Clipboard(display);
        // Tabs separate columns and newlines separate rows. "five" is refused, so row a keeps
        // width 1, yet 9 still lands in the width column for Clip.
        clipboard.setContents(new Object[] { "Pin\tfive\nClip\t9" }, new Transfer[] { TextTransfer.getInstance() });
        clipboard.dispose();
        send(buttons[3], SWT.Selection);
        assertEquals("Pin,Clip,c", names());
        assertEquals(Arrays.asList(1, 9), Arrays.asList(model.get(0).width, model.get(1).width));
        // When no column is editable, pasting changes nothing.
        decorator.getColumnDescriptors().forEach(column -> column.setEditable(false));
        send(buttons[3], SWT.Selection);
        assertEquals("Pin,Clip,c", names());
    }

    @Test
    void copiedRowsPasteBackAsNewRowsAndF2OpensAnEditor() {
        // A color with alpha 0x80 checks that the copy keeps the full ARGB value.
        model.get(0).color = 0x80102030;
        select(0, 1);
        // Copy, then paste, appends copies of rows 0 and 1 as model rows 3 and 4.
        send(buttons[5], SWT.Selection);
        send(buttons[4], SWT.Selection);
        List<Row> rows = decorator.getModelInput();
        assertEquals(5, rows.size());
        for (int i = 0; i < 2; i++) {
            Row copy = rows.get(3 + i);
            Row original = rows.get(i);
            assertArrayEquals(new Object[] { original.name, original.width, original.kind, original.level, original.date,
                    original.color }, new Object[] { copy.name, copy.width, copy.kind, copy.level, copy.date, copy.color });
        }

        // The table gets a FocusIn first, then F2 with row 1 selected opens a cell editor.
        send(table, SWT.FocusIn);
        select(1);
        Event f2 = new Event();
        f2.keyCode = SWT.F2;
        send(table, SWT.KeyDown, f2);
        assertTrue(decorator.getTableViewer().isCellEditorActive());
    }

    @Test
    void checkableTableReadsAndWritesTheCheckValue() {
        model.get(1).checked = true;
        decorator.getTableViewer().refresh();
        assertTrue(table.getItem(1).getChecked());
        TableItem first = table.getItem(0);
        first.setChecked(true);
        Event check = new Event();
        check.item = first;
        check.detail = SWT.CHECK;
        // A Selection event with detail SWT.CHECK goes through the check setter and fires the
        // action once.
        send(table, SWT.Selection, check);
        assertTrue(model.get(0).checked);
        assertEquals(Arrays.asList("action"), calls);
    }

    @Test
    void numberTextsAndWrappedValues() {
        // 1.000016 gives "1.00002" and 1.000001 gives "1", which fits rounding to five decimals
        // and dropping trailing zeros.
        assertEquals("1.00002", TTDUtil.precisionDoubleToString(1.000016));
        assertEquals("1", TTDUtil.precisionDoubleToString(1.000001));
        assertEquals("1", TTDUtil.doubleToStringWithoutTrailingZero(1.0));
        assertEquals("1.11", TTDUtil.doubleToStringWithoutTrailingZero(1.11));
        // Setting a wrapper's value changes what convertFromWrapperList returns for that position.
        List<Wrapper<Double>> wrapped = TTDUtil.convertToWrapperList(Arrays.asList(1.5, 2.5));
        wrapped.get(0).setValue(3.5);
        assertEquals(Arrays.asList(3.5, 2.5), TTDUtil.convertFromWrapperList(wrapped));
    }

    private String names() {
        return String.join(",", decorator.getModelInput().stream().map(r -> r.name).toArray(String[]::new));
    }

    /**
     * The Selection event names the first given index as its item.
     */
    private void select(int... indices) {
        table.setSelection(indices);
        Event event = new Event();
        event.item = table.getItem(indices[0]);
        send(table, SWT.Selection, event);
    }

    private void editText(int row, int column, String text) {
        // Table input fetched with true includes the trailing empty row, so row 3 addresses it.
        decorator.getTableViewer().editElement(decorator.getTableInput(true).get(row), column);
        visible(Text.class).setText(text);
    }

    /**
     * The control of the active cell editor.
     */
    private <T extends org.eclipse.swt.widgets.Control> T visible(Class<T> type) {
        // The first visible control of the type inside the table is taken as the active editor's
        // control.
        return findAll(table, type).stream().filter(T::getVisible).findFirst().get();
    }

    private CellEditor activeEditor() throws Exception {
        // ColumnViewerEditor's private cellEditor field is read to get the active editor and its
        // error message.
        Field field = ColumnViewerEditor.class.getDeclaredField("cellEditor");
        field.setAccessible(true);
        return (CellEditor) field.get(decorator.getTableViewer().getColumnViewerEditor());
    }
}
