/*
 * Paints the insertion line for a drag: a 2-pixel black horizontal line across the container,
 * inset 10 pixels on each side, at the y of the current slot. DNDSupport sets the slot and
 * triggers the redraw; an index of -1 draws nothing.
 */
package com.miremex.components.dnd.list;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class FeedbackPainter<T> implements PaintListener {

    private Supplier<Composite> container;
    private Supplier<List<T>> items;
    private Function<T, Composite> itemControls;

    public FeedbackPainter(
        Supplier<Composite> container,
        Supplier<List<T>> items,
        Function<T, Composite> itemControls
    ) {
        this.container = container;
        this.items = items;
        this.itemControls = itemControls;
    }

    /**
     * Slot from 0 to the list size, or -1 for no line.
     */
    private int index = -1;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public void paintControl(PaintEvent e) {
        if (index == -1) {
            return;
        }

        int feedbackY = computeFeedbackY();

        e.gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
        e.gc.setLineWidth(2);
        e.gc.setAntialias(SWT.ON);
        e.gc.drawLine(10, feedbackY, container.get().getSize().x - 10, feedbackY);
    }

    /**
     * For slot i below the size the line sits 5 pixels above item i, and for slot equal to the
     * size it sits 5 pixels below the last item; an item at y 40 and 30 high gives 35 for its own
     * slot and 75 for the slot after it. An empty list uses the last child control, or the
     * container's own y when it has no children.
     */
    private int computeFeedbackY() {
        int feedbackY;
        if (items.get().size() == 0) {
            Control[] children = container.get().getChildren();
            if (children.length == 0) {
                feedbackY = container.get().getLocation().y + 5;
            } else {
                Control lastChild = children[children.length - 1];
                feedbackY = lastChild.getLocation().y + lastChild.getSize().y + 5;
            }
        } else {
            if (index == items.get().size()) {
                Composite targetComposite = itemControls.apply(items.get().get(index - 1));
                feedbackY = targetComposite.getLocation().y + targetComposite.getSize().y + 5;
            } else {
                Composite targetComposite = itemControls.apply(items.get().get(index));
                feedbackY = targetComposite.getLocation().y - 5;
            }
        }
        return feedbackY;
    }

}
