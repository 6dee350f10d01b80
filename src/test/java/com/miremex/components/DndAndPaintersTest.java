/*
 * Drives list drag and drop through DNDSupport and checks two background painters, all without a
 * real mouse drag. Drag events are built by dndEvent and sent in the order DragStart, DragOver,
 * Drop, DragEnd: start and end go to the drag source stored in a row's data under
 * DND.DRAG_SOURCE_KEY, the rest to the drop target stored on the list under DND.DROP_TARGET_KEY.
 * The painters are ControlListeners that set a new background image on each resize and dispose the
 * previous one.
 */
package com.miremex.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.components.dnd.list.DNDSupport;
import com.miremex.components.util.CompositeDropAreaPainter;
import com.miremex.components.util.CompositeRoundedRectangleBackgroundPainter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.Test;

class DndAndPaintersTest extends HostTest {
    @Test
    void draggingTheFirstItemBelowTheLastMovesItToTheEnd() throws Exception {
        Composite list = new Composite(shell, SWT.NONE);
        list.setLayout(new GridLayout());
        List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
        List<Composite> rows = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Composite row = new Composite(list, SWT.NONE);
            row.setLayoutData(new GridData(100, 20));
            rows.add(row);
        }
        List<int[]> moves = new ArrayList<>();
        // DNDSupport receives suppliers for the list composite, the current items and the row of
        // an item; the row lookup goes through items.indexOf, so it stays correct after
        // onDragFinished reorders the list.
        DNDSupport<String> dnd = new DNDSupport<String>(() -> list, () -> items, s -> rows.get(items.indexOf(s))) {
            @Override
            protected void onDragFinished(String item, int oldIndex, int newIndex) {
                moves.add(new int[] { oldIndex, newIndex });
                // The override records the move and applies it by removing at oldIndex and
                // inserting at newIndex; for example, moving a from 0 to 2 gives b, c, a.
                items.add(newIndex, items.remove(oldIndex));
            }
        };
        for (int i = 0; i < rows.size(); i++) {
            // Each row gets a drag source, and the list gets a drop target that the sends below
            // look up through widget data.
            dnd.addDND(rows.get(i), i);
        }
        // Opening and flushing the shell gives the rows real bounds before toDisplay is used.
        shell.open();
        flush();

        send((Widget) rows.get(0).getData(DND.DRAG_SOURCE_KEY), DND.DragStart, dndEvent(0, 0));
        Widget target = (Widget) list.getData(DND.DROP_TARGET_KEY);
        // A point 18 pixels into the 20-pixel last row lies in its lower part, so the drop goes
        // after that row.
        Point belowLast = rows.get(2).toDisplay(5, 18);
        send(target, DND.DragOver, dndEvent(belowLast.x, belowLast.y));
        // getDNDToIndex reports 2, the final position in the list, while the feedback listener
        // reports 3, the gap below the third row.
        assertEquals(2, dnd.getDNDToIndex());
        assertEquals(3, dnd.getFeedbackListener().getIndex());
        send(target, DND.Drop, dndEvent(belowLast.x, belowLast.y));
        assertTrue(dnd.isDroppedInside());
        Event end = dndEvent(0, 0);
        end.detail = DND.DROP_MOVE;
        // After DragEnd with DROP_MOVE the reorder has been applied, and the items read b, c, a.
        send((Widget) rows.get(0).getData(DND.DRAG_SOURCE_KEY), DND.DragEnd, end);
        assertEquals(Arrays.asList("b", "c", "a"), items);
        // With no drag in progress, a DragOver is refused with DROP_NONE.
        assertEquals(DND.DROP_NONE, send(target, DND.DragOver, dndEvent(belowLast.x, belowLast.y)).detail);

        Point onItself = rows.get(1).toDisplay(5, 2);
        send((Widget) rows.get(1).getData(DND.DRAG_SOURCE_KEY), DND.DragStart, dndEvent(0, 0));
        // Hovering a row over its own upper part gives index -1 and DROP_NONE, and no second move
        // is recorded.
        Event over = send(target, DND.DragOver, dndEvent(onItself.x, onItself.y));
        assertEquals(-1, dnd.getDNDToIndex());
        assertEquals(DND.DROP_NONE, over.detail);
        assertEquals(1, moves.size());
    }

    /**
     * The event class that drag and drop listeners take.
     */
    private static Event dndEvent(int x, int y) throws Exception {
        // The no-argument constructor of DNDEvent is not accessible from this package, so
        // setAccessible is needed before newInstance.
        java.lang.reflect.Constructor<?> constructor = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
        constructor.setAccessible(true);
        Event event = (Event) constructor.newInstance();
        event.x = x;
        event.y = y;
        return event;
    }

    @Test
    void paintersRedrawTheBackgroundOnResizeAndFreeTheOldImage() {
        Composite composite = new Composite(shell, SWT.NONE);
        CompositeDropAreaPainter dropArea = new CompositeDropAreaPainter(1, display.getSystemColor(SWT.COLOR_RED), null);
        composite.addControlListener(dropArea);
        // The resize makes the painter create a background image as wide as the composite; pixel
        // (0, 20), on the left edge halfway down the 40-pixel height, is expected to be red.
        composite.setSize(100, 40);
        Image first = composite.getBackgroundImage();
        assertEquals(100, first.getBounds().width);
        ImageData data = first.getImageData();
        assertEquals(display.getSystemColor(SWT.COLOR_RED).getRGB(), data.palette.getRGB(data.getPixel(0, 20)));
        // A second resize replaces the image and disposes the first one.
        composite.setSize(120, 40);
        assertTrue(first.isDisposed());
        // Disposing the painter frees the image it set last.
        dropArea.dispose();
        assertTrue(composite.getBackgroundImage().isDisposed());

        Composite rounded = new Composite(shell, SWT.NONE);
        CompositeRoundedRectangleBackgroundPainter painter = new CompositeRoundedRectangleBackgroundPainter();
        rounded.addControlListener(painter);
        rounded.setSize(80, 30);
        assertNotNull(rounded.getBackgroundImage());
        // At 0 by 0 the rounded painter clears the background image instead of creating one, since
        // SWT cannot create an image of zero width.
        rounded.setSize(0, 0);
        assertEquals(null, rounded.getBackgroundImage());
        assertFalse(composite.isDisposed());
    }
}
