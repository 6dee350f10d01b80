package com.miremex.components;

import com.miremex.components.swtcolorpicker.ColorItemComposite;
import com.miremex.example.ComponentsHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * Runs each test in the host of the example, in a fresh shell on the UI thread.
 */
public abstract class HostTest {
    protected static Display display;
    protected Shell shell;

    @BeforeAll
    static void startHost() throws Exception {
        ComponentsHost.start();
        display = Display.getDefault();
    }

    @BeforeEach
    void openShell() {
        shell = new Shell(display);
        shell.setLayout(new FillLayout());
        shell.setSize(400, 300);
    }

    @AfterEach
    void closeShell() {
        flush();
        for (Shell open : display.getShells()) {
            open.dispose();
        }
        flush();
    }

    /**
     * Handles the pending events.
     */
    protected static void flush() {
        while (display.readAndDispatch()) {
            // next event
        }
    }

    /**
     * Runs the event loop until the condition holds, for at most five seconds.
     */
    protected static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * Runs the event loop for 300 ms.
     */
    protected static void pause() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            flush();
        }
    }

    /**
     * What the control shows, once it has been painted.
     */
    protected static ImageData capture(Control control) {
        control.redraw();
        control.update();
        pause();
        Image image = new Image(display, control.getSize().x, control.getSize().y);
        GC gc = new GC(control);
        gc.copyArea(image, 0, 0);
        gc.dispose();
        ImageData data = image.getImageData();
        image.dispose();
        return data;
    }

    /**
     * The controls of a type under root, depth first.
     */
    protected static <T extends Control> List<T> findAll(Composite root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Control child : root.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Composite) {
                found.addAll(findAll((Composite) child, type));
            }
        }
        return found;
    }

    /**
     * The drop-down popup that is open.
     */
    protected static Shell openPopup() {
        return Arrays.stream(display.getShells()).filter(s -> s.isVisible() && (s.getStyle() & SWT.ON_TOP) != 0)
                .findFirst().get();
    }

    /**
     * Runs driver on the dialog titled title once opener has opened it, inside its event loop.
     */
    protected static void whileOpen(String title, Runnable opener, Consumer<Shell> driver) {
        display.timerExec(200, () -> driver.accept(Arrays.stream(display.getShells())
                .filter(s -> title.equals(s.getText())).findFirst().get()));
        opener.run();
    }

    /**
     * The text rows of a colour picker popup: no fill, no colour where shown, other colours,
     * textures where shown.
     */
    protected static List<Control> rows(Shell popup) {
        List<Control> rows = new ArrayList<>();
        for (Control child : popup.getChildren()) {
            if (child.getClass() == Composite.class && ((Composite) child).getLayout() == null) {
                rows.add(child);
            }
        }
        return rows;
    }

    protected static ColorItemComposite swatch(Composite root, String name) {
        return findAll(root, ColorItemComposite.class).stream().filter(c -> name.equals(c.getToolTipText()))
                .findFirst().get();
    }

    protected static Button button(Composite root, String text) {
        return findAll(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
    }

    protected static RGB rgb(ImageData data, int x, int y) {
        return data.palette.getRGB(data.getPixel(x, y));
    }

    protected static Event send(Widget widget, int type, Event event) {
        widget.notifyListeners(type, event);
        return event;
    }

    protected static Event send(Widget widget, int type) {
        return send(widget, type, new Event());
    }
}
