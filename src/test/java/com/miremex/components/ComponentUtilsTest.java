/*
 * Checks the static helpers of ComponentUtils, ShortcutUtils, StringUtils and SeverityAdapter
 * against real SWT widgets built in the fresh shell that HostTest gives each test. Each test
 * builds widgets, calls one helper and then reads back layout data, widget state, decoration
 * images, scroll origins or clipboard tokens to pin down that helper's contract. Some helpers
 * change the layout data object in place, so the tests keep a reference to that object and assert
 * its fields directly. Key presses and clipboard text are supplied through send and the system
 * clipboard, so no user input is needed.
 */
package com.miremex.components;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miremex.components.util.SeverityAdapter;
import com.miremex.util.Severity;
import com.miremex.util.Status;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class ComponentUtilsTest extends HostTest {
    @Test
    void widthsAreSetToTheWidestPlusMargin() {
        shell.setLayout(new GridLayout());
        Label small = new Label(shell, SWT.NONE);
        small.setText("a");
        small.setLayoutData(new GridData());
        Label wide = new Label(shell, SWT.NONE);
        wide.setText("a much wider label");
        wide.setLayoutData(new GridData());
        // The wide label's own preferred width, measured before the helper runs, is the reference
        // value: both labels must end up at that width plus ADDITIONAL_WIDTH_OF_LABELS, so the
        // small label grows to match the wide one.
        int widest = wide.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        ComponentUtils.setControlsWidthToMax(small, wide);
        assertEquals(widest + ComponentUtils.ADDITIONAL_WIDTH_OF_LABELS, ComponentUtils.getWidth(small));
        assertEquals(ComponentUtils.getWidth(small), ComponentUtils.getWidth(wide));
        // The shell never had layout data set, and getWidth is expected to report -1 for it rather
        // than throw.
        assertEquals(-1, ComponentUtils.getWidth(shell));
    }

    @Test
    void tableHeightCountsEveryRowAndContainmentTakesTheFarEdges() {
        Table table = new Table(shell, SWT.NONE);
        new TableItem(table, SWT.NONE);
        // With exactly one TableItem the expected height is one item height plus the constants 3
        // and 5, so changing either offset in getTableHeight breaks this assertion.
        assertEquals(table.getItemHeight() + 3 + 5, ComponentUtils.getTableHeight(table));
        Rectangle outer = new Rectangle(0, 0, 10, 10);
        // A rectangle contains itself, so edges that coincide count as inside.
        assertTrue(ComponentUtils.rectangleContainsRectangle(outer, outer));
        // The inner rectangle spans x from 1 to 11, past the outer right edge at 10, so
        // containment fails even though its top and height fit.
        assertFalse(ComponentUtils.rectangleContainsRectangle(outer, new Rectangle(1, 1, 10, 2)));
    }

    @Test
    void hiddenControlCollapsesInFormLayoutAndComesBack() {
        shell.setLayout(new FormLayout());
        Label label = new Label(shell, SWT.NONE);
        FormData data = new FormData(50, 20);
        data.top = new FormAttachment(0, 5);
        data.left = new FormAttachment(0, 7);
        label.setLayoutData(data);
        // Hiding in a FormLayout zeroes the FormData width, height and top offset, so the hidden
        // control takes no space in the form.
        ComponentUtils.setVisible(label, false);
        assertFalse(label.getVisible());
        assertEquals(0, data.height);
        assertEquals(0, data.width);
        assertEquals(0, data.top.offset);
        // Showing again restores the size 50 by 20 and the offsets 5 and 7, so the original values
        // must survive the hide.
        ComponentUtils.setVisible(label, true);
        assertTrue(label.getVisible());
        assertEquals(20, data.height);
        assertEquals(50, data.width);
        assertEquals(5, data.top.offset);
        assertEquals(7, data.left.offset);
        // before the shell opens, as a form is built
        ComponentUtils.setControlVisibilityVertically(false, label);
        assertFalse(label.getVisible());
        assertEquals(0, data.width);
        assertEquals(0, data.left.offset);
    }

    @Test
    void enablingGoesDownToChildrenButStopsAtDelegatesAndDisabledChildren() {
        Composite parent = new Composite(shell, SWT.NONE);
        Text text = new Text(parent, SWT.NONE);
        Text keptOff = new Text(parent, SWT.NONE);
        Composite delegated = new Composite(parent, SWT.NONE);
        Text inner = new Text(delegated, SWT.NONE);
        AtomicBoolean delegateState = new AtomicBoolean(true);
        delegated.setData(IEnableable.ENABLEMENT_DELEGATE, new IEnableable() {
            public void setEnabled(boolean enabled) {
                delegateState.set(enabled);
            }

            public boolean isEnabled() {
                return delegateState.get();
            }
        });
        // keptOff is disabled on its own first, so the later re-enable of the parent can show that
        // a child that was already off stays off.
        ComponentUtils.setEnabled(keptOff, false);
        // Disabling the parent reaches text, but for delegated it calls the IEnableable stored
        // under ENABLEMENT_DELEGATE instead of going down into its children, which is why inner
        // stays enabled.
        ComponentUtils.setEnabled(parent, false);
        assertFalse(text.getEnabled());
        assertFalse(delegateState.get());
        assertTrue(inner.getEnabled());
        ComponentUtils.setEnabled(parent, true);
        assertTrue(text.getEnabled());
        // keptOff was disabled before the parent was, so re-enabling the parent does not switch it
        // back on.
        assertFalse(keptOff.getEnabled());
        assertTrue(delegateState.get());
    }

    @Test
    void decorationsShowErrorsAndStatuses() {
        ControlDecoration decoration = new ControlDecoration(new Text(shell, SWT.NONE), SWT.TOP | SWT.LEFT);
        shell.open();
        // With the flag true the decoration takes ERROR_DECORATOR, uses the message as its
        // description and becomes visible.
        ComponentUtils.decorateError(decoration, true, "wrong");
        assertSame(ImageConstants.ERROR_DECORATOR, decoration.getImage());
        assertEquals("wrong", decoration.getDescriptionText());
        assertTrue(decoration.isVisible());
        // The image follows the Status severity: WARNING gives TOOLTIP_DECORATOR, and the status
        // message becomes the description.
        ComponentUtils.decoratorHandler(decoration, new Status(Severity.WARNING, "careful"));
        assertSame(ImageConstants.TOOLTIP_DECORATOR, decoration.getImage());
        assertEquals("careful", decoration.getDescriptionText());
        // An OK status with a null message hides the decoration.
        ComponentUtils.decoratorHandler(decoration, new Status(Severity.OK, null));
        assertFalse(decoration.isVisible());
    }

    @Test
    void ensureVisibleScrollsOnlyWhenTheControlIsOutOfView() {
        ScrolledComposite scrolled = new ScrolledComposite(shell, SWT.V_SCROLL);
        Composite content = new Composite(scrolled, SWT.NONE);
        // The content is 1000 pixels tall inside a 300-pixel-high shell, so the label at y 800
        // starts out below the visible area.
        content.setSize(300, 1000);
        scrolled.setContent(content);
        Label far = new Label(content, SWT.NONE);
        far.setBounds(0, 800, 50, 20);
        shell.layout();
        int height = scrolled.getClientArea().height;
        // The helper scrolls just far enough to show the label's bottom edge (800 + 20) plus the
        // margin of 10, so the origin becomes 830 minus the client height; for example, a client
        // height of 280 gives an origin of 550.
        ComponentUtils.ensureVisible(far, new Margins(0, 0, 0, 10));
        assertEquals(830 - height, scrolled.getOrigin().y);
        // The label is now in view, so the call without margins leaves the origin where it was.
        ComponentUtils.ensureVisible(far);
        assertEquals(830 - height, scrolled.getOrigin().y);
    }

    @Test
    void clipboardTokensUseTheDecimalSeparatorOfTheWholeText() {
        Clipboard clipboard = new Clipboard(display);
        // The comma in "1,5" becomes a decimal dot, and both ';' and the newline split tokens even
        // though the pattern passed only matches whitespace.
        clipboard.setContents(new Object[] { "1,5;2\n3" }, new Transfer[] { TextTransfer.getInstance() });
        assertArrayEquals(new String[] { "1.5", "2", "3" }, ComponentUtils.getClipboardData("\\s+"));
        // When the text already uses a dot as decimal separator, the comma is treated as a token
        // separator instead.
        clipboard.setContents(new Object[] { "1.5,2" }, new Transfer[] { TextTransfer.getInstance() });
        // The clipboard object is disposed before the read, and the assertion still expects the
        // new contents, so getClipboardData does not depend on this instance.
        clipboard.dispose();
        assertArrayEquals(new String[] { "1.5", "2" }, ComponentUtils.getClipboardData("\\s+"));
    }

    @Test
    void shortcutsFireOnlyOnTheExactKeys() {
        Text text = new Text(shell, SWT.NONE);
        AtomicInteger runs = new AtomicInteger();
        // Two triggers are registered in one call: the string "m1+c" and the raw key code SWT.DEL.
        ShortcutUtils.addShortcuts(text, runs::incrementAndGet, "m1+c", SWT.DEL);
        key(text, 'c', SWT.MOD1);
        // Adding SHIFT to the same key must not match, so the modifiers have to match exactly and
        // an extra modifier is not allowed.
        key(text, 'c', SWT.MOD1 | SWT.SHIFT);
        key(text, SWT.DEL, 0);
        // MOD1+c and plain DEL fired and MOD1+SHIFT+c did not, giving 2 runs.
        assertEquals(2, runs.get());
        // The single-shortcut form also parses an upper-case modifier name such as CTRL.
        ShortcutUtils.addShortcut(text, runs::incrementAndGet, "CTRL+S");
        key(text, 's', SWT.CTRL);
        assertEquals(3, runs.get());
        // Text that cannot be parsed and an unknown key name both yield -1 instead of an
        // exception.
        assertEquals(-1, ShortcutUtils.getShortcut("no such key+++"));
        assertEquals(-1, ShortcutUtils.getShortcut("CTRL+FOO"));
    }

    /**
     * Builds a KeyDown event with only keyCode and stateMask set and hands it straight to the
     * listeners, so no real key press or focus is needed.
     */
    private static void key(Text text, int keyCode, int stateMask) {
        Event event = new Event();
        event.keyCode = keyCode;
        event.stateMask = stateMask;
        send(text, SWT.KeyDown, event);
    }

    @Test
    void stringsAreNormalizedAndShortenedInTheMiddle() {
        // Surrounding spaces, leading zeros and trailing fractional zeros are dropped, so "
        // 007.500 " gives "7.5".
        assertEquals("7.5", StringUtils.getNormalizeDoubleValue(" 007.500 "));
        // An all-zero value keeps one digit, "0".
        assertEquals("0", StringUtils.getNormalizeDoubleValue("000"));
        // A comma is not accepted as a decimal separator here, and the result is null.
        assertNull(StringUtils.getNormalizeDoubleValue("1,5"));
        // Exponent notation is kept, and the trailing zero of the mantissa is removed.
        assertEquals("2.5E10", StringUtils.getNormalizeDoubleValue("2.50E10"));
        String text = "abcdefghijklmnopqrstuvwxyz0123456789";
        // Half the rendered width of the text forces it to be shortened, and the cut is made in
        // the middle, so the start and end survive around ELLIPSIS.
        String shortened = StringUtils.shortenText2(text, ComponentUtils.getLabelWidth(text) / 2);
        assertTrue(shortened.contains(StringUtils.ELLIPSIS));
        assertTrue(shortened.startsWith("abc") && shortened.endsWith("789"));
        // A width far above the text's own width leaves the text unchanged.
        assertEquals(text, StringUtils.shortenText2(text, 10000));
    }

    @Test
    void severitiesMapToEclipseStatusCodes() {
        // eclipseSeverityMapper converts in both directions between Severity values and the
        // IStatus int codes.
        assertEquals(IStatus.ERROR, SeverityAdapter.eclipseSeverityMapper.getValue(Severity.ERROR));
        assertEquals(Severity.WARNING, SeverityAdapter.eclipseSeverityMapper.getEnum(IStatus.WARNING));
        assertEquals(Arrays.asList(Severity.OK, Severity.INFO),
                Arrays.asList(SeverityAdapter.eclipseSeverityMapper.getEnum(IStatus.OK),
                        SeverityAdapter.eclipseSeverityMapper.getEnum(IStatus.INFO)));
    }
}
