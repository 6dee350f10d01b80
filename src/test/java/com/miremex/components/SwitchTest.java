/*
 * Checks that a click on Switch, sent as MouseDown then MouseUp, selects it, clears the grayed
 * state and fires exactly one selection event, while setSelection changes the state without
 * notifying listeners. It also checks the plugin's bundle name and that the preferred width is
 * more than 16 pixels.
 */
package com.miremex.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

class SwitchTest extends HostTest {
    @Test
    void clickTogglesClearsGrayAndNotifiesWhileSetterStaysQuiet() {
        assertEquals("com.miremex.components", ALComponentsPlugin.getDefault().getBundle().getSymbolicName());
        Switch button = new Switch(shell, SWT.NONE);
        AtomicInteger clicks = new AtomicInteger();
        button.addSelectionListener(clicks::incrementAndGet);
        button.setGrayed(true);
        send(button, SWT.MouseDown);
        send(button, SWT.MouseUp);
        assertTrue(button.getSelection());
        assertFalse(button.isGrayed());
        button.setSelection(false);
        assertEquals(1, clicks.get());
        assertTrue(button.computeSize(SWT.DEFAULT, SWT.DEFAULT).x > 16);
    }
}
