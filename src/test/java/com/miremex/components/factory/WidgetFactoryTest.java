/*
 * Checks what WidgetFactory creates: texts that select all on Ctrl+A, labels with a colon added,
 * one control class for each DecoratedControlType, a StyledText whose background changes when
 * ComponentUtils.setEnabled disables it, and a CCombo that keeps a fixed width while empty. A new
 * factory is made before each test and disposed after it, so nothing the factory allocates carries
 * over to the next test.
 */
package com.miremex.components.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.components.ComponentUtils;
import com.miremex.components.HostTest;
import com.miremex.components.Switch;
import com.miremex.components.combo.ALCombo;
import com.miremex.internal.components.resources.ComponentsMessages;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WidgetFactoryTest extends HostTest {
    private WidgetFactory factory;

    @BeforeEach
    void createFactory() {
        factory = new WidgetFactory();
    }

    @AfterEach
    void disposeFactory() {
        factory.dispose();
    }

    @Test
    void createdTextsSelectAllAndDecorationsWrapTheRequestedControl() {
        Text text = factory.createText(shell, "select me", SWT.SINGLE);
        Event ctrlA = new Event();
        ctrlA.stateMask = SWT.CTRL;
        ctrlA.keyCode = 'a';
        // Ctrl+A arrives as a KeyDown with CTRL in the state mask and 'a' as the key code, and it
        // must select all nine characters.
        send(text, SWT.KeyDown, ctrlA);
        assertEquals("select me".length(), text.getSelectionCount());
        // With the flag true, the label text gets a colon appended.
        assertEquals("Name:", factory.createLabel(shell, "Name", true).getText());

        Map<DecoratedControlType, Class<?>> expected = Map.of(DecoratedControlType.TEXT, Text.class,
                DecoratedControlType.COMBO, ALCombo.class, DecoratedControlType.LABEL, Label.class,
                DecoratedControlType.CHECK_BOX, Button.class, DecoratedControlType.SWITCHER, Switch.class,
                DecoratedControlType.SPINNER, Spinner.class);
        FormData data = new FormData();
        // Every enum value needs an entry in expected, and each created control must carry the
        // very FormData that was passed in.
        for (DecoratedControlType type : DecoratedControlType.values()) {
            Control control = factory.createControlDecoration(shell, data, type).getControl();
            assertEquals(expected.get(type), control.getClass());
            assertEquals(data, control.getLayoutData());
        }
    }

    @Test
    void styledTextGreysOutThroughItsEnablementDelegate() {
        Composite parent = factory.createComposite(shell);
        StyledText text = factory.createStyledText(parent, "code", SWT.NONE);
        Color background = text.getBackground();
        ComponentUtils.setEnabled(parent, false);
        assertFalse(text.getEnabled());
        // When disabled, the background is system colour 19; when enabled again it returns to the
        // colour it had before.
        assertEquals(display.getSystemColor(19), text.getBackground());
        ComponentUtils.setEnabled(parent, true);
        assertTrue(text.getEnabled());
        assertEquals(background, text.getBackground());
    }

    @Test
    void cComboKeepsAWidthWhileEmptyAndDimsTheMultipleValuesText() {
        shell.setLayout(new FormLayout());
        ALCombo combo = factory.createCCombo(shell);
        FormData data = new FormData();
        combo.setLayoutData(data);
        // While the combo is empty its FormData width is 130; adding an item sets it back to
        // SWT.DEFAULT, and removeAll sets 130 again.
        assertEquals(130, data.width);
        combo.add(ComponentsMessages.multiple_values);
        assertEquals(SWT.DEFAULT, data.width);
        combo.select(0);
        // With the multiple-values entry selected, losing focus shows it in system colour 34, and
        // gaining focus turns it black again.
        send(combo, SWT.FocusOut);
        assertEquals(display.getSystemColor(34), combo.getForeground());
        send(combo, SWT.FocusIn);
        assertEquals(display.getSystemColor(SWT.COLOR_BLACK), combo.getForeground());
        combo.removeAll();
        assertEquals(130, data.width);
    }
}
