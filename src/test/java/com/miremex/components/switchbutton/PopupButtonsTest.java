/*
 * Exercises three popup buttons on the shared host shell by firing synthetic SWT events and menu
 * selections, then checking listener calls, images and text. A two-state StatePopupButton toggles
 * on a click. A three-state one offers the other states in a menu. FilePathExtraButton rewrites a
 * Text between absolute and relative paths, and ResourcePathExtraButton builds its entries from
 * the caller's functions. Every menu check goes through the menu helper, which reaches the private
 * showPopup method and popupMenu field by reflection, so renaming either member breaks those
 * tests.
 */
package com.miremex.components.switchbutton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.components.HostTest;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PopupButtonsTest extends HostTest {
    @Test
    void twoStatesToggleOnClickAndHoverShowsTheOverImage() {
        // With only two states, a mouse-up switches straight to the other state and reports the
        // old and new state to the listener, with no menu in between.
        StatePopupButton button = new StatePopupButton(shell, PopupButtonState.STATIC_VALUE_EDITOR,
                PopupButtonState.STATIC_CODE_EDITOR);
        List<PopupButtonState> changes = new ArrayList<>();
        button.addSelectionListener((from, to) -> {
            changes.add(from);
            changes.add(to);
        });
        send(button, SWT.MouseUp);
        assertEquals(List.of(PopupButtonState.STATIC_VALUE_EDITOR, PopupButtonState.STATIC_CODE_EDITOR), changes);
        assertSame(PopupButtonState.STATIC_CODE_EDITOR, button.getActiveState());

        // A second button is hovered and then disposed before the first button's images are read,
        // so its leftover hover state must not leak into the first button.
        StatePopupButton gone = new StatePopupButton(shell, PopupButtonState.STATIC_VALUE_EDITOR,
                PopupButtonState.STATIC_CODE_EDITOR);
        send(gone, SWT.MouseEnter);
        gone.dispose();
        // MouseExit puts the button back in its normal state, so the three captured images differ
        // only by hover and press.
        send(button, SWT.MouseExit);
        org.eclipse.swt.graphics.Image normal = button.getImage();
        send(button, SWT.MouseEnter);
        org.eclipse.swt.graphics.Image over = button.getImage();
        send(button, SWT.MouseDown);
        org.eclipse.swt.graphics.Image pressed = button.getImage();
        assertNotSame(normal, over);
        assertNotSame(over, pressed);
        assertNotSame(normal, pressed);
        // The popup is checked through waitFor rather than by reading isPopupShowed once right
        // after the mouse-down.
        assertTrue(waitFor(button::isPopupShowed));
    }

    @Test
    void moreStatesOfferTheOthersInAMenu() throws Exception {
        // The third state's predicate always returns false, and with three states the alternatives
        // are offered in a menu rather than toggled.
        StatePopupButton button = new StatePopupButton(shell, PopupButtonState.STATIC_VALUE_EDITOR,
                PopupButtonState.STATIC_CODE_EDITOR, new PopupButtonState("SwitchToDynamicCodeEditor", "Hidden",
                        active -> false, null));
        List<PopupButtonState> chosen = new ArrayList<>();
        button.addSelectionListener((from, to) -> chosen.add(to));
        MenuItem[] items = menu(button);
        // For three states the menu has two items: the first is disabled, and selecting the second
        // reports STATIC_CODE_EDITOR as the new state.
        assertEquals(2, items.length);
        assertFalse(items[0].getEnabled());
        assertTrue(items[1].getEnabled());
        send(items[1], SWT.Selection);
        assertEquals(List.of(PopupButtonState.STATIC_CODE_EDITOR), chosen);
    }

    @Test
    void filePathIsTurnedAbsoluteAndBackToRelative(@TempDir Path base) throws Exception {
        // A real file is created under the base directory, so the relative text names an existing
        // path.
        Files.createDirectories(base.resolve("sub"));
        Files.createFile(base.resolve("sub/file.txt"));
        Text text = new Text(shell, SWT.NONE);
        text.setText("sub/file.txt");
        FilePathExtraButton button = new FilePathExtraButton(shell, text, text::setText, base.toString(), false);
        MenuItem[] items = menu(button);
        // While the text is relative, only the first item is enabled.
        assertTrue(items[0].getEnabled());
        assertFalse(items[1].getEnabled());
        send(items[0], SWT.Selection);
        // The expected text uses toRealPath, so any symbolic links in the temporary directory's
        // path are resolved as well.
        assertEquals(base.toRealPath().resolve("sub/file.txt").toString(), text.getText());
        // The menu is built again, so its items reflect the text that is now absolute.
        items = menu(button);
        assertTrue(items[1].getEnabled());
        send(items[1], SWT.Selection);
        // Converting back yields a path joined with the platform separator, not with the slash
        // that was typed.
        assertEquals("sub" + File.separator + "file.txt", text.getText());
    }

    @Test
    void resourcePathEntriesFollowTheCallersFunctions() throws Exception {
        List<ResourcePathExtraButton.ExtraButton> done = new ArrayList<>();
        // The action records the choice and then throws; the selection below still returns
        // normally and the choice is kept.
        ResourcePathExtraButton button = new ResourcePathExtraButton(shell, choice -> {
            done.add(choice);
            throw new IllegalStateException("logged, not thrown");
        }, choice -> choice == ResourcePathExtraButton.ExtraButton.USE_RELATIVE_PATH, null);
        MenuItem[] items = menu(button);
        assertEquals(1, items.length);
        send(items[0], SWT.Selection);
        assertEquals(List.of(ResourcePathExtraButton.ExtraButton.USE_RELATIVE_PATH), done);
    }

    /**
     * Opens the button's popup and returns its items.
     */
    private static MenuItem[] menu(PopupButton button) throws Exception {
        // Any popup left open by an earlier call is hidden first, so a fresh menu is built.
        button.hidePopup();
        // showPopup is called reflectively, so its name and empty parameter list must stay as they
        // are.
        PopupButton.class.getDeclaredMethod("showPopup").invoke(button);
        Field field = PopupButton.class.getDeclaredField("popupMenu");
        field.setAccessible(true);
        // popupMenu is read only after showPopup has filled it.
        return ((Menu) field.get(button)).getItems();
    }
}
