/*
 * Adds drag-and-drop reordering to a vertical list of item composites held in one container. Each
 * item's controls become drag sources through addDND, and a drop target on the container turns the
 * cursor's y into an insertion slot during dragOver. That slot drives the FeedbackPainter's
 * insertion line, and when the drag ends the slot goes to the abstract onDragFinished. The dragged
 * item travels through the shared DNDTransferData singleton, not through SWT transfer data. The
 * fields carry state between callbacks: dragStart sets the source index and mode, dragOver sets
 * the drop index, and dragFinished reads both.
 */
package com.miremex.components.dnd.list;

import com.miremex.objectmodel.support.dnd.ObjectTransfer;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class DNDSupport<T> {

    private FeedbackPainter<T> feedbackPainter;
    /**
     * Position of the item the current drag started from, as captured by addDND.
     */
    private int dragSourceIndex;
    /**
     * -1 means no acceptable slot; in TRANSPOSITION mode the value is already shifted to the index
     * the item takes once removed from its old place.
     */
    private int dropIndex;
    private Supplier<List<T>> items;

    /**
     * TRANSPOSITION rejects the slots next to the source and shifts later slots down by one;
     * ADDITION does neither.
     */
    private enum DropMode {
        TRANSPOSITION, ADDITION
    }

    /**
     * Set by dragOver when the payload was accepted, so drop checks bounds only for drags this
     * list would take.
     */
    private boolean validDragOver = false;
    private boolean droppedInside = false;
    private DropMode dropMode = DropMode.TRANSPOSITION;
    private boolean showFeedback = true;

    public DNDSupport(
        Supplier<Composite> container,
        Supplier<List<T>> items,
        Function<T, Composite> itemControls
    ) {
        this.items = items;

        feedbackPainter = new FeedbackPainter<T>(container, items, itemControls);

        final DropTarget target = new DropTarget(container.get(), DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT);

        // Text is listed so drags from addDND sources, which offer only text, are accepted here.
        target.setTransfer(
            new Transfer[] {
                TextTransfer.getInstance(),
                ObjectTransfer.getInstance()
            }
        );
        target.addDropListener(new DropTargetAdapter() {

            @Override
            public void dragOver(DropTargetEvent event) {
                // Reset on every event so a cursor outside all slots leaves -1.
                dropIndex = -1;
                Object data = DNDTransferData.getInstance().getData();
                if (isValidObject(data)) {
                    validDragOver = true;
                    event.detail = DND.DROP_MOVE;
                    int y = event.y;

                    // Slot i runs from the previous boundary down to the middle of item i, and the
                    // last slot ends at the container's bottom; with the container top at 90 and
                    // items at display y 100 and 140, each 40 high, the slots are 90..120,
                    // 120..160 and 160..bottom, so y 130 gives slot 1. A boundary value goes to
                    // the lower slot because the loop stops at the first match.
                    int previousY = container.get().toDisplay(new Point(0, 0)).y;
                    for (int i = 0; i < items.get().size() + 1; i++) {
                        int itemBottomY;
                        if (i < items.get().size()) {
                            Composite composite = itemControls.apply(items.get().get(i));
                            itemBottomY = container.get().toDisplay(composite.getLocation()).y + composite.getSize().y / 2;
                        } else {
                            itemBottomY = container.get().toDisplay(container.get().getSize()).y;
                        }
                        if (y >= previousY && y <= itemBottomY) {
                            dropIndex = i;
                            break;
                        }
                        previousY = itemBottomY;
                    }

                    // Dropping just above or just below the source leaves the order unchanged, so
                    // with a source of 2, slots 2 and 3 become -1.
                    if (dropMode == DropMode.TRANSPOSITION && (dropIndex == dragSourceIndex || dropIndex == dragSourceIndex + 1)) {
                        dropIndex = -1;
                    }
                    // The painter gets the unshifted slot because it indexes the current list.
                    updateFeedbackIndex(isFeedbackEnabled() ? dropIndex : -1);

                    // Removing the source moves every later item up, so with a source of 1, slot 4
                    // becomes 3.
                    if (dropMode == DropMode.TRANSPOSITION && dropIndex > dragSourceIndex) {
                        dropIndex--;
                    }
                    if (dropIndex == -1) {
                        event.detail = DND.DROP_NONE;
                    } else {
                        event.detail = DND.DROP_MOVE;
                    }
                } else {
                    validDragOver = false;
                    event.detail = DND.DROP_NONE;
                }
            }

            // No line is drawn for an empty list or when feedback is turned off.
            private boolean isFeedbackEnabled() {
                if (!showFeedback || items.get().size() == 0) {
                    return false;
                }
                return true;
            }

            @Override
            public void dragLeave(DropTargetEvent event) {
                updateFeedbackIndex(-1);
                droppedInside = false;
            }

            @Override
            public void drop(DropTargetEvent event) {
                // The flag is cleared so a later drop needs a fresh accepted dragOver.
                if (validDragOver) {
                    validDragOver = false;

                    Point pLocation = container.get().toDisplay(new Point(0, 0));
                    Point pSize = container.get().toDisplay(container.get().getSize());
                    // Strict comparisons, so a drop exactly on the border does not count as
                    // inside.
                    if (
                        pLocation.x < event.x
                            && pLocation.y < event.y
                            && pSize.x > event.x
                            && pSize.y > event.y
                    ) {
                        droppedInside = true;
                    }
                }
            }

            // Redraws only on a change, so moving within one slot repaints nothing.
            private void updateFeedbackIndex(int index) {
                if (feedbackPainter.getIndex() != index) {
                    feedbackPainter.setIndex(index);
                    container.get().redraw();
                }
            }

        });
    }

    /**
     * By default only objects already in the list (equals via indexOf) are accepted.
     */
    protected boolean isValidObject(Object data) {
        if (items.get().indexOf(data) != -1) {
            return true;
        }
        return false;
    }

    public void addDND(Composite composite, int index) {
        addDragSourceRecursively(composite, index, new DragSourceAdapter() {

            @Override
            public void dragStart(DragSourceEvent event) {
                // Each drag started here resets the mode, so setAdditionMode lasts only until the
                // next such drag.
                dropMode = DropMode.TRANSPOSITION;
                dragSourceIndex = index;
                DNDTransferData.getInstance().setData(items.get().get(index));
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
                    event.data = "fake";
                }
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
                // dropIndex is whatever the last dragOver left.
                if (event.detail != DND.DROP_NONE) {
                    T value = items.get().get(dragSourceIndex);
                    onDragFinished(value, dragSourceIndex, dropIndex);
                }
                // The drag is over, so a later drag from elsewhere is not taken for it.
                DNDTransferData.getInstance().setData(null);
            }

        });
    }

    protected abstract void onDragFinished(T item, int oldIndex, int newIndex);

    /**
     * Every descendant gets its own source with the same listener and index, so a drag started
     * anywhere over the item behaves the same.
     */
    private static void addDragSourceRecursively(Control control, int index, DragSourceListener listener) {
        DragSource source = new DragSource(control, DND.DROP_MOVE);
        source.setTransfer(
            new Transfer[] {
                TextTransfer.getInstance()
            }
        );

        source.addDragListener(listener);
        if (control instanceof Composite) {
            for (Control c : ((Composite)control).getChildren()) {
                addDragSourceRecursively(c, index, listener);
            }
        }
    }

    /**
     * The constructor does not add the painter as a paint listener, so it draws only once the
     * caller adds it to the container.
     */
    public FeedbackPainter<T> getFeedbackListener() {
        return feedbackPainter;
    }

    public boolean isDroppedInside() {
        return droppedInside;
    }

    public void setDroppedInside(boolean droppedInside) {
        this.droppedInside = droppedInside;
    }

    public int getDNDToIndex() {
        return dropIndex;
    }

    public void setAdditionMode() {
        this.dropMode = DropMode.ADDITION;
    }

    public void setShowFeedback(boolean showFeedback) {
        this.showFeedback = showFeedback;
    }

}
