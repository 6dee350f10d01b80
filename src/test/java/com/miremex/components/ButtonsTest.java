/*
 * Checks button widgets by passing events to them through send on the host's shell and asserting
 * what follows. It covers the decorated button's action, enable predicate, Insert shortcut and
 * hover image swap, and click counting in CButton and WizardButton. It also checks that a
 * WizardButton's image is released with its parent, and compares the colour WhiteButtonRenderer
 * paints in each state, read back as one pixel, with system colours.
 */
package com.miremex.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.components.button.ButtonDecorator;
import com.miremex.components.button.CButton;
import com.miremex.components.button.CButtonTypeEnum;
import com.miremex.components.button.WhiteButtonRenderer;
import com.miremex.components.button.WizardButton;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.sylevel.opal.obutton.OButton;

class ButtonsTest extends HostTest {
    @Test
    void decoratedButtonRunsItsActionWhenEnabledAndSwapsImageOnHover() {
        AtomicInteger runs = new AtomicInteger();
        AtomicBoolean enabled = new AtomicBoolean(false);
        Text shortcuts = new Text(shell, SWT.NONE);
        Button button = ButtonDecorator.create().setImage(ImageConstants.ADD).setImageOver(ImageConstants.ADD_OVER)
                .setToolTip("Add").setAction(runs::incrementAndGet).setEnableStatePredicate(enabled::get)
                .setWinShortcuts(SWT.INSERT).setMacShortcuts(SWT.INSERT).setShortcutControl(shortcuts).build(shell);
        assertEquals("Add", button.getToolTipText());
        // This selection arrives while the predicate answers false, so it must not run the action.
        // The final count of 2 comes from the enabled selection plus the Insert key.
        send(button, SWT.Selection);
        enabled.set(true);
        send(button, SWT.Selection);
        Event insert = new Event();
        insert.keyCode = SWT.INSERT;
        // Insert on the shortcut control counts as a run on either platform, since both the
        // Windows and the Mac shortcuts name SWT.INSERT.
        send(shortcuts, SWT.KeyDown, insert);
        assertEquals(2, runs.get());
        send(button, SWT.MouseEnter);
        assertSame(ImageConstants.ADD_OVER, button.getImage());
        send(button, SWT.MouseExit);
        assertSame(ImageConstants.ADD, button.getImage());
    }

    @Test
    void imageButtonsNotifyOnClick() {
        CButton cButton = new CButton(shell, CButtonTypeEnum.paste, "Paste");
        AtomicInteger clicks = new AtomicInteger();
        cButton.addCButtonSelectionListener(clicks::incrementAndGet);
        cButton.setSize(cButton.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        Event inside = new Event();
        inside.button = 1;
        inside.x = 10;
        inside.y = 10;
        // The MouseDown carries no coordinates; only the release at (10, 10) with button 1
        // completes a click, and the pair must count once.
        send(cButton, SWT.MouseDown);
        send(cButton, SWT.MouseUp, inside);
        assertEquals(1, clicks.get());
        assertTrue(cButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x > 16 + 2 * 4);

        WizardButton wizard = new WizardButton(shell, "Title", "Description", "one\ntwo", "example_wizard");
        wizard.setSize(200, 100);
        wizard.addCButtonSelectionListener(clicks::incrementAndGet);
        // The counter is shared with cButton, so the final 2 means the release inside counted and
        // the release at x = -5, left of the 200 by 100 bounds, did not; no MouseDown precedes
        // these releases.
        send(wizard, SWT.MouseUp, inside);
        Event outside = new Event();
        outside.x = -5;
        send(wizard, SWT.MouseUp, outside);
        assertEquals(2, clicks.get());

        Composite holder = new Composite(shell, SWT.NONE);
        // A WizardButton disposed on its own stays a past child of holder. The MouseEnter on
        // holder must not throw because of it.
        new WizardButton(holder, "Gone", "Disposed alone", null, "example_wizard").dispose();
        send(holder, SWT.MouseEnter);
        WizardButton card = new WizardButton(holder, "Title", "Description", "one\ntwo", "example_wizard");
        // Takes the image of the third child of getCasesLabels. The assertion below requires that
        // disposing the holder disposes this image too.
        Image marker = ((Label) card.getCasesLabels().getChildren()[2]).getImage();
        holder.dispose();
        assertTrue(marker.isDisposed());
    }

    @Test
    void whiteButtonShowsItsStatesAndFiresOnClick() {
        // With no layout, the shell leaves the 120 by 40 size set below as it is when it opens, so
        // the sampled pixel lands on the button's face.
        shell.setLayout(null);
        OButton button = new OButton(shell, SWT.NONE);
        button.setText("Go");
        button.setButtonRenderer(new WhiteButtonRenderer());
        button.setSize(120, 40);
        shell.open();
        AtomicInteger clicks = new AtomicInteger();
        button.addListener(SWT.Selection, e -> clicks.incrementAndGet());
        // The expected colours run white at rest, light shadow on hover, normal shadow while
        // pressed, and light shadow again once disabled.
        assertEquals(color(SWT.COLOR_WHITE), pixel(button));
        send(button, SWT.MouseEnter);
        assertEquals(color(SWT.COLOR_WIDGET_LIGHT_SHADOW), pixel(button));
        Event press = new Event();
        press.button = 1;
        send(button, SWT.MouseDown, press);
        assertEquals(color(SWT.COLOR_WIDGET_NORMAL_SHADOW), pixel(button));
        Event release = new Event();
        release.x = 10;
        release.y = 10;
        send(button, SWT.MouseUp, release);
        assertEquals(1, clicks.get());
        send(button, SWT.MouseExit);
        button.setEnabled(false);
        assertEquals(color(SWT.COLOR_WIDGET_LIGHT_SHADOW), pixel(button));
        button.setImage(ImageConstants.ADD);
        button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Counts Dispose listeners after one computeSize with an image set. A second call must
        // leave the count unchanged, so sizing does not add a listener each time.
        int disposeListeners = button.getListeners(SWT.Dispose).length;
        button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        assertEquals(disposeListeners, button.getListeners(SWT.Dispose).length);
    }

    /**
     * System colours belong to the display, so their RGB can be read here without disposing
     * anything.
     */
    private static RGB color(int systemColor) {
        return display.getSystemColor(systemColor).getRGB();
    }

    /**
     * A pixel of the painted control beside its text.
     */
    private static RGB pixel(Control control) {
        return rgb(capture(control), 8, 8);
    }
}
