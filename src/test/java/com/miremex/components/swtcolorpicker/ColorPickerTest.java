/*
 * Covers the color picker combo: palette swatches, the first two popup rows, the advanced Colors
 * dialog with its preference cache, and the Textures dialog. Each test reads the heard list by
 * index, so the number of events each step fires is part of what is checked. The open helper
 * presses the combo's second child and returns the popup from openPopup. The highlighted helper
 * reads the private picker and hoveredComposite fields by reflection.
 */
package com.miremex.components.swtcolorpicker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.components.HostTest;
import com.miremex.components.factory.WidgetFactory;
import com.miremex.components.swtmaterialpicker.MaterialItemComposite;
import com.miremex.components.swtmaterialpicker.SWTMaterialPicker;
import com.miremex.example.ComponentsHost;
import com.miremex.internal.util.ColorValues;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class ColorPickerTest extends HostTest {
    /**
     * JUnit's default lifecycle gives each test a fresh instance, so this list starts empty in
     * every test.
     */
    private final List<SWTColorEvent> heard = new ArrayList<>();

    @Test
    void paletteNoFillAndNoColorReachTheComboAndItsListeners() throws Exception {
        WidgetFactory factory = new WidgetFactory();
        SWTColorPickerCombo combo = factory.createColorPicker(shell, SWT.NONE, "Nothing", true);
        combo.addSWTColorPickerListener(heard::add);
        shell.open();

        send(swatch(open(combo), "dodgerBlue"), SWT.MouseDown);
        SWTColorEvent blue = heard.get(0);
        // Swatch colors are ARGB with alpha 0xFF, hence the alpha of 255.
        assertEquals(Integer.valueOf(0xFF1E90FF), blue.colorData.color);
        assertEquals("dodgerBlue", blue.colorData.colorRepresentation);
        assertEquals(255, blue.colorData.alpha);
        assertSame(combo, blue.widget);
        // The combo's first child is sampled at (4, 4) to read the painted preview color.
        ImageData preview = capture(combo.getChildren()[0]);
        assertEquals(new RGB(0x1E, 0x90, 0xFF), rgb(preview, 4, 4));

        List<SWTColorEvent> late = new ArrayList<>();
        combo.addSWTColorPickerListener(late::add);
        Shell popup = open(combo);
        // Reopening the popup highlights the swatch chosen last time.
        assertSame(swatch(popup, "dodgerBlue"), highlighted(combo));
        send(swatch(popup, "red"), SWT.MouseDown);
        assertEquals(Integer.valueOf(0xFFFF0000), heard.get(1).colorData.color);
        assertEquals("red", heard.get(1).colorData.colorRepresentation);
        // A listener added later hears only the picks made after it was added: one event for red.
        assertEquals(1, late.size());

        // In this combo, row 0 reports a null color and row 1 reports the NO_COLOR value, which is
        // compared by identity.
        send(rows(open(combo)).get(0), SWT.MouseDown);
        assertNull(heard.get(2).colorData.color);
        send(rows(open(combo)).get(1), SWT.MouseDown);
        assertSame(ColorValues.NO_COLOR, heard.get(3).colorData.color);
        send(swatch(open(combo), "red"), SWT.MouseDown);
        assertEquals(Integer.valueOf(0xFFFF0000), heard.get(4).colorData.color);

        combo.setCurrentPickerColor(0xFFFF0000);
        // In multiple-selection mode, the preview at (4, 4) is white even though red is current;
        // picking a color paints it and leaves the mode.
        combo.setMultipleColorSelection(true);
        assertEquals(new RGB(255, 255, 255), rgb(capture(combo.getChildren()[0]), 4, 4));
        send(swatch(open(combo), "red"), SWT.MouseDown);
        assertEquals(new RGB(255, 0, 0), rgb(capture(combo.getChildren()[0]), 4, 4));
        assertFalse(combo.isMultipleColorSelection());
        factory.dispose();
    }

    @Test
    void advancedDialogPicksAndItsColorsAreRememberedAcrossRestarts() throws Exception {
        // The preference node is cleared and the saved prefs file deleted, so the color cache
        // starts empty whatever earlier runs left.
        IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.miremex.components");
        preferences.clear();
        File saved = new File(
                "target/host/instance/.metadata/.plugins/org.eclipse.core.runtime/.settings/com.miremex.components.prefs");
        saved.delete();
        SWTColorPickerCombo combo = new SWTColorPickerCombo(shell, SWT.NONE, false);
        combo.addSWTColorPickerListener(heard::add);
        shell.open();

        // In a combo built with false, row 1 opens the Colors dialog; the body runs while that
        // dialog is open.
        whileOpen("Colors", () -> send(rows(open(combo)).get(1), SWT.MouseDown), dialog -> {
            send(swatch(dialog, "gold"), SWT.MouseDown);
            send(button(dialog, "OK"), SWT.Selection);
        });
        // Each dialog pick yields two events, one flagged advancedPickerSelectedEvent and then one
        // with the color, so picks land at indexes 1, 3 and 5.
        assertTrue(heard.get(0).advancedPickerSelectedEvent);
        assertEquals(Integer.valueOf(0xFFFFD700), heard.get(1).colorData.color);
        assertEquals("gold", heard.get(1).colorData.colorRepresentation);

        whileOpen("Colors", () -> send(rows(open(combo)).get(1), SWT.MouseDown), dialog -> {
            List<Spinner> spinners = findAll(dialog, Spinner.class);
            // The spinners are red, green, blue and alpha: 10, 20, 30 and 128 give 0x0A, 0x14,
            // 0x1E and 0x80, shown as #800A141E with alpha first.
            int[] values = { 10, 20, 30, 128 };
            for (int i = 0; i < values.length; i++) {
                spinners.get(i).setSelection(values[i]);
                send(spinners.get(i), SWT.Selection);
            }
            assertEquals("#800A141E", findAll(dialog, Text.class).get(0).getText());
            send(button(dialog, "OK"), SWT.Selection);
        });
        assertEquals(Integer.valueOf(0x800A141E), heard.get(3).colorData.color);
        // Picked colors are cached in order under "Cached Color 0", "Cached Color 1" and so on.
        assertEquals(0xFFFFD700, preferences.getInt("Cached Color 0", -1));
        assertEquals(0x800A141E, preferences.getInt("Cached Color 1", -1));

        combo.setCurrentPickerColor(ColorValues.NO_COLOR);
        whileOpen("Colors", () -> send(rows(open(combo)).get(1), SWT.MouseDown), dialog -> {
            send(swatch(dialog, "white"), SWT.MouseDown);
            send(button(dialog, "OK"), SWT.Selection);
        });
        assertEquals(Integer.valueOf(0xFFFFFFFF), heard.get(5).colorData.color);

        // Stopping the host writes the preferences file. White, 0xFFFFFFFF, is stored as the
        // signed int -1, so "-1" here is a real color.
        ComponentsHost.stop();
        Properties savedValues = new Properties();
        try (FileInputStream in = new FileInputStream(saved)) {
            savedValues.load(in);
        }
        assertEquals("-1", savedValues.getProperty("Cached Color 2"));
        ComponentsHost.start();
        SWTColorPickerCombo again = new SWTColorPickerCombo(shell, SWT.NONE, false);
        Shell popup = open(again);
        // After the restart, the popup's plain Composite that has a layout holds three children,
        // one for each cached color.
        Composite chosen = (Composite) Arrays.stream(popup.getChildren())
                .filter(c -> c.getClass() == Composite.class && ((Composite) c).getLayout() != null).findFirst().get();
        assertEquals(3, chosen.getChildren().length);
    }

    @Test
    void texturesDialogPicksAMaterialForTheCombo() throws Exception {
        SWTColorPickerCombo combo = new SWTColorPickerCombo(shell, SWT.NONE, true);
        combo.addSWTColorPickerListener(heard::add);
        shell.open();
        // In a combo built with true, row 2 opens the Textures dialog.
        whileOpen("Textures", () -> send(rows(open(combo)).get(2), SWT.MouseDown), dialog -> {
            MaterialItemComposite snow = findAll(dialog, MaterialItemComposite.class).stream()
                    .filter(m -> m.getMaterial() == MaterialEnum.snow).findFirst().get();
            send(snow, SWT.MouseDown);
            send(button(dialog, "OK"), SWT.Selection);
        });
        // The material arrives in the second event heard.
        assertSame(MaterialEnum.snow, heard.get(1).material);
        Field material = SWTColorPickerCombo.class.getDeclaredField("currentMaterial");
        material.setAccessible(true);
        assertSame(MaterialEnum.snow, material.get(combo));
        // A picker opened directly with snow preselected reports snow when OK is pressed without
        // another choice.
        SWTMaterialPicker picker = new SWTMaterialPicker(shell, MaterialEnum.snow);
        picker.setParentWidget(combo);
        picker.addSWTColorPickerListener(heard::add);
        whileOpen("Textures", () -> picker.open(), dialog -> send(button(dialog, "OK"), SWT.Selection));
        assertSame(MaterialEnum.snow, heard.get(2).material);
    }

    /**
     * Opens the combo's popup with its arrow and returns it.
     */
    private static Shell open(SWTColorPickerCombo combo) {
        // The combo's second child is the arrow that opens the popup.
        send(combo.getChildren()[1], SWT.Selection);
        return openPopup();
    }

    /**
     * The row or swatch that the combo's open popup highlights.
     */
    private static Object highlighted(SWTColorPickerCombo combo) throws Exception {
        // Two reflective reads: the combo's picker field, then that picker's hoveredComposite.
        Field picker = SWTColorPickerCombo.class.getDeclaredField("picker");
        picker.setAccessible(true);
        Field hovered = SWTColorPicker.class.getDeclaredField("hoveredComposite");
        hovered.setAccessible(true);
        return hovered.get(picker.get(combo));
    }
}
