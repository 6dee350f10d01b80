/*
 * Drives two line tuners, one listing line styles and one listing widths, through their popups. It
 * checks the selection index, the Selection events and the item flags, and samples pixels to see
 * what the field paints. choose opens the popup with the arrow, hovers an item and releases on it;
 * open casts every popup child to AbstractListItem.
 */
package com.miremex.components.swtlinetuner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.components.HostTest;
import com.miremex.components.factory.WidgetFactory;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.util.ui.HumanReadableEnums;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Control;
import org.junit.jupiter.api.Test;

class LineTunerTest extends HostTest {
    /**
     * The empty field's background color, used to tell whether a line was painted.
     */
    private static final RGB WHITE = new RGB(255, 255, 255);

    @Test
    void anItemChosenInThePopupIsMarkedFiredAndPaintedInTheField() {
        WidgetFactory factory = new WidgetFactory();
        // A RowLayout gives both tuners a size before their fields are captured.
        shell.setLayout(new RowLayout());
        SWTLineTuner styles = factory.createLineTuner(shell, SWT.NONE);
        styles.setItems(Arrays.stream(EnumLineStyle.values()).map(HumanReadableEnums::getText).toArray(String[]::new));
        SWTLineTuner widths = factory.createLineTuner(shell, SWT.NONE);
        widths.setItems(new String[] { "1", "4" });
        shell.open();
        flush();
        AtomicInteger fired = new AtomicInteger();
        styles.addListener(SWT.Selection, e -> fired.incrementAndGet());
        Control field = styles.getChildren()[0];
        ImageData empty = capture(field);
        // Before any choice, the field is white at x 10 on its middle row.
        assertEquals(WHITE, rgb(empty, 10, empty.height / 2));

        // Index 0 is the text of the first EnumLineStyle value.
        choose(styles, 0);
        assertEquals(0, styles.getSelectionIndex());
        assertEquals(1, fired.get());
        ImageData solid = capture(field);
        assertFalse(WHITE.equals(rgb(solid, 10, solid.height / 2)));
        AbstractListItem[] reopened = open(styles);
        // The reopened popup marks the current item as selected, and the other items keep a
        // nonzero height.
        assertTrue(reopened[0].selectedItem);
        assertTrue(reopened[1].getSize().y > 0);
        assertFalse(reopened[1].selectedItem);
        // Pressing the arrow again closes the open popup.
        send(styles.getChildren()[1], SWT.Selection);
        assertFalse(reopened[0].getShell().isVisible());

        choose(widths, 1);
        ImageData thick = capture(widths.getChildren()[0]);
        // For width "4", the sample is taken one pixel below the middle row, where the thicker
        // line still covers it.
        assertFalse(WHITE.equals(rgb(thick, 10, thick.height / 2 + 1)));
        factory.dispose();
    }

    private static void choose(SWTLineTuner tuner, int index) {
        AbstractListItem item = open(tuner)[index];
        // MouseEnter must set cursorOnItem before MouseUp picks the item and closes the popup.
        send(item, SWT.MouseEnter);
        assertTrue(item.cursorOnItem);
        send(item, SWT.MouseUp);
        assertFalse(item.getShell().isVisible());
    }

    /**
     * Opens the popup with the arrow and returns its items.
     */
    private static AbstractListItem[] open(SWTLineTuner tuner) {
        send(tuner.getChildren()[1], SWT.Selection);
        return Arrays.stream(openPopup().getChildren()).map(AbstractListItem.class::cast).toArray(AbstractListItem[]::new);
    }
}
