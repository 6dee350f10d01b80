/*
 * Paints a list item that previews a point marker or line style, chosen by comparing the item's
 * text against the human-readable names of the marker and line-style enums. The instance paint
 * listener first picks selection, hover or plain colors from the inherited selectedItem and
 * cursorOnItem flags, then draws the preview. The static paintStyleItem draws the same previews
 * for any composite without those state colors. Both share three private marker helpers that draw
 * a short bar on each side of a centered shape. Text that matches no known name gets only its
 * colors and background, with no glyph.
 */
package com.miremex.components.swtlinetuner;

import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.PointStyleEnum;
import com.miremex.objectmodel.elements.graphical.shapes.lines.EnumLineStyle;
import com.miremex.util.ui.HumanReadableEnums;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Line style combo item
 */
public class StyleListItem extends AbstractListItem {

    /**
     * Reads selectedItem, cursorOnItem and item from the superclass when each paint event arrives,
     * so state changes show on the next repaint.
     */
    private PaintListener paintListener = new PaintListener() {

        public void paintControl(PaintEvent event) {
            Point point = ((Composite) event.widget).getSize();
            // Triangle vertices as x,y pairs: bottom-left, apex and bottom-right of a 10 by 10
            // triangle centered in the widget. For a 40 by 20 widget this gives (15,15), (20,5)
            // and (25,15).
            int[] p = {
                    point.x / 2 - 5, point.y / 2 + 5,
                    point.x / 2, point.y / 2 - 5,
                    point.x / 2 + 5, point.y / 2 + 5
            };
            // Selection takes priority over hover. The widget's own background is set here, not
            // the gc's.
            if (selectedItem) {
                event.gc.setForeground(event.display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
                ((Composite) event.widget).setBackground(event.display.getSystemColor(SWT.COLOR_LIST_SELECTION));
            } else {
                if (cursorOnItem) {
                    event.gc.setForeground(event.display.getSystemColor(SWT.COLOR_BLACK));
                    ((Composite) event.widget).setBackground(event.display.getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));
                    // The hover outline is drawn one pixel short on width and height so its right
                    // and bottom edges stay inside the widget.
                    event.gc.drawRectangle(0, 0, point.x - 1, point.y - 1);
                } else {
                    event.gc.setForeground(event.display.getSystemColor(SWT.COLOR_BLACK));
                    ((Composite) event.widget).setBackground(event.display.getSystemColor(SWT.COLOR_WHITE));
                }
            }
            if (item.equals(HumanReadableEnums.getText(PointStyleEnum.CIRCLE))) {
                // Markers are drawn with fill calls, which use the gc background color, so the
                // marker color is set through setBackground rather than the foreground chosen
                // above.
                if (selectedItem)
                    event.gc.setBackground(event.display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
                else
                    event.gc.setBackground(event.display.getSystemColor(SWT.COLOR_BLACK));
                drawCircleMarker(event, point);
            } else if (item.equals(HumanReadableEnums.getText(PointStyleEnum.TRIANGLE))) {
                if (selectedItem)
                    event.gc.setBackground(event.display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
                else
                    event.gc.setBackground(event.display.getSystemColor(SWT.COLOR_BLACK));
                drawTriangleMarker(event, point, p);
            } else if (item.equals(HumanReadableEnums.getText(PointStyleEnum.SQUARE))) {
                if (selectedItem)
                    event.gc.setBackground(event.display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
                else
                    event.gc.setBackground(event.display.getSystemColor(SWT.COLOR_BLACK));
                drawSquareMarker(event, point);
            } else if (item.equals(HumanReadableEnums.getText(PointStyleEnum.NONE))
                        || item.equals(HumanReadableEnums.getText(EnumLineStyle.SOLID))) {
                // NONE and SOLID both preview as a plain two-pixel line across the vertical
                // center, from x=5 to five pixels before the right edge, in the foreground color
                // chosen above.
                event.gc.setLineWidth(2);
                event.gc.drawLine(5, point.y / 2, point.x - 5, point.y / 2);
            } else if (item.equals(HumanReadableEnums.getText(EnumLineStyle.DASHED))) {
                event.gc.setLineStyle(SWT.LINE_DASH);
                event.gc.setLineWidth(2);
                event.gc.drawLine(5, point.y / 2, point.x - 5, point.y / 2);
            } else if (item.equals(HumanReadableEnums.getText(EnumLineStyle.DOTTED))) {
                event.gc.setLineStyle(SWT.LINE_DOT);
                event.gc.setLineWidth(2);
                event.gc.drawLine(5, point.y / 2, point.x - 5, point.y / 2);
            }
            // Puts the line width back to one pixel after any of the two-pixel drawing above.
            event.gc.setLineWidth(1);
        }
    };

    /**
     * Draws only the glyph, in black for markers, with no selection or hover handling. A null item
     * draws nothing and sets the widget background to white.
     */
    public static void paintStyleItem(PaintEvent event, String item) {
        Point point = ((Composite) event.widget).getSize();
        int[] p = {
                point.x / 2 - 5, point.y / 2 + 5,
                point.x / 2, point.y / 2 - 5,
                point.x / 2 + 5, point.y / 2 + 5
        };
        if (item != null) {
            if (item.equals(HumanReadableEnums.getText(PointStyleEnum.NONE))
                    || item.equals(HumanReadableEnums.getText(EnumLineStyle.SOLID))) {
                event.gc.setLineWidth(2);
                event.gc.drawLine(5, point.y / 2, point.x - 5, point.y / 2);
            } else if (item.equals(HumanReadableEnums.getText(EnumLineStyle.DASHED))) {
                event.gc.setLineStyle(SWT.LINE_DASH);
                event.gc.setLineWidth(2);
                event.gc.drawLine(5, point.y / 2, point.x - 5, point.y / 2);
            } else if (item.equals(HumanReadableEnums.getText(EnumLineStyle.DOTTED))) {
                event.gc.setLineStyle(SWT.LINE_DOT);
                event.gc.setLineWidth(2);
                event.gc.drawLine(5, point.y / 2, point.x - 5, point.y / 2);
            } else if (item.equals(HumanReadableEnums.getText(PointStyleEnum.CIRCLE))) {
                event.gc.setBackground(event.display.getSystemColor(SWT.COLOR_BLACK));
                drawCircleMarker(event, point);
            } else if (item.equals(HumanReadableEnums.getText(PointStyleEnum.TRIANGLE))) {
                event.gc.setBackground(event.display.getSystemColor(SWT.COLOR_BLACK));
                drawTriangleMarker(event, point, p);
            } else if (item.equals(HumanReadableEnums.getText(PointStyleEnum.SQUARE))) {
                event.gc.setBackground(event.display.getSystemColor(SWT.COLOR_BLACK));
                drawSquareMarker(event, point);
            }
        } else {
            ((Composite) event.widget).setBackground(event.display.getSystemColor(SWT.COLOR_WHITE));
        }

    }

    /**
     * Shared geometry for all three markers: the left bar starts at x=5 with width x/2-11, the
     * shape is centered, and the right bar starts at x/2+6 and ends at x-5. For width 40: left bar
     * 5 to 13, square 16 to 23, right bar 26 to 34, leaving a 2-pixel gap on each side.
     */
    private static void drawSquareMarker(PaintEvent event, Point point) {
        event.gc.setAntialias(SWT.ON);
        event.gc.fillRectangle(5, point.y / 2 - 1, point.x / 2 - 11, 2);
        event.gc.fillRectangle(point.x / 2 - 4, point.y / 2 - 4, 8, 8);
        event.gc.fillRectangle(point.x / 2 + 6, point.y / 2 - 1, point.x / 2 - 11, 2);
    }

    /**
     * The triangle from p spans x/2-5 to x/2+5, so it reaches one pixel closer to each bar than
     * the 8-pixel square and circle.
     */
    private static void drawTriangleMarker(PaintEvent event, Point point, int[] p) {
        event.gc.setAntialias(SWT.ON);
        event.gc.fillRectangle(5, point.y / 2 - 1, point.x / 2 - 11, 2);
        event.gc.fillPolygon(p);
        event.gc.fillRectangle(point.x / 2 + 6, point.y / 2 - 1, point.x / 2 - 11, 2);
    }

    /**
     * The circle fills the same 8 by 8 box used for the square.
     */
    private static void drawCircleMarker(PaintEvent event, Point point) {
        event.gc.setAntialias(SWT.ON);
        event.gc.fillRectangle(5, point.y / 2 - 1, point.x / 2 - 11, 2);
        event.gc.fillOval(point.x / 2 - 4, point.y / 2 - 4, 8, 8);
        event.gc.fillRectangle(point.x / 2 + 6, point.y / 2 - 1, point.x / 2 - 11, 2);
    }

    /**
     * The paint listener is added once, after the superclass constructor has run.
     */
    public StyleListItem(Composite parent, int style, String item) {
        super(parent, style, item);
        addPaintListener(paintListener);
    }
}
