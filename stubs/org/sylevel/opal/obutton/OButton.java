/*
 * Replacement for the Opal library's OButton, which no package registry here serves: a button that
 * a ButtonRenderer paints in the state it is in (normal, mouse over, pressed, selected, disabled).
 * A click fires SWT.Selection; with SWT.TOGGLE it also flips the selection.
 */
package org.sylevel.opal.obutton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class OButton extends Canvas {
    /**
     * SWT.LEFT, SWT.CENTER or SWT.RIGHT, from the style.
     */
    int alignment;
    private final boolean toggle;
    private ButtonRenderer buttonRenderer;
    private String text;
    private Image image;
    private boolean selection;
    private boolean hover;
    private boolean pressed;

    public OButton(Composite parent, int style) {
        super(parent, SWT.DOUBLE_BUFFERED);
        int align = style & (SWT.LEFT | SWT.RIGHT | SWT.CENTER);
        alignment = align == 0 ? SWT.CENTER : align;
        toggle = (style & SWT.TOGGLE) != 0;
        addListener(SWT.Paint, e -> {
            if (buttonRenderer == null) {
                return;
            }
            if (!isEnabled()) {
                buttonRenderer.drawButtonWhenDisabled(e.gc, this);
            } else if (pressed) {
                buttonRenderer.drawButtonWhenClicked(e.gc, this);
            } else if (selection) {
                buttonRenderer.drawButtonWhenSelected(e.gc, this);
            } else if (hover) {
                buttonRenderer.drawButtonWhenMouseHover(e.gc, this);
            } else {
                buttonRenderer.drawButton(e.gc, this);
            }
        });
        addListener(SWT.MouseEnter, e -> setState(true, pressed));
        addListener(SWT.MouseExit, e -> setState(false, false));
        addListener(SWT.MouseDown, e -> setState(hover, e.button == 1));
        addListener(SWT.MouseUp, e -> {
            boolean click = pressed && getClientArea().contains(e.x, e.y);
            setState(hover, false);
            if (click) {
                if (toggle) {
                    selection = !selection;
                }
                notifyListeners(SWT.Selection, new Event());
            }
        });
        addListener(SWT.Dispose, e -> {
            if (buttonRenderer != null) {
                buttonRenderer.dispose();
            }
        });
    }

    private void setState(boolean hover, boolean pressed) {
        this.hover = hover;
        this.pressed = pressed;
        redraw();
    }

    public void setButtonRenderer(ButtonRenderer buttonRenderer) {
        this.buttonRenderer = buttonRenderer;
        redraw();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        redraw();
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
        redraw();
    }

    public boolean getSelection() {
        return selection;
    }

    public int getWidth() {
        return getSize().x;
    }

    public int getHeight() {
        return getSize().y;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        redraw();
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        return buttonRenderer == null ? super.computeSize(wHint, hHint, changed)
                : buttonRenderer.computeSize(this, wHint, hHint, changed);
    }
}
