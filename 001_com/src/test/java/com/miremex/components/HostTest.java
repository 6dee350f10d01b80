package com.miremex.components;

import com.miremex.example.ComponentsHost;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.layout.FillLayout;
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

    protected static Event send(Widget widget, int type, Event event) {
        widget.notifyListeners(type, event);
        return event;
    }

    protected static Event send(Widget widget, int type) {
        return send(widget, type, new Event());
    }
}
