/*
 * Exercises the combo widgets: the typed ComboDecorator that builds a TableCombo,
 * LinkComboDecorator with and without a WidgetFactory, FilteredCombo narrowing its items as the
 * user types, and the TableComposite and TreeComposite wrappers. Decorators are configured
 * fluently, build their widget, and then keep driving it through setInput, setPreferredValues and
 * setSelection. A user pick is simulated by selecting a table row and sending MouseUp or
 * DefaultSelection, and the tests wait on the event loop for it to reach the listener. A selection
 * set from code is checked not to notify the selection listeners.
 */
package com.miremex.components.combo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.components.HostTest;
import com.miremex.components.ImageConstants;
import com.miremex.components.combo.tablewrapper.TableComposite;
import com.miremex.components.combo.tablewrapper.TreeComposite;
import com.miremex.components.factory.WidgetFactory;
import com.miremex.components.filteredcombo.FilteredCombo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;

class CombosTest extends HostTest {
    @Test
    void typedComboShowsItsValuesAndReportsOnlyUserPicks() {
        List<Integer> picked = new ArrayList<>();
        // The input order 1, 2, null makes rows 0, 1 and 2; the text provider has to handle null,
        // which it shows as "none".
        ComboDecorator<Integer> decorator = ComboDecorator.<Integer>create()
                .setTextProvider(v -> v == null ? "none" : "#" + v)
                .setImageProvider(v -> v == null ? null : ImageConstants.ADD)
                .setPreferredValues(1).setNotPreferredValues(2).setInput(1, 2, null)
                .setTooltipForNotPrefferredValues(v -> "rarely " + v).addSelectionListener(picked::add);
        TableCombo combo = decorator.build(shell);
        Table table = combo.getTable();
        assertEquals("none", table.getItem(2).getText());
        assertSame(ImageConstants.ADD, table.getItem(0).getImage());
        // Preferred values are drawn in bold, and values that are not preferred use the
        // normal-shadow system colour.
        assertTrue(bold(table.getItem(0)));
        assertEquals(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW), table.getItem(1).getForeground(0));
        // Changing the preferred values after build restyles the existing rows.
        decorator.setPreferredValues(2);
        assertTrue(bold(table.getItem(1)));
        Font boldFont = table.getItem(1).getFont(0);
        // Setting the same preferred values again reuses the bold font instead of creating a new
        // one; the combo owns that font and disposes it with itself at the end.
        decorator.setPreferredValues(2);
        assertSame(boldFont, table.getItem(1).getFont(0));
        combo.setTableVisible(true);
        Rectangle row = table.getItem(1).getBounds();
        Event move = new Event();
        move.x = row.x + 2;
        move.y = row.y + row.height / 2;
        // A mouse move over the middle of row 1, which holds the not-preferred value 2, sets the
        // table tooltip from the not-preferred tooltip provider.
        send(table, SWT.MouseMove, move);
        assertEquals("rarely 2", table.getToolTipText());
        combo.setTableVisible(false);

        // setSelection updates the text field, which is the combo's first child, but it does not
        // count as a user pick.
        decorator.setSelection(1);
        assertEquals("#1", ((Text) combo.getChildren()[0]).getText());
        table.setSelection(1);
        // Selecting row 1 and then sending MouseUp counts as a user pick, and the listener
        // receives the value 2 once the event loop has run.
        send(table, SWT.MouseUp);
        waitFor(() -> !picked.isEmpty());
        assertEquals(Arrays.asList(2), picked);
        assertEquals("#2", ((Text) combo.getChildren()[0]).getText());
        // Selecting null shows "none" and again adds nothing to picked.
        decorator.setSelection(null);
        assertNull(decorator.getSelection());
        assertEquals("none", ((Text) combo.getChildren()[0]).getText());
        assertEquals(Arrays.asList(2), picked);
        combo.dispose();
        assertTrue(boldFont.isDisposed());
    }

    /**
     * True when the font of the item's first column has the bold style bit set.
     */
    private static boolean bold(TableItem item) {
        return (item.getFont(0).getFontData()[0].getStyle() & SWT.BOLD) != 0;
    }

    @Test
    void tableComboPassesKeysOnAndLosesFocusOnlyWhenFieldAndPopupHaveLostIt() {
        TableCombo combo = ComboDecorator.<String>create().setInput("a", "b").build(shell);
        Text field = (Text) combo.getChildren()[0];
        List<Integer> events = new ArrayList<>();
        combo.addListener(SWT.KeyDown, e -> events.add(e.keyCode));
        combo.addListener(SWT.Traverse, e -> e.doit = false);
        combo.addListener(SWT.FocusOut, e -> events.add(SWT.FocusOut));
        Event key = new Event();
        key.keyCode = SWT.F2;
        // A key pressed in the inner field is forwarded to the KeyDown listeners on the combo
        // itself.
        send(field, SWT.KeyDown, key);
        Event traverse = new Event();
        traverse.doit = true;
        // A Traverse on the field is forwarded as well, and the doit = false set by the combo
        // listener comes back on the same event.
        assertTrue(!send(field, SWT.Traverse, traverse).doit);
        combo.setTableVisible(true);
        // While the popup table is visible, the field losing focus does not fire FocusOut on the
        // combo.
        send(field, SWT.FocusOut);
        flush();
        assertEquals(Arrays.asList(SWT.F2), events);
        combo.setTableVisible(false);
        // With the popup hidden and focus moved to another control, the field's FocusOut becomes a
        // combo FocusOut; flush runs pending events before the check.
        new Text(shell, SWT.NONE).setFocus();
        send(field, SWT.FocusOut);
        flush();
        assertEquals(Arrays.asList(SWT.F2, SWT.FocusOut), events);
    }

    @Test
    void linkComboWorksWithAndWithoutAFactory() {
        WidgetFactory factory = new WidgetFactory();
        // The same scenario runs once without a factory and once with one, so both ways of
        // creating the widget must behave alike.
        for (WidgetFactory used : new WidgetFactory[] { null, factory }) {
            List<String> picked = new ArrayList<>();
            LinkComboDecorator<String> decorator = LinkComboDecorator.<String>create().setWidgetFactory(used)
                    .setTextProvider(s -> s.toUpperCase()).addSelectionListener(picked::add);
            LinkTableCombo combo = decorator.build(shell);
            // setInput and setSelection can be called after build, and the label, which is the
            // first child, shows the text provider's output.
            decorator.setInput("a", "b").setSelection("a");
            assertEquals("A", ((Label) combo.getChildren()[0]).getText());
            combo.getTable().setSelection(1);
            // A DefaultSelection on the table is the user pick here.
            send(combo.getTable(), SWT.DefaultSelection);
            waitFor(() -> !picked.isEmpty());
            assertEquals(Arrays.asList("b"), picked);
            assertEquals("B", ((Label) combo.getChildren()[0]).getText());
            if (used != null) {
                // With a factory, the combo takes the factory's background colour, and calling
                // setPreferredValues again keeps the same bold font.
                assertEquals(factory.getColors().getBackground(), combo.getBackground());
                decorator.setPreferredValues("a");
                Font boldFont = combo.getTable().getItem(0).getFont(0);
                decorator.setPreferredValues("a");
                assertSame(boldFont, combo.getTable().getItem(0).getFont(0));
            }
        }
        factory.dispose();
    }

    @Test
    void filteredComboNarrowsAsTheUserTypesAndMapsTheSelectionBack() {
        FilteredCombo combo = new FilteredCombo(shell, SWT.NONE);
        combo.setItems(new String[] { "Item One", "Item Two", "Item Three" });
        List<String> selected = new ArrayList<>();
        combo.addSelectionListener(org.eclipse.swt.events.SelectionListener.widgetSelectedAdapter(e -> selected.add(combo.getText())));
        // Each typed key extends the filter text: 't' occurs in all three items and Item One is
        // reported, then "th" leaves only Item Three; each automatic selection fires the listener,
        // which gives two entries.
        type(combo, 't');
        type(combo, 'h');
        assertArrayEquals(new String[] { "Item Three" }, combo.getCombo().getItems());
        assertEquals("Item Three", combo.getText());
        // getSelectionIndex maps the filtered position back to the full list, where Item Three is
        // index 2, not 0.
        assertEquals(2, combo.getSelectionIndex());
        assertEquals(Arrays.asList("Item One", "Item Three"), selected);
        Event home = new Event();
        home.keyCode = SWT.HOME;
        // HOME changes neither the filter nor the text.
        send(combo.getCombo(), SWT.KeyDown, home);
        assertEquals("Item Three", combo.getText());
        combo.add("Item Four");
        Event escape = new Event();
        escape.keyCode = SWT.ESC;
        escape.character = SWT.ESC;
        // ESC clears the filter: all four items return, including the one added while filtered,
        // and the text goes back to the first item.
        send(combo.getCombo(), SWT.KeyDown, escape);
        assertEquals(4, combo.getCombo().getItemCount());
        assertEquals("Item One", combo.getText());
        combo.removeAll();
        // ESC is sent again with no items at all, and it must not throw.
        send(combo.getCombo(), SWT.KeyDown, escape);

        combo.setItems(new String[] { "Berlin", "Bernau", "Bern" });
        combo.select(2);
        assertEquals(2, combo.getSelectionIndex());
        combo.setText("Potsdam");
        // On FocusOut, text that matches no item is kept as typed, and all three items are
        // restored.
        send(combo.getCombo(), SWT.FocusOut);
        assertEquals(3, combo.getCombo().getItemCount());
        assertEquals("Potsdam", combo.getText());
    }

    @Test
    void readOnlyFilteredComboFiltersTheKeysTyped() {
        FilteredCombo combo = new FilteredCombo(shell, SWT.READ_ONLY);
        combo.setItems(new String[] { "Item One", "Item Two", "Item Three" });
        shell.open();
        shell.forceActive();
        combo.setFocus();
        assertTrue(waitFor(() -> combo.getCombo().isFocusControl()));
        for (char character : "th".toCharArray()) {
            for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
                Event key = new Event();
                key.type = type;
                key.character = character;
                key.keyCode = character;
                // A read-only combo is fed through display.post as real OS key events to the
                // focused control, which is why the shell is activated and the combo's focus is
                // awaited first.
                display.post(key);
            }
            // pause lets each posted down and up pair be processed before the next character.
            pause();
        }
        assertArrayEquals(new String[] { "Item Three" }, combo.getCombo().getItems());
    }

    /**
     * Sends a KeyDown straight to the inner combo's listeners, with character and keyCode both set
     * to the typed character.
     */
    private static void type(FilteredCombo combo, char character) {
        Event event = new Event();
        event.character = character;
        event.keyCode = character;
        send(combo.getCombo(), SWT.KeyDown, event);
    }

    @Test
    void tableAndTreeListItemsThroughTheirLabelProviderAndTheTreeFilters() {
        LabelProvider labels = new LabelProvider() {
            @Override
            public String getText(Object element) {
                return "<" + element + ">";
            }
        };
        List<String> items = Arrays.asList("apple", "banana", "cherry");
        TableComposite table = new TableComposite(shell, items);
        for (String item : items) {
            // The rows are added by hand in the same order as items, each labelled by the label
            // provider.
            new TableItem((Table) table.getComposite(), SWT.NONE).setText(labels.getText(item));
        }
        assertTrue(table.createColumns(labels) > 0);
        // setSelection by element is expected to select the second row, whose text is "<banana>".
        table.setSelection("banana");
        assertEquals("<banana>", table.getSelection()[0].getText());

        TreeComposite tree = new TreeComposite(shell, items, new LabelProvider() {
            @Override
            public String getText(Object element) {
                return "fruit " + items.indexOf(element);
            }
        });
        assertEquals("fruit 2", tree.getItems()[2].getText());
        Event key = new Event();
        key.widget = tree.getComposite();
        key.character = '2';
        // Typing '2' is reported as handled, and after the event loop runs only the item whose
        // label contains 2 remains.
        assertTrue(tree.handleKeyDownEvent(key));
        assertTrue(waitFor(() -> tree.getItemCount() == 1));
        assertEquals("fruit 2", tree.getItems()[0].getText());
        // dropDown brings back all three items, shown in a single column.
        tree.dropDown();
        assertTrue(waitFor(() -> tree.getItemCount() == 3));
        assertTrue(((Tree) tree.getComposite()).getColumnCount() == 1);
    }
}
