package com.miremex.components.filteredcombo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Wrapper around an SWT combo that filters its items by the text typed into it.
 */
public class FilteredCombo {
    /**
     * The filter and every item list are kept in this SWT Combo, and all calls run on its UI
     * thread.
     */
    private Combo combo;
    private String filterText;
    /**
     * This is the full unfiltered item list, and the Combo shows a subset of it while a filter is
     * active. An empty array here means "not captured yet", so applyFilter reads the Combo's
     * current items in its place.
     */
    private String[] allItems = new String[0];
    /**
     * True while setComboItems replaces the items.
     */
    private boolean settingItems;

    /**
     * Sets the focus listener.
     */
    private FocusListener focusListener = new FocusListener() {

        public void focusGained(FocusEvent event) {}

        public void focusLost(FocusEvent event) {
            if (settingItems) {
                return;
            }
            // A match is searched for on leaving the field so that the final text lines up with a
            // real item. Where nothing matches, all items are restored and the text stays.
            filterText = combo.getText().toLowerCase();
            int indexOfClosestMatch = indexOfClosestMatch();
            if (indexOfClosestMatch == -1) {
                String text = combo.getText();
                cleanOccurenceString();
                combo.setText(text);
                return;
            }
            String textCombo=combo.getItem(indexOfClosestMatch);
            // The drop-down is closed before the items are replaced, and only when os.name
            // contains "win".
            if(System.getProperty("os.name").toLowerCase().contains("win")){
            	combo.setListVisible(false);
            }
            // Restoring all items changes the indexes, so the matched text is captured first and
            // looked up again afterwards.
            cleanOccurenceString();
            combo.select(combo.indexOf(textCombo));
        }
    };
    
    /**
     * Sets the key listener.
     */
    private KeyListener keyListener = new KeyAdapter() {

        @Override
        public void keyPressed(KeyEvent event) {
            // Navigation keys keep default handling. BS and DEL come back false here, so they fall
            // through to the checks below.
            if (isNavigationKey(event)) return;
            if (event.keyCode == SWT.DEL || event.keyCode == SWT.ESC) {
                resetControl();
                // doit=false stops SWT from editing the text itself, because the listener sets the
                // text directly.
                event.doit = false;
                return;
            }
            if (event.keyCode == SWT.BS) {
                trimLastChar();
            } else {
                addCharToOccurenceString(event.character);
            }
            applyFilter();
            // If no item contains the filter, everything is restored and item 0 is selected.
            if (combo.getItemCount() == 0) {
                resetControl();
                event.doit = false;
                return;
            }
            // The typed key is always consumed, so the Combo text only ever holds the text of a
            // matching item.
            event.doit = false;
            int indexOfClosestMatch = indexOfClosestMatch();
            switch (indexOfClosestMatch) {
            case -1:
                cleanOccurenceString();
                break;
            default:
                // The Selection event fires only when the selected index actually changes, which
                // avoids repeat notifications on every key.
                if (combo.getSelectionIndex() != indexOfClosestMatch) {
                    combo.select(indexOfClosestMatch);
                    combo.setText(combo.getItem(indexOfClosestMatch));
                    combo.notifyListeners(SWT.Selection, new Event());
                }
            }
        }
    };

    /**
     * Constructor 
     * @param combo who originate the filtering 
     */
    public FilteredCombo(Combo combo) {
        this.combo = combo;
        initialize();
    }
    
    
  /**
 * Constructor based on FilteredCombo
 * @param parent of the creating component
 * @param style of the FilteredCombo
 */
public FilteredCombo(Composite parent, int style) {
        // DROP_DOWN is always ORed with the caller's style.
        this.combo = new Combo(parent, SWT.DROP_DOWN | style);
        initialize();
    }

    /**
     * Shows only the items containing the filter text
     */
    private void applyFilter() {
        // This captures the items on first use when allItems has not been set, for example after
        // removeAll.
        if (this.allItems.length == 0) {
            this.allItems = combo.getItems();
        }
        // An empty filter shows the full list.
        if (filterText.length() == 0) {
            setComboItems(this.allItems);
            return;
        }
        // Matching is a case-insensitive substring test, and the original order is kept. With
        // "two", "Item Two" matches and "Item One" does not.
        List<String> filteredList = new ArrayList<String>();
        for (int index = 0; index < this.allItems.length; index++) {
            if (this.allItems[index].toLowerCase().contains(filterText)) {
                filteredList.add(this.allItems[index]);
            }
        }
        String[] targetItems = (String[]) filteredList.toArray(new String[filteredList.size()]);
        setComboItems(targetItems);
    }

    /**
     * Keeps the focus: setItems takes it from a focused read-only GTK combo, so the FocusOut sent
     * meanwhile is not a leave and the focus is given back once the key is handled. Within
     * focusLost the combo still counts as focused, so the focus is not taken back there.
     */
    private void setComboItems(String[] items) {
        boolean focused = combo.isFocusControl();
        settingItems = true;
        combo.setItems(items);
        settingItems = false;
        if (focused && !combo.isFocusControl()) {
            combo.getDisplay().asyncExec(() -> {
                if (!combo.isDisposed()) {
                    combo.setFocus();
                }
            });
        }
    }

    /**
     * Clears the filter text and restores all items
     */
    protected void cleanOccurenceString() {
        filterText = "";
        setComboItems(this.allItems);
    }

    /**
     * Return the combo to its initial state
     */
    protected void resetControl() {
        cleanOccurenceString();
        // A Combo with no items has no first item to show.
        if (combo.getItemCount() > 0) {
            combo.select(0);
            combo.setText(combo.getItem(0));
        }
    }

    /**
     * Remove the las char from the filter text
     */
    protected void trimLastChar() {
        // With one character or none, trimming the filter is the same as clearing it and restoring
        // the full list.
        if (this.filterText.length() < 2) {
            cleanOccurenceString();
        } else {
            filterText = filterText.substring(0, filterText.length() - 1);
        }
    }

    /**
     * Add a character to the filter text
     * @param character which is added to the filter text
     */
    protected void addCharToOccurenceString(char character) {
        // The filter is kept in lower case so the matching never depends on case. Control
        // characters from non-navigation keys are appended as well; keys with no character are
        // navigation keys.
        this.filterText += String.valueOf(character).toLowerCase();
    }

    /**
     * initialize the combo
     */
    private void initialize() {
        combo.addKeyListener(this.keyListener);
        // The current items are captured before any filtering, because cleanOccurenceString then
        // resets the Combo from this snapshot.
        setAllItems(combo.getItems());
        addFocusListener(this.focusListener);
        cleanOccurenceString();
        combo.setVisibleItemCount(7);
    }

    /**
     * Return the index of the first item starting with the filter text,
     * else of the first item containing it, or -1 if none matches
     */
    public int indexOfClosestMatch() {
        int targetIndex = -1;
        String[] items = combo.getItems();
        for (int index = 0; index < items.length; index++) {
            if (targetIndex == -1 && items[index].toLowerCase().startsWith(filterText)) {
                targetIndex = index;
                break;
            }
        }
        if (targetIndex != -1) {
            return targetIndex;
        }
        for (int index = 0; index < items.length; index++) {
            if (targetIndex == -1 && items[index].toLowerCase().contains(filterText)) {
                targetIndex = index;
                break;
            }
        }
        return (targetIndex != -1) ? targetIndex : -1;
    }

    /**
     * Return "true" if the inserted key is a control one
     * @param event the keyPressed event from the keyboard
     * @return is the key pressed a control one
     */
    private boolean isNavigationKey(KeyEvent event) {
        boolean isNavigationKey = false;
        switch (event.keyCode) {
        case SWT.BS: // Backspace
        case SWT.DEL: // Delete
            event.doit = false;
            break;
        case SWT.TAB:
        case SWT.ARROW_UP:
        case SWT.ARROW_DOWN:
            isNavigationKey = true;
            break;
        case SWT.CR: // Enter
            isNavigationKey = true;
            break;
        case SWT.ALT:
        case SWT.SHIFT:
        case SWT.CTRL:
        case SWT.ARROW_LEFT:
        case SWT.ARROW_RIGHT:
        case SWT.CAPS_LOCK:
            isNavigationKey = true;
            break;
        default:
            // Home, End, Page Up/Down, function keys and the like carry no character
            isNavigationKey = event.character == 0;
            break;
        }
        return isNavigationKey;
    }

    // Helper methods
    public void setLayoutData(Object layoutData) {
        this.combo.setLayoutData(layoutData);
    }

    public void add(String string) {
        this.combo.add(string);
        // The full list gets the new item too, as a filter may hide some of its items.
        String[] items = Arrays.copyOf(this.allItems, this.allItems.length + 1);
        items[this.allItems.length] = string;
        setAllItems(items);
    }

    private void setAllItems(String[] items) {
        this.allItems = items;
    }

    public void setItems(String[] items) {
        this.combo.setItems(items);
        setAllItems(combo.getItems());
    }

    public void setItems(List<String> items) {
        this.combo.setItems(items.toArray(new String[items.size()]));
        setAllItems(combo.getItems());
    }

    public Combo getCombo() {
        return combo;
    }

    public void addFocusListener(FocusListener listener) {
        combo.addFocusListener(listener);
    }

    public void addSelectionListener(SelectionListener listener) {
         combo.addSelectionListener(listener);
    }

    public void addModifyListener(ModifyListener listener) {
        combo.addModifyListener(listener);
    }

    public String getText() {
        return combo.getText();
    }

    public void setText(String string) {
        combo.setText(string);
    }

    public void removeAll() {
        combo.removeAll();
        this.allItems = new String[0];
        // The emptied Combo then gets the empty item list.
        cleanOccurenceString();
    }

    public int getSelectionIndex() {
        // The index is mapped back into the unfiltered list: that of the item equal to the selected
        // text.
        String selectedItem = combo.getSelectionIndex() != -1 ? combo.getItem(combo.getSelectionIndex()) : combo.getText();
        for (int index = 0; index < this.allItems.length; index++) {
            if (this.allItems[index].equals(selectedItem)) {
                return index;
            }
        }
        return -1;
    }

    public void setFocus() {
        combo.setFocus();
    }


    public void select(int index) {
        combo.select(index);
    }

    /**
     * Example run method.
     * @param args
     */
    public static void main(String[] args) {
        Display display = new Display ();
        Shell shell = new Shell(display);

        shell.setSize (250, 250);
        shell.setText ("A Combo Example");

        // With READ_ONLY, typing only changes the selection through the key listener.
        final FilteredCombo filteredCombo = new FilteredCombo(shell, SWT.READ_ONLY);
        filteredCombo.getCombo().setBounds(50, 50, 150, 65);

        final Combo dependentCombo = new Combo(shell, SWT.READ_ONLY);
        dependentCombo.setBounds(50, 85, 150, 65);
        dependentCombo.setEnabled(false);

        filteredCombo.setItems(new String[] {"Item One","Item Two","Item Three","Item Four","Item Five"});
        filteredCombo.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (filteredCombo.getText().equals("Item One")) {
                    String[] items = new String[] {"Item One A", "Item One B", "Item One C"};
                    dependentCombo.setItems(items);
                    dependentCombo.setEnabled(true);
                } else if (filteredCombo.getText().equals("Item Two")) {
                    String[] items = new String[] {"Item Two A", "Item Two B", "Item Two C"};
                    dependentCombo.setItems(items);
                    dependentCombo.setEnabled(true);
                } else {
                    // "Not Applicable" is appended on every other selection, so repeated picks add
                    // duplicate entries.
                    dependentCombo.add("Not Applicable");
                    dependentCombo.setText("Not Applicable");
                }                
            }

            public void widgetDefaultSelected(SelectionEvent e) {}
            
        });


        shell.open ();
        while (!shell.isDisposed ()) {
            if (!display.readAndDispatch()) display.sleep();
        }
        display.dispose();
    }

}
