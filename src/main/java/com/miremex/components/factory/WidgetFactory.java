/*
 * Builds SWT, Nebula and custom widgets as a FormToolkit subclass, so each widget gets the
 * toolkit's colours, cursor and border handling plus extra behaviour: Ctrl+A select-all, a Mac
 * focus guard for text fields, combo text colouring, and a context menu and enablement delegate
 * for styled text. Composites made here are passed to paintBordersFor, which paints a border
 * around each child whose KEY_DRAW_BORDER data asks for one. The border-aware creators flag a
 * widget for a painted border when the toolkit's border style is not native SWT.BORDER, and
 * otherwise mark it Boolean.FALSE so it keeps only its native border and gets no painted one.
 * Display.getCurrent() in the constructor means the factory must be created on the UI thread.
 */
package com.miremex.components.factory;

import com.miremex.components.ComponentUtils;
import com.miremex.components.IEnableable;
import com.miremex.components.Switch;
import com.miremex.components.button.CButton;
import com.miremex.components.button.CButtonTypeEnum;
import com.miremex.components.combo.ALCombo;
import com.miremex.components.combo.LinkTableComboViewer;
import com.miremex.components.swtcalendar.SWTCalendarCombo;
import com.miremex.components.swtcolorpicker.SWTColorPickerCombo;
import com.miremex.components.swtlinetuner.SWTLineTuner;
import com.miremex.internal.components.resources.ComponentsMessages;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.ParseException;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.nebula.widgets.grid.Grid;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Creates and initializes different types of widgets used by dialog.
 */
public class WidgetFactory extends FormToolkit {
    /**
     * Widget data key: an ancestor of a text field stores a List under it, and the Mac focus guard
     * in createText reads it back with a cast, so only a List may be stored there.
     */
    public static final String FAKE_LIST = "FAKE_LIST";

    /**
     * Set by callers through setScrolledComposite; none of the widget creators shown read it.
     */
    protected ScrolledComposite scrolledComposite;

    /**
     * Parsed once for the whole class; createStyledText turns it into a StyledText key binding.
     */
    protected static KeyStroke ctrlA;

    static {
        try {
            // If parsing fails, the stack trace is printed and ctrlA stays null.
            ctrlA = KeyStroke.getInstance("Ctrl+a");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public WidgetFactory() {
        // Display.getCurrent() returns null off the UI thread, so the colours are bound to the
        // calling thread's display.
        super(new ALFormColors(Display.getCurrent()));
    }

    public void setScrolledComposite(ScrolledComposite scrolledComposite) {
        this.scrolledComposite = scrolledComposite;
    }

    @Override
    public void dispose() {
        // super.dispose() runs only while a colours object is present.
        if (getColors() != null) {
            super.dispose();
        }
    }

    @Override
    public Text createText(Composite parent, String value, int style) {
        Text result = super.createText(parent, value, style);
        result.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // The state mask must equal exactly SWT.CTRL, so Ctrl+Shift+A and other modifier
                // combinations do not select all.
                if (e.stateMask == SWT.CTRL && e.keyCode == 'a') {
                    result.selectAll();
                }
            }
        });
        result.setCursor(result.getDisplay().getSystemCursor(SWT.CURSOR_IBEAM));
        if (ComponentUtils.MAC) {
            // don't allow selection of components in lists
            result.addListener(SWT.FocusIn, e -> ComponentUtils.getDisplay().asyncExec(
                    () -> {
                        // The check is deferred with asyncExec so it runs after the FocusIn event
                        // has finished and sees where focus ended up; okToUse guards against the
                        // text having been disposed by then.
                        if (ComponentUtils.okToUse(result) && result.getDisplay().getFocusControl() != null) {
                            // find a list if between our control and its parents
                            List list = null;
                            // Walks from the text itself up through its parents and stops at the
                            // first control carrying a FAKE_LIST list, or at the top of the tree
                            // if none carries one.
                            for (Control control = result; control != null && list == null; control = control.getParent()) {
                                list = (List) control.getData(FAKE_LIST);
                            }
                            // If the marked list has taken focus, focus is pulled back to the
                            // text, so clicks meant for the field do not leave the list selected.
                            if (result.getDisplay().getFocusControl() == list) {
                                result.setFocus();
                            }
                        }
                    }
            ));
        }
        return result;
    }

    public Text createText(Composite parent, int style) {
        // Delegates with an empty initial value so the select-all and Mac focus handling still
        // apply.
        return createText(parent, "", style);
    }

    public Text createText(Composite parent) {
        return createText(parent, "", SWT.SINGLE);
    }

    public List createList(Composite parent, int style) {
        return new List(parent, style);
    }

    public Composite createComposite(Composite parent) {
        // A null layout is passed through, leaving the caller to set one later.
        return createComposite(parent, SWT.NONE, null);
    }

    public Composite createComposite(Composite parent, Layout layout) {
        return createComposite(parent, SWT.NONE, layout);
    }

    @Override
    public Composite createComposite(Composite parent, int style) {
        return createComposite(parent, style, null);
    }

    public Composite createComposite(Composite parent, int style, Layout layout) {
        // The toolkit's createComposite applies its colours, and paintBordersFor then registers
        // this composite to draw painted borders for its flagged children.
        Composite result = super.createComposite(parent, style);
        result.setLayout(layout);
        paintBordersFor(result);
        return result;
    }

    /**
     * Creates grid layout with zero margins and spacing.
     *
     * @return GridLayout
     */
    public static GridLayout createGridLayout() {
        // Zero margins and spacing let nested grid composites sit flush, adding no padding of
        // their own.
        GridLayout layout = new GridLayout();
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.marginBottom = 0;
        layout.marginLeft = 0;
        layout.marginTop = 0;
        layout.marginRight = 0;
        return layout;
    }

    /**
     * Gives a composite the factory background, makes a mouse click move focus to it, and copies
     * the parent's context menu as it is at this moment; later changes to the parent's menu are
     * not picked up.
     */
    public void adapt(Composite composite) {
        composite.setBackground(getColors().getBackground());
        composite.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                // Any Throwable from setFocus is swallowed, so a click on a control that cannot
                // take focus never reaches the caller.
                try {
                    ((Control) e.widget).setFocus();
                } catch (Throwable t) {
                    //Do nothing
                }
            }
        });
        if (composite.getParent() != null) {
            composite.setMenu(composite.getParent().getMenu());
        }
    }

    public ScrolledComposite createScrolledComposite(Composite parent, int style) {
        return new ScrolledComposite(parent, style);
    }

    public ALCombo createCCombo(Composite parent, int style) {
        ALCombo result = new ALCombo(parent, style);
        // Tracks focus but not keyboard events.
        adapt(result, true, false);
        if (getBorderStyle() == SWT.BORDER) {
            result.setData(KEY_DRAW_BORDER, TEXT_BORDER);
        }
        // A single (0,0) point is shared by every event, so each selection or focus gain collapses
        // the text selection to the start.
        Point pt = new Point(0, 0);

        Listener listener = (e) -> {
            switch (e.type) {
            case SWT.Selection:
                result.setSelection(pt);
                break;
            case SWT.FocusIn:
                result.setSelection(pt);
                result.setForeground(result.getDisplay().getSystemColor(SWT.COLOR_BLACK));
                break;
            case SWT.FocusOut:
                // Only the multiple_values placeholder text is recoloured when focus leaves; any
                // other text keeps the black set on focus in.
                if (ComponentsMessages.multiple_values.equals(result.getText())) {
                    result.setForeground(result.getDisplay().getSystemColor(34));
                }
                break;
            default:
                break;
            }
        };

        // One listener serves all three event types and branches on e.type.
        for (int eventType : new int[]{ SWT.Selection, SWT.FocusIn, SWT.FocusOut }) {
            result.addListener(eventType, listener);
        }
        return result;
    }

    public ALCombo createCCombo(Composite parent) {
        // Defaults to a flat, read-only combo.
        return createCCombo(parent, SWT.READ_ONLY | SWT.FLAT);
    }

    public Group createGroup(Composite parent, String text) {
        // Unlike adapt, the focus call in this mouse listener is not wrapped in a try block.
        Group result = new Group(parent, SWT.SHADOW_NONE);
        result.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(MouseEvent e) {
                ((Control) e.widget).setFocus();
            }
        });
        result.setText(text);
        result.setBackground(getColors().getBackground());
        result.setForeground(getColors().getForeground());
        return result;
    }

    public CLabel createCLabel(Composite parent, String text) {
        // SWT.None is the same value as SWT.NONE.
        return createCLabel(parent, text, SWT.None);
    }

    public CLabel createCLabel(Composite parent, String text, int style) {
        CLabel result = new CLabel(parent, style);
        result.setBackground(parent.getBackground());
        result.setText(text);
        return result;
    }

    public DateTime createDateTime(Composite composite, int style) {
        // The factory border style is added to the caller's style, and the painted-border flag is
        // set only when that style is not SWT.BORDER.
        DateTime result = new DateTime(composite, style | getBorderStyle());
        if (getBorderStyle() != SWT.BORDER) {
            result.setData(KEY_DRAW_BORDER, TEXT_BORDER);
        }
        return result;
    }

    @Override
    public Button createButton(Composite parent, String text, int style) {
        Button result = super.createButton(parent, text, style);
        // Sets the arrow cursor, where createText sets an I-beam.
        result.setCursor(result.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
        return result;
    }

    public Label createLabel(Composite parent) {
        return createLabel(parent, "", SWT.NONE);
    }

    public Label createLabel(Composite parent, int style) {
        return createLabel(parent, "", style);
    }

    public Label createLabel(Composite parent, String str, boolean colon) {
        // With colon, "Name" becomes "Name:".
        return createLabel(parent, colon ? str + ':' : str, SWT.NONE);
    }

    public Spinner createSpinner(Composite parent, int style) {
        // The factory's border style and orientation bits are added to the caller's style; adapt
        // then tracks both focus and keyboard.
        Spinner result = new Spinner(parent, style | getBorderStyle() | getOrientation());
        result.setIncrement(1);
        result.setForeground(getColors().getForeground());
        result.setBackground(getColors().getBackground());
        adapt(result, true, true);
        return result;
    }

    public Composite createCompositeWithMargins(Composite composite) {
        Composite result = createComposite(composite);
        FormLayout formLayout = new FormLayout();
        // Horizontal margins are 1 pixel on Windows and 2 elsewhere, while top and bottom stay at
        // 2 on every platform.
        formLayout.marginLeft = ComponentUtils.WIN ? 1 : 2;
        formLayout.marginRight = ComponentUtils.WIN ? 1 : 2;
        formLayout.marginTop = 2;
        formLayout.marginBottom = 2;
        // Replaces the null layout that createComposite(Composite) left in place.
        result.setLayout(formLayout);
        return result;
    }

    public Composite createInnerComposite(Composite parent) {
        Composite result = createComposite(parent);
        result.setLayout(new FormLayout());
        // Attaching all four sides at 0% and 100% stretches the composite over its parent;
        // FormData only takes effect when the parent uses a FormLayout.
        FormData layoutData = new FormData();
        layoutData.left = new FormAttachment(0);
        layoutData.right = new FormAttachment(100);
        layoutData.top = new FormAttachment(0);
        layoutData.bottom = new FormAttachment(100);
        result.setLayoutData(layoutData);
        return result;
    }

    public Switch createSwitch(Composite composite, int style, String selectedText, String notSelectedText) {
        // Builds the switch through the two-argument overload, then sets the labels shown for its
        // selected and unselected states.
        Switch switchButton = createSwitch(composite, SWT.NONE);
        switchButton.setSelectedText(selectedText);
        switchButton.setNotSelectedText(notSelectedText);
        return switchButton;
    }

    public Switch createSwitch(Composite composite, int style) {
        return new Switch(composite, style);
    }

    public ControlDecoration createControlDecoration(Composite composite,
                                                     Object layoutData, DecoratedControlType controlType, int position) {
        Control c = null;
        // The enum picks which factory method builds the decorated control, so each control gets
        // the same setup as one created directly.
        switch (controlType) {
        case TEXT:
            c = this.createText(composite, "", SWT.SINGLE);
            break;
        case COMBO:
            c = this.createCCombo(composite, SWT.NONE);
            break;
        case LABEL:
            c = this.createLabel(composite, "");
            break;
        case CHECK_BOX:
            c = this.createButton(composite, "", SWT.CHECK);
            break;
        case SWITCHER:
            c = this.createSwitch(composite, SWT.NONE);
            break;
        case SPINNER:
            c = this.createSpinner(composite, SWT.NONE);
            break;
        default: //Do nothing
            break;
        }
        // The decoration is placed on the control at the given SWT position bits.
        ControlDecoration dec = new ControlDecoration(c, position);
        // Layout data is applied only when supplied, so a null value leaves the control's layout
        // data untouched.
        if (layoutData != null) {
            dec.getControl().setLayoutData(layoutData);
        }
        return dec;
    }

    public ControlDecoration createControlDecoration(Composite composite,
                                                     Object layoutData, DecoratedControlType controlType) {
        // The decoration defaults to the top-left corner of the control.
        return createControlDecoration(composite, layoutData, controlType, SWT.TOP | SWT.LEFT);
    }

    public StyledText createStyledText(Composite parent, String initialValue, int style) {
        StyledText result = new StyledText(parent, style | getBorderStyle());
        if (initialValue != null) {
            result.setText(initialValue);
        }
        // KeyStroke modifier keys are SWT mask bits that do not overlap the character code, so
        // adding them to the natural key gives the combined code that setKeyBinding expects.
        result.setKeyBinding(ctrlA.getModifierKeys() + ctrlA.getNaturalKey(), ST.SELECT_ALL);
        // Example: with border style SWT.BORDER the widget draws its own border and is marked
        // Boolean.FALSE; with any other style it is marked TEXT_BORDER and the parent paints one.
        result.setData(KEY_DRAW_BORDER, (getBorderStyle() & SWT.BORDER) != 0 ? Boolean.FALSE : TEXT_BORDER);
        // The IEnableable delegate is attached as widget data under this key, and its setEnabled
        // also toggles the horizontal scroll bar and swaps the background colour.
        result.setData("ENABLEMENT_DELEGATE", new IEnableable() {
            private Color savedBackground = null;

            @Override
            public void setEnabled(boolean isEnabled) {
                // The background is recorded on the first call only, so re-enabling restores the
                // colour the widget had before the first setEnabled call.
                if (savedBackground == null) {
                    savedBackground = result.getBackground();
                }
                result.setEnabled(isEnabled);
                // A StyledText made without SWT.H_SCROLL has no horizontal bar, so okToUse checks
                // it before enabling.
                if (ComponentUtils.okToUse(result.getHorizontalBar())) {
                    result.getHorizontalBar().setEnabled(isEnabled);
                }
                result.setBackground(isEnabled ? savedBackground : result.getDisplay()
                        .getSystemColor(19));
            }

            @Override
            public boolean isEnabled() {
                return result.isEnabled();
            }
        });

        // A new menu is built on every MenuDetect, so the enablement of each item reflects the
        // selection and editability at the moment it opens. It is disposed once it has closed
        // and its item has run.
        result.addListener(SWT.MenuDetect, e -> {
            // Create empty context menu

            Menu menu = new Menu(result);
            // Disposing inside the Hide handler itself would destroy the items before their
            // Selection event arrives, so disposal is queued behind it.
            menu.addListener(SWT.Hide, hidden -> menu.getDisplay().asyncExec(menu::dispose));

            // Add 'Cut' menu item
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(ComponentsMessages.cut);
            // Cut needs both an editable widget and a non-empty selection; Copy below needs only a
            // selection.
            item.setEnabled(result.getEditable() && result.getSelectionCount() > 0);
            item.addListener(SWT.Selection, selected -> result.invokeAction(ST.CUT));

            // Add 'Copy' menu item
            item = new MenuItem(menu, SWT.PUSH);
            item.setText(ComponentsMessages.copy);
            item.setEnabled(result.getSelectionCount() > 0);
            item.addListener(SWT.Selection, selected -> result.invokeAction(ST.COPY));

            // Add 'Paste' menu item
            item = new MenuItem(menu, SWT.PUSH);
            item.setText(ComponentsMessages.paste);
            // Paste depends only on editability, not on whether the clipboard holds anything.
            item.setEnabled(result.getEditable());
            item.addListener(SWT.Selection, selected -> result.invokeAction(ST.PASTE));

            new MenuItem(menu, SWT.SEPARATOR);

            // Add 'Select All' menu item
            item = new MenuItem(menu, SWT.PUSH);
            item.setText(ComponentsMessages.selectAll);
            item.setEnabled(true);
            item.addListener(SWT.Selection, selected -> result.invokeAction(ST.SELECT_ALL));

            //  Show menu to the user
            menu.setLocation(e.x, e.y);
            // SWT shows the menu at the MenuDetect coordinates, which are in display space.
            menu.setVisible(true);
        });
        return result;
    }

    public SWTColorPickerCombo createColorPicker(Composite parent, int style) {
        // The final false is passed to the picker constructor; this overload passes no initial
        // value.
        SWTColorPickerCombo result = new SWTColorPickerCombo(parent, style | getBorderStyle(), false);
        result.setData(KEY_DRAW_BORDER, (getBorderStyle() & SWT.BORDER) != 0 ? Boolean.FALSE : TEXT_BORDER);
        return result;
    }

    public SWTColorPickerCombo createColorPicker(Composite parent, int style, String initialValue) {
        // Same as the two-argument variant, but the picker starts from the given value.
        SWTColorPickerCombo result = new SWTColorPickerCombo(parent, style | getBorderStyle(), initialValue, false);
        result.setData(KEY_DRAW_BORDER, (getBorderStyle() & SWT.BORDER) != 0 ? Boolean.FALSE : TEXT_BORDER);
        return result;
    }

    public SWTColorPickerCombo createColorPicker(Composite parent, int style, String initialValue, boolean doubleValue) {
        // Also forwards doubleValue to the picker constructor; border handling matches the other
        // two variants.
        SWTColorPickerCombo result = new SWTColorPickerCombo(parent, style | getBorderStyle(), initialValue, false,
                doubleValue);
        result.setData(KEY_DRAW_BORDER, (getBorderStyle() & SWT.BORDER) != 0 ? Boolean.FALSE : TEXT_BORDER);
        return result;
    }

    public SWTCalendarCombo createCalendar(Composite parent, int style) {
        // Border style is combined and flagged the same way as for the colour picker.
        SWTCalendarCombo result = new SWTCalendarCombo(parent, style | getBorderStyle());
        result.setData(KEY_DRAW_BORDER, (getBorderStyle() & SWT.BORDER) != 0 ? Boolean.FALSE : TEXT_BORDER);
        return result;
    }

    public SWTLineTuner createLineTuner(Composite parent, int style) {
        SWTLineTuner result = new SWTLineTuner(parent, style | getBorderStyle());
        result.setData(KEY_DRAW_BORDER, (getBorderStyle() & SWT.BORDER) != 0 ? Boolean.FALSE : TEXT_BORDER);
        return result;
    }

    public Grid createGrid(Composite parent, int style) {
        // Border style is combined and flagged the same way for the Nebula grid as for the other
        // border-aware creators.
        Grid result = new Grid(parent, style | getBorderStyle());
        result.setData(KEY_DRAW_BORDER, (getBorderStyle() & SWT.BORDER) != 0 ? Boolean.FALSE : TEXT_BORDER);
        return result;
    }

    public CButton createCButton(final Composite parent, final String text) {
        // With only a text, the button type defaults to CButtonTypeEnum.add.
        return new CButton(parent, CButtonTypeEnum.add, text);
    }

    public CButton createCButton(final Composite parent, final CButtonTypeEnum type) {
        // No text is passed, only the type.
        return new CButton(parent, type, null);
    }

    public CButton createCButton(final Composite parent, final CButtonTypeEnum type, final String text) {
        return new CButton(parent, type, text);
    }

    public Link createLink(Composite parent, int style) {
        return new Link(parent, style);
    }

    public Scale createScale(Composite parent, int style) {
        return new Scale(parent, style);
    }

    public org.eclipse.swt.widgets.Table createTableWithoutBorder(Composite parent, int style) {
        // Unlike createTable, the factory border style is not added, so only the caller's style
        // bits and the orientation apply.
        return new org.eclipse.swt.widgets.Table(parent, style | getOrientation());
    }

    public Table createTable(Composite parent, int style) {
        // Orientation and the factory border style are both added to the caller's style, but no
        // border-painting flag is set, unlike createTree.
        return new Table(parent, style | getOrientation() | getBorderStyle());
    }

    public Tree createTree(Composite parent, int style) {
        // The border-painting flag is set here exactly as for the grid and the pickers.
        Tree result = new Tree(parent, style | getBorderStyle());
        result.setData(KEY_DRAW_BORDER, (getBorderStyle() & SWT.BORDER) != 0 ? Boolean.FALSE : TEXT_BORDER);
        return result;
    }

    public LinkTableComboViewer createLinkTableComboViewer(Composite parent) {
        LinkTableComboViewer result = new LinkTableComboViewer(parent, SWT.FLAT);
        // Only the inner combo composite is adapted, so it gets the factory background,
        // click-to-focus and its parent's menu.
        adapt(result.getLinkTableCombo());
        return result;
    }
}
