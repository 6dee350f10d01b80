/*
 * Builds an SWT table with a JFace viewer and a toolbar of add, remove, up, down, paste and copy
 * buttons plus any extra buttons, all driven by column descriptors, callbacks and predicates set
 * through fluent setters. The setters are called first; buildComposite then creates the table,
 * columns, cell editors and toolbar; setInput and the input getters read the viewer, so they work
 * only after that. Model lists go through the model-to-table converter into the viewer input and
 * come back through the table-to-model converter. When both an element creator and an add action
 * are set, the input keeps one trailing placeholder row, tracked by newElement and columnEdited,
 * which becomes a real row once enough of its cells are edited. The default edit, remove, add,
 * paste, up and down callbacks all delegate to the shared action runnable.
 */
package com.miremex.components.table;

import com.miremex.components.ComponentUtils;
import com.miremex.components.ImageConstants;
import com.miremex.components.ShortcutUtils;
import com.miremex.components.factory.WidgetFactory;
import com.miremex.engine.Utilities;
import com.miremex.internal.components.resources.ComponentsMessages;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.UiMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.FocusCellHighlighter;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;

/**
 * Tables are designed in formatting similar to {@link com.miremex.engine.Utilities#copyToClipboard(Object)}. It is supposed, that its container contains list of list.
 * Inner list collects cells of a table of a particular row.
 * @param <T> class of displayed objects
 * @param <M> class of model objects
 */
public class TableToolbarDecorator<T, M> {

    /**
     * Assigned by buildTable; create() uses the no-argument constructor, so this stays null until
     * buildComposite runs.
     */
    private Table table;
    /**
     * Package-visible viewer over the table; its input list is the live row list that every
     * getTableInput view reads and changes.
     */
    TableViewer tableViewer;
    /**
     * Extra buttons from addButton; buildToolbar places them after the built-in buttons.
     */
    private List<TableButtonDecorator> buttons = new ArrayList<>();
    private WidgetFactory widgetFactory;
    private List<TableColumnDescriptor<T, ?>> columnDescriptors = new ArrayList<>();
    /**
     * Shared callback run by every default action below and by check-box toggles, so it must be
     * set before any of these fire.
     */
    private Runnable action;
    /**
     * Runs after a column's own edit action when an existing row is edited; placeholder edits
     * report through addAction instead.
     */
    BiConsumer<T, Object> editAction = (t, v) -> action.run();
    /**
     * Gets the sorted selection indices after those rows are removed from the input. If it is set
     * to null, no remove button is built; paste, up and down follow the same rule.
     */
    private Consumer<int[]> removeAction = t -> action.run();
    /**
     * Gets the index and element of a row that was added. Together with elementCreator, a non-null
     * value turns on the placeholder row and the add button.
     */
    BiConsumer<Integer, T> addAction = (t, v) -> action.run();
    private Runnable pasteAction = () -> action.run();
    private Runnable upAction = () -> action.run();
    private Runnable downAction = () -> action.run();
    /**
     * Makes a fresh row for a given index; used for the placeholder, the add button and pasted
     * rows.
     */
    Function<Integer, T> elementCreator;
    /**
     * Decides canEdit for every modifiable column, including the placeholder row.
     */
    Predicate<T> elementEditablePredicate = o -> true;
    private Predicate<T> elementRemovablePredicate = o -> true;
    private Predicate<T> elementMovableUpPredicate = o -> true;
    private Predicate<T> elementMovableDownPredicate = o -> true;
    /**
     * Placeholder row that sits last in the input while adding is possible; it is always compared
     * by identity.
     */
    T newElement;
    /**
     * For each column, whether the placeholder's cell counts as filled. Keys are the descriptors,
     * and setNewElement refills the map.
     */
    Map<TableColumnDescriptor<T, ?>, Boolean> columnEdited = new HashMap<>();
    private Function<List<M>, List<T>> modelToTableInputConverter;
    private Function<List<T>, List<M>> tableToModelInputConverter;
    /**
     * Read only in buildTable, so it has to be set before buildComposite.
     */
    private boolean checkable;
    private Function<T, Boolean> checkValueGetter;
    private BiConsumer<T, Boolean> checkValueSetter;
    /**
     * When false, buildToolbar leaves out the copy button.
     */
    private boolean copyPossible = true;

    /**
     * Stores a table, but buildTable replaces the field with the table it creates.
     */
    private TableToolbarDecorator(Table table) {
        this.table = table;
    }

    private TableToolbarDecorator() {
    }

    /**
     * Returns a new {@code TableToolbarDecorator}. This class is
     * used for further configuration of table look-and-feel.
     * @param <T> class of values used for internal rows representation
     * @param <V> class of model objects
     * @return configuration class for particular table and objects
     */
    public static <T, V> TableToolbarDecorator<T, V> create() {
        // Returns an unconfigured instance whose table and viewer stay null until buildComposite.
        return new TableToolbarDecorator<>();
    }

    /**
     * Compares the converted list to the current rows without the placeholder; List.equals
     * compares element by element, so an equal model neither resets the viewer nor throws away a
     * half-filled placeholder. Otherwise a placeholder made with the real row count as its index
     * (3 rows give index 3) is appended to the converted list itself, so the converter must return
     * a modifiable list.
     */
    public void setInput(List<M> modelInput) {
        List<T> input = modelToTableInputConverter.apply(modelInput);
        if (!input.equals(getTableInput())) {
            if (canAddElement()) {
                tableViewer.setInput(input);
                setNewElement(elementCreator.apply(input.size()));
                input.add(newElement);
            }
            tableViewer.setInput(input);
        }
    }

    /**
     * Rows without the placeholder, or null before any input was set.
     */
    public List<T> getTableInput() {
        return getTableInput(false);
    }

    /**
     * Returns a subList view of the viewer's own input list, so add and remove through it change
     * the viewer's data directly. Callers take a fresh view for each change, because a structural
     * change through one view invalidates the others. With a placeholder and includeNew false, the
     * last element is left out: 4 elements give subList(0, 3).
     */
    public List<T> getTableInput(boolean includeNew) {
        List<T> tableInput = (List<T>) tableViewer.getInput();
        if (tableInput != null) {
            int size  = tableInput.size();
            if (!includeNew && canAddElement()) {
                --size;
            }
            return tableInput.subList(0, size);
        }
        return null;
    }

    /**
     * Model list for the real rows only.
     */
    public List<M> getModelInput() {
        return getModelInput(false);
    }

    /**
     * The converter gets a live view of the viewer's list, not a copy.
     */
    public List<M> getModelInput(boolean includeNew) {
        return tableToModelInputConverter.apply(getTableInput(includeNew));
    }

    /**
     * Lays out the table above the toolbar in a one-column grid with no margins or spacing. The
     * table sits in its own composite because TableColumnLayout must own the table's parent.
     */
    public Composite buildComposite(Composite parent) {
        Composite composite = widgetFactory != null ? widgetFactory.createComposite(parent) : new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);

        final Composite tableComposite = widgetFactory != null ? widgetFactory.createComposite(composite) : new Composite(composite, SWT.NONE);
        buildTable(tableComposite);

        final TableColumnLayout tableLayout = new TableColumnLayout();
        // Columns were created in descriptor order, so descriptor i maps to table column i. Hidden
        // columns get weight 0, width 0 and no resizing.
        for (int i = 0; i < columnDescriptors.size(); i++) {
            TableColumnDescriptor<T, ?> column = columnDescriptors.get(i);
            if (column.isVisible()) {
                tableLayout.setColumnData(table.getColumn(i), new ColumnWeightData(column.getWeight(), column.getMinimumWidth(), true));
            } else {
                tableLayout.setColumnData(table.getColumn(i), new ColumnWeightData(0, 0, false));
            }
        }
        tableComposite.setLayout(tableLayout);

        Composite toolbar = buildToolbar(composite);

        GridData tableLayoutData = new GridData(GridData.FILL, GridData.FILL, true, true);
        // A width hint of 1 stops the columns' preferred widths from widening the parent; FILL
        // with grab still stretches the table to the space given.
        tableLayoutData.widthHint = 1;
        tableComposite.setLayoutData(tableLayoutData);

        GridData toolbarData = new GridData(GridData.FILL, SWT.TOP, true, false);
        // Moves the bordered toolbar up by one pixel so that it overlaps the table's bottom edge.
        toolbarData.verticalIndent = -1;
        toolbar.setLayoutData(toolbarData);
        // Fires a selection event with no event data, so selection listeners run once for the
        // initial empty selection.
        table.notifyListeners(SWT.Selection, null);
        return composite;
    }

    public List<TableColumnDescriptor<T, ?>> getColumnDescriptors() {
        return columnDescriptors;
    }

    /**
     * Creates the table and viewer, one column per descriptor, keyboard-driven cell editing, the
     * select-all shortcut, check-box handling when set, and custom tooltips.
     */
    protected void buildTable(Composite composite) {
        int style = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER;
        if (checkable) {
            style = style | SWT.CHECK;
        }

        table = widgetFactory != null ? widgetFactory.createTable(composite, style) : new Table(composite, style);
        tableViewer = checkable ? new CheckboxTableViewer(table) : new TableViewer(table);
        // Hash lookup is off, and the comparer matches elements only by identity. Rows that are
        // equal but distinct objects stay separate items, which fits the identity checks against
        // newElement.
        tableViewer.setUseHashlookup(false);
        tableViewer.setComparer(new IElementComparer() {
            @Override
            public int hashCode(Object element) {
                return element.hashCode();
            }

            @Override
            public boolean equals(Object a, Object b) {
                if (a == b) {
                    return true;
                }
                return false;
            }
        });
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        tableViewer.setContentProvider(ArrayContentProvider.getInstance());

        for (TableColumnDescriptor<T, ?> column : columnDescriptors) {
            addColumn(column);
        }

        // Editor activation accepts the default events, plus a key press of F2 or Enter. Tab moves
        // cyclically within a row and also across rows.
        TableViewerEditor.create(
                tableViewer,
                new TableViewerFocusCellManager(tableViewer, new FocusCellHighlighter(tableViewer) {}),
                new ColumnViewerEditorActivationStrategy(tableViewer) {

                    // Keeps the default activation events and also opens an editor on F2 or Enter.
                    @Override
                    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                        if (super.isEditorActivationEvent(event)) {
                            return true;
                        } else if (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED) {
                            if (event.keyCode == SWT.F2 || event.keyCode == SWT.CR) {
                                return true;
                            }
                        }
                        return false;
                    }

                }, ColumnViewerEditor.TABBING_CYCLE_IN_ROW | ColumnViewerEditor.TABBING_VERTICAL
                        | ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.KEYBOARD_ACTIVATION
                        | ColumnViewerEditor.KEEP_EDITOR_ON_DOUBLE_CLICK);

        // Primary modifier plus A selects every real row, 0 to size - 1, and leaves out the
        // placeholder. The explicit event lets listeners see the new selection, since setSelection
        // alone does not notify them.
        ShortcutUtils.addShortcut(table, () -> {
            getTable().setSelection(0, getTableInput().size() - 1);
            getTable().notifyListeners(SWT.Selection, null);
        }, "m1+a");

        // The check state comes from checkValueGetter and is never grayed, so both the getter and
        // the setter must be set when checkable is true.
        if (checkable) {
            CheckboxTableViewer checkableTableViewer = (CheckboxTableViewer) tableViewer;
            checkableTableViewer.setCheckStateProvider(new ICheckStateProvider() {
                @Override
                public boolean isGrayed(Object element) {
                    return false;
                }

                @Override
                public boolean isChecked(Object element) {
                    return checkValueGetter.apply((T) element);
                }
            });
            // A toggle stores the new state through the setter and then runs the shared action.
            checkableTableViewer.addCheckStateListener(event -> {
                T element = (T) event.getElement();
                checkValueSetter.accept(element, event.getChecked());
                action.run();
            });
        }

        // RECREATE builds a new tooltip for each cell. The label provider turns native tooltips
        // off so that the tooltip image can be shown.
        ColumnViewerToolTipSupport.enableFor(tableViewer, ToolTip.RECREATE);
    }

    /**
     * Adds a viewer column with its label provider. A modifiable column also gets editing support
     * chosen by editor type: COLOR, NEW_COMBO, or the text and combo family.
     */
    private <V> void addColumn(TableColumnDescriptor<T, V> info) {
        final TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NONE);
        info.setColumnViewer(column);
        column.getColumn().setText(info.getName());
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Color columns never show text.
                if (info.getCellEditorType() == CellEditorTypeEnum.COLOR) {
                    return "";
                }
                final T t = (T) element;
                // Until its column is marked in columnEdited, a placeholder cell is blank.
                // setNewElement marks non-modifiable columns at once, so those cells show their
                // value right away.
                if (newElement == element) {
                    if (columnEdited.get(info)) {
                        return info.getValueToStringConverter().apply(info.getValueGetter().apply(t));
                    } else {
                        return "";
                    }
                } else {
                    return info.getValueToStringConverter().apply(info.getValueGetter().apply(t));
                }
            }

            @Override
            public Color getForeground(Object element) {
                // Values in the column's not-preferred set are drawn in the system shadow color;
                // otherwise the default color is used.
                final T t = (T) element;
                final V value = info.getValueGetter().apply(t);
                return info.getNotPreferredValuesGetter() != null &&
                        info.getNotPreferredValuesGetter().apply(t).contains(value) ?
                        Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW) : null;
            }

            @Override
            public String getToolTipText(Object element) {
                final T t = (T) element;
                final V value = info.getValueGetter().apply(t);
                return info.getNotPreferredValuesGetter() != null &&
                        info.getTooltipForNotPrefferredValues() != null &&
                        info.getNotPreferredValuesGetter().apply(t).contains(value) ?
                        info.getTooltipForNotPrefferredValues().apply(value) : null;
            }

            @SuppressWarnings("deprecation")
            @Override
            public Image getToolTipImage(Object element) {
                final T t = (T) element;
                final V value = info.getValueGetter().apply(t);
                return info.getNotPreferredValuesGetter() != null &&
                        info.getTooltipForNotPrefferredValues() != null &&
                        info.getNotPreferredValuesGetter().apply(t).contains(value) ?
                        ImageConstants.TOOLTIP_DECORATOR : null;
            }

            @Override
            public boolean useNativeToolTip(Object object) {
                return false;
            }

            // Without an image getter, the cell has no image.
            @Override
            public Image getImage(Object element) {
                return info.getImageGetter() == null ? null : info.getImageGetter().apply((T) element);
            }
        });

        // Non-modifiable columns get no editing support at all.
        if (!info.isModifiable()) {
            return;
        }
        if (info.getCellEditorType() == CellEditorTypeEnum.COLOR) {
            // Color edits go through the column's edit action and then the shared editAction for
            // every row, and the row is redrawn.
            column.setEditingSupport(new EditingSupport(tableViewer) {
                @Override
                protected void setValue(Object element, Object value) {
                    T t = (T) element;
                    V v = (V) value;
                    info.getEditAction().accept(t, v);
                    editAction.accept(t, v);
                    tableViewer.update(element, null);
                }

                @Override
                protected Object getValue(Object element) {
                    return info.getValueGetter().apply((T) element);
                }

                @Override
                protected CellEditor getCellEditor(Object element) {
                    return new ALColorCellEditor(tableViewer);
                }

                @Override
                protected boolean canEdit(Object element) {
                    return elementEditablePredicate.test((T) element);
                }
            });
        } else if (info.getCellEditorType() == CellEditorTypeEnum.NEW_COMBO) {
            // NEW_COMBO hands typed values to ComboCellEditor, so no string conversion takes place
            // here.
            column.setEditingSupport(new EditingSupport(tableViewer) {

                @Override
                protected void setValue(Object element, Object value) {
                    T t = (T) element;
                    V v = (V) value;
                    boolean editable = true;
                    // A null value means nothing was chosen, and the row is left as it was.
                    if (v == null) {
                        return;
                    }
                    // For the placeholder, newId is the full input size before anything is added:
                    // 3 real rows plus the placeholder give 4. The edit is stored and the column
                    // is marked. The row is accepted only if every column either accepts its
                    // default value or has been edited. Then a new placeholder with index 4 is
                    // appended, and addAction reports the old one as added at index 3.
                    if (newElement == element) {
                        if (editable) {
                            int newId = getTableInput(true).size();
                            info.getEditAction().accept(t, v);
                            columnEdited.put(info, true);
                            boolean apply = true;
                            for (Map.Entry<TableColumnDescriptor<T, ?>, Boolean> entry : columnEdited.entrySet()) {
                                apply &= entry.getKey().isAcceptDefaultValue() || entry.getValue();
                            }
                            if (apply) {
                                setNewElement(elementCreator.apply(newId));
                                getTableInput(true).add(newElement);
                                addAction.accept(newId - 1, t);
                                tableViewer.refresh();
                                tableViewer.reveal(newElement);
                            }
                        }
                    } else {
                        // On existing rows, a column command replaces both the column's edit
                        // action and the shared editAction.
                        if (info.getCommand() != null) {
                            info.getCommand().accept(t, v);
                        } else {
                            info.getEditAction().accept(t, v);
                            editAction.accept(t, v);
                        }
                    }
                    // Redraws only this row's cells.
                    tableViewer.update(element, null);
                }

                // An unedited placeholder cell opens as empty (null) unless the column shows its
                // default value.
                @Override
                protected Object getValue(Object element) {
                    final T t = (T) element;
                    if (newElement == element) {
                        if (info.isShowDefaultValue() || columnEdited.get(info)) {
                            return info.getValueGetter().apply(t);
                        }
                        return null;
                    } else {
                        return info.getValueGetter().apply(t);
                    }
                }

                @Override
                protected CellEditor getCellEditor(Object element) {
                    // The validator returns null to accept a value, or a message to reject it. A
                    // NumberFormatException thrown by the column validator becomes the
                    // invalid-number message.
                    final ComboCellEditor<T, V> comboCellEditor = new ComboCellEditor<>(tableViewer, info, (T) element);
                    comboCellEditor.setValidator(value -> {
                        try {
                            if (info.getValidator() == null) {
                                return null;
                            }
                            return info.getValidator().apply((T) element, (V) value);
                        } catch (NumberFormatException e) {
                            return UiMessages.invalidNumberFormat;
                        }
                    });
                    return comboCellEditor;
                }

                @Override
                protected boolean canEdit(Object element) {
                    return elementEditablePredicate.test((T) element);
                }
            });
        } else {
            // The text and combo editors work on strings, which the column converts with its
            // string-to-value and value-to-string functions.
            column.setEditingSupport(new EditingSupport(tableViewer) {
                @Override
                protected void setValue(Object element, Object value) {
                    String cellEditorValue = (String) value;
                    // A null or empty string is ignored, so a cell cannot be cleared through these
                    // editors.
                    if (cellEditorValue == null || cellEditorValue.isEmpty()) {
                        return;
                    }
                    V editedValue = info.getStringToValueConverter().apply(cellEditorValue);
                    final boolean editable = true;
                    // The placeholder is handled as in the NEW_COMBO case: the column is marked,
                    // and once every column is filled or accepts its default, the row is kept and
                    // a new placeholder is appended at the end.
                    if (newElement == element) {
                        if (editable) {
                            final int newId = getTableInput(true).size();
                            info.getEditAction().accept((T) element, editedValue);
                            columnEdited.put(info, true);
                            boolean apply = true;
                            for (Map.Entry<TableColumnDescriptor<T, ?>, Boolean> entry : columnEdited.entrySet()) {
                                apply &= entry.getKey().isAcceptDefaultValue() || entry.getValue();
                            }
                            if (apply) {
                                setNewElement(elementCreator.apply(newId));
                                getTableInput(true).add(newElement);
                                addAction.accept(newId - 1, (T) element);
                                tableViewer.refresh();
                                tableViewer.reveal(newElement);
                            }
                        }
                    } else {
                        // For existing rows, a column command takes the place of both edit
                        // callbacks.
                        if (info.getCommand() != null) {
                            info.getCommand().accept((T) element, editedValue);
                        } else {
                            info.getEditAction().accept((T) element, editedValue);
                            editAction.accept((T) element, editedValue);
                        }
                    }
                    tableViewer.update(element, null);
                }

                @Override
                protected Object getValue(Object element) {
                    if (newElement == element) {
                        if (info.isShowDefaultValue() || columnEdited.get(info)) {
                            info.getValueToStringConverter().apply(info.getValueGetter().apply((T) element));
                        } else {
                            return "";
                        }
                    }
                    return info.getValueToStringConverter().apply(info.getValueGetter().apply((T) element));
                }

                @Override
                protected CellEditor getCellEditor(Object element) {
                    // An editor supplied by the descriptor wins. Otherwise the editor type picks
                    // one, and COMBO_TEXT falls back to a text editor when there are no combo
                    // values. Any other type throws.
                    Object cellEditor = info.getCellEditor();
                    if (cellEditor == null) {
                        switch (info.getCellEditorType()) {
                            case TEXT:
                                cellEditor = new ALTextCellEditor(tableViewer);
                                break;
                            case COMBO:
                                cellEditor = new ALComboCellEditor(tableViewer, getComboValues(element), SWT.NONE);
                                break;
                            case COMBO_UNEDITABLE:
                                cellEditor = new ALComboCellEditor(tableViewer, getComboValues(element), SWT.READ_ONLY);
                                break;
                            case COMBO_TEXT:
                                final String[] rawValues = getComboValues(element);
                                if (rawValues.length > 0) {
                                    cellEditor = new ALComboCellEditor(tableViewer, rawValues, SWT.NONE);
                                } else {
                                    cellEditor = new ALTextCellEditor(tableViewer);
                                }
                                break;
                            default:
                                throw new IllegalArgumentException("Cell editor isn't defined");
                        }
                    }
                    ((CellEditor) cellEditor).setValidator(value -> {
                        try {
                            String editedValue = (String) value;
                            if (editedValue == null || editedValue.isEmpty()) {
                                return null;
                            }
                            V v = info.getStringToValueConverter().apply(editedValue);
                            if (info.getValidator() == null) {
                                return null;
                            }
                            return info.getValidator().apply((T) element, v);
                        } catch (NumberFormatException e) {
                            return UiMessages.invalidNumberFormat;
                        }
                    });
                    return (CellEditor) cellEditor;
                }

                // Turns each allowed value into text with the same converter the label uses, so a
                // chosen entry converts back through the string-to-value function. No values give
                // an empty array.
                private String[] getComboValues(Object element) {
                    final List<String> rawValues = new ArrayList<>();
                    for (final V value : (Collection<V>) info.getComboValuesGetter().apply((T) element)) {
                        rawValues.add(info.getValueToStringConverter().apply(value));
                    }
                    return rawValues.toArray(StringUtilities.EMPTY_ARRAY);
                }

                @Override
                protected boolean canEdit(Object element) {
                    return elementEditablePredicate.test((T) element);
                }
            });
        }
    }

    /**
     * A bordered strip with a 10-column equal-width grid; built-in buttons come first in the order
     * add, remove, up, down, paste, copy, then the extra buttons. An eleventh button would start a
     * second row.
     */
    private Composite buildToolbar(Composite composite) {
        Composite toolbar = widgetFactory != null ? widgetFactory.createComposite(composite, SWT.BORDER) : new Composite(composite, SWT.BORDER);

        GridLayout layout = new GridLayout(10, true);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        toolbar.setLayout(layout);

        List<TableButtonDecorator> decoratedButtons = new ArrayList<>();
        if (canAddElement()) {
            decoratedButtons.add((TableButtonDecorator) TableButtonDecorator.create().setToolTip(ComponentsMessages.addToolTip)
                    .setImage(ImageConstants.ADD)
                    .setImageOver(ImageConstants.ADD_OVER)
                    .setWinShortcuts(SWT.ALT + SWT.INSERT)
                    .setMacShortcuts("m1+n")
                    .setEnableStatePredicate(() -> true)
                    .setAction(() -> {
                        // With no selection, n is the placeholder's index: with 3 real rows, n is
                        // 3, so the new row goes at 3 and the placeholder moves to 4. With a
                        // selection, the new row goes above the lowest selected index. Editing
                        // then opens in the first modifiable column.
                        int n;
                        int[] indices = table.getSelectionIndices();
                        if (indices.length == 0) {
                            n = getTableInput(true).size() - 1;
                        } else {
                            Arrays.sort(indices);
                            n = indices[0];
                        }
                        T r = elementCreator.apply(n);
                        getTableInput(true).add(n, r);
                        addAction.accept(n, r);
                        tableViewer.refresh();
                        int idx = 0;
                        for (TableColumnDescriptor<T, ?> column : columnDescriptors) {
                            if (column.isModifiable()) {
                                break;
                            }
                            idx++;
                        }
                        tableViewer.editElement(r, idx);
                    }));
        }

        if (removeAction != null) {
            decoratedButtons.add((TableButtonDecorator) TableButtonDecorator.create().setWidgetFactory(widgetFactory).setToolTip(ComponentsMessages.removeToolTip)
                    .setImage(ImageConstants.REMOVE)
                    .setImageOver(ImageConstants.REMOVE_OVER)
                    .setLayoutData(new GridData())
                    .setWinShortcuts(SWT.DEL)
                    .setMacShortcuts(SWT.MOD1 + SWT.BS)
                    .setEnableStatePredicate(() -> {
                        // Enabled only for a non-empty selection that does not include the
                        // placeholder, which after sorting would be the last index, and in which
                        // every row passes the removable predicate.
                        final int[] indices = table.getSelectionIndices();
                        final List<T> input = getTableInput(true);
                        if (indices.length == 0) {
                            return false;
                        }
                        Arrays.sort(indices);
                        if (canAddElement()) {
                            if (indices[indices.length - 1] == input.size() - 1) {
                                return false;
                            }
                        }
                        for (int i = 0; i < indices.length; i++) {
                            if (!elementRemovablePredicate.test(input.get(indices[i]))) {
                                return false;
                            }
                        }
                        return true;
                    })
                    .setAction(() -> {
                        // Removes from the highest index down so that lower indices stay valid:
                        // for selection {1, 3}, row 3 goes first and row 1 is still at index 1.
                        // The view excludes the placeholder.
                        int[] indices = table.getSelectionIndices();
                        Arrays.sort(indices);
                        for (int i = indices.length - 1; i >= 0; i--) {
                            getTableInput().remove(indices[i]);
                        }
                        removeAction.accept(indices);
                        tableViewer.refresh();
                        // This reselects the row that moved into the first deleted slot, else the
                        // last row, and nothing in an empty table.
                        int rows = getTableInput(true).size();
                        if (rows > 0) {
                            setSelection(Math.min(indices[0], rows - 1));
                        }
                    }));
        }
        if (upAction != null) {
            decoratedButtons.add((TableButtonDecorator) TableButtonDecorator.create().setToolTip(ComponentsMessages.upToolTip)
                    .setImage(ImageConstants.UP)
                    .setImageOver(ImageConstants.UP_OVER)
                    .setWinShortcuts(SWT.MOD1 + SWT.ARROW_UP)
                    .setMacShortcuts(SWT.MOD1 + SWT.ARROW_UP)
                    .setEnableStatePredicate(() -> {
                        // Enabled only for one contiguous block that does not start at row 0, does
                        // not include the placeholder, and in which every row passes the
                        // movable-up predicate.
                        final int[] indices = table.getSelectionIndices();
                        final List<T> input = getTableInput(true);
                        if (indices.length == 0) {
                            return false;
                        }
                        Arrays.sort(indices);
                        for (int i = 0; i < indices.length - 1; i++) {
                            if (indices[i] + 1 != indices[i + 1]) {
                                return false;
                            }
                        }
                        if (indices[0] == 0) {
                            return false;
                        }
                        if (canAddElement()) {
                            if (indices[indices.length - 1] == input.size() - 1) {
                                return false;
                            }
                        }
                        for (int i = 0; i < indices.length; i++) {
                            if (!elementMovableUpPredicate.test(input.get(indices[i]))) {
                                return false;
                            }
                        }
                        return true;
                    })
                    .setAction(() -> {
                        // Moves the row just above the block to just below it. For block 2..4, row
                        // 1 is removed, the block becomes 1..3, and the removed row goes back in
                        // at index 4. The selection is then moved up by one and announced.
                        int[] indices = table.getSelectionIndices();
                        Arrays.sort(indices);
                        T r = getTableInput(true).remove(indices[0] - 1);
                        getTableInput(true).add(indices[indices.length - 1], r);
                        upAction.run();
                        tableViewer.refresh();
                        setSelection(indices[0] - 1);
                        table.setSelection(indices[0] - 1, indices[indices.length - 1] - 1);
                        table.notifyListeners(SWT.Selection, null);
                    }));
        }
        if (downAction != null) {
            decoratedButtons.add((TableButtonDecorator) TableButtonDecorator.create().setToolTip(ComponentsMessages.downToolTip)
                    .setImage(ImageConstants.DOWN)
                    .setImageOver(ImageConstants.DOWN_OVER)
                    .setWinShortcuts(SWT.MOD1 + SWT.ARROW_DOWN)
                    .setMacShortcuts(SWT.MOD1 + SWT.ARROW_DOWN)
                    .setEnableStatePredicate(() -> {
                        // Enabled only for one contiguous block that ends neither on the last real
                        // row nor on the placeholder, and in which every row passes the
                        // movable-down predicate.
                        final int[] indices = table.getSelectionIndices();
                        final List<T> input = getTableInput(true);
                        if (indices.length == 0) {
                            return false;
                        }
                        Arrays.sort(indices);
                        for (int i = 0; i < indices.length - 1; i++) {
                            if (indices[i] + 1 != indices[i + 1]) {
                                return false;
                            }
                        }
                        if (indices[indices.length - 1] == getTableInput().size() - 1) {
                            return false;
                        }
                        if (canAddElement()) {
                            if (indices[indices.length - 1] == input.size() - 1) {
                                return false;
                            }
                        }
                        for (int i = 0; i < indices.length; i++) {
                            if (!elementMovableDownPredicate.test(input.get(indices[i]))) {
                                return false;
                            }
                        }
                        return true;
                    })
                    .setAction(() -> {
                        // Moves the row just below the block to its start. For block 1..2, row 3
                        // is removed and put back at index 1, leaving the block at 2..3.
                        int[] indices = table.getSelectionIndices();
                        Arrays.sort(indices);
                        T r = getTableInput(true).remove(indices[indices.length - 1] + 1);
                        getTableInput(true).add(indices[0], r);
                        downAction.run();
                        tableViewer.refresh();
                        setSelection(indices[0] + 1);
                        table.setSelection(indices[0] + 1, indices[indices.length - 1] + 1);
                        table.notifyListeners(SWT.Selection, null);
                    }));
        }
        if (pasteAction != null) {
            decoratedButtons.add((TableButtonDecorator) TableButtonDecorator.create().setToolTip(ComponentsMessages.pasteToolTip)
                    .setImage(ImageConstants.PASTE)
                    .setImageOver(ImageConstants.PASTE_OVER)
                    .setWinShortcuts("m1+v")
                    .setMacShortcuts("m1+v", SWT.SHIFT + SWT.INSERT)
                    .setEnableStatePredicate(() -> true)
                    .setAction(new Runnable() {
                        @Override
                        public void run() {
                            // Cells come back as one flat array. Rows are rebuilt by filling
                            // modifiable columns in order and moving to the next row when the
                            // column counter wraps, not from line breaks in the clipboard.
                            final String[] cells = ComponentUtils.getClipboardData("\\s+");
                            // With no modifiable column there is nothing to paste into.
                            if (cells != null && columnDescriptors.stream().anyMatch(TableColumnDescriptor::isModifiable)) {
                                int columnId = 0;
                                final List<T> input = getTableInput();
                                int rowId;
                                T t;
                                // With a placeholder, each pasted row is a new element numbered
                                // from the real row count. It is inserted at the end of the view,
                                // which puts it before the placeholder, only after it is complete;
                                // a partly filled last row is dropped. Without a placeholder,
                                // existing rows are overwritten from row 0.
                                if (canAddElement()) {
                                    rowId = input.size();
                                    t = elementCreator.apply(rowId);
                                } else {
                                    rowId = 0;
                                    t = input.size() > rowId ? input.get(rowId) : null;
                                }
                                for (String cell : cells) {
                                    if (cell.trim().length() == 0) {
                                        continue;
                                    }
                                    try {
                                        TableColumnDescriptor<T, ?> column = columnDescriptors.get(columnId);
                                        // This skips non-modifiable columns and wraps to column 0.
                                        while (!column.isModifiable()) {
                                            columnId++;
                                            if (columnId == columnDescriptors.size()) {
                                                columnId = 0;
                                            }
                                            column = columnDescriptors.get(columnId);
                                        }
                                        try {
                                            pasteCell(t, cell, column);
                                        } catch (NumberFormatException ex) {
                                            // a refused cell stays unwritten and still takes its column
                                        }
                                        columnId++;
                                        // Example with a placeholder and 2 real rows: the first
                                        // completed row makes rowId 3, is inserted at index 2, and
                                        // the next element is created with index 3.
                                        if (columnId == columnDescriptors.size()) {
                                            rowId += 1;
                                            if (canAddElement()) {
                                                input.add(rowId - 1, t);
                                                t = elementCreator.apply(rowId);
                                            } else    {
                                                if (input.size() > rowId) {
                                                    t = input.get(rowId);
                                                } else {
                                                    // Without a placeholder, pasting stops once the
                                                    // existing rows run out.
                                                    break;
                                                }
                                            }
                                            columnId = 0;
                                        }
                                    } catch (NumberFormatException ex) {
                                        //do nothing
                                    }
                                }
                            }
                            // Refreshes and runs pasteAction even when nothing was pasted. Pasted
                            // rows are not reported through addAction.
                            getTableViewer().refresh();
                            pasteAction.run();
                        }

                        // Binds the column's wildcard value type so that the converter's result
                        // can be passed to the matching edit action.
                        private <V> void pasteCell(T element, String value, TableColumnDescriptor<T, V> column) {
                            column.getEditAction().accept(element, column.getStringToValueConverter().apply(value));
                        }
                    }));
        }
        // Enabled whenever something is selected, and the placeholder counts if it is selected.
        // Each cell's text that parses as a number goes in as a Double ("3" becomes 3.0); any
        // other text goes in as a string, one inner list per row in sorted order.
        if (copyPossible) {
            decoratedButtons.add((TableButtonDecorator) TableButtonDecorator.create().setToolTip(ComponentsMessages.copyToolTip)
                    .setImage(ImageConstants.COPY)
                    .setWinShortcuts("m1+c")
                    .setMacShortcuts("m1+c")
                    .setEnableStatePredicate(() -> table.getSelectionIndices().length > 0)
                    .setAction(new Runnable() {
                        @Override
                        public void run() {
                            List<Object> tabbedData = new ArrayList<>();
                            int[] indices = table.getSelectionIndices();
                            Arrays.sort(indices);
                            List<T> input = getTableInput(true);
                            for (int i = 0; i < indices.length; i++) {
                                T element = input.get(indices[i]);
                                List<Object> row = new ArrayList<>();
                                for (int j = 0; j < columnDescriptors.size(); j++) {
                                    String s = cellText(element, columnDescriptors.get(j));
                                    try {
                                        Double value = Double.valueOf(s);
                                        row.add(value);
                                    } catch (NumberFormatException e) {
                                        row.add(s);
                                    }
                                }
                                tabbedData.add(row);
                            }
                            Utilities.copyToClipboard(tabbedData);
                        }

                        // Captures the column's value type so that the getter's value can be
                        // passed to the matching converter.
                        private <V> String cellText(T element, TableColumnDescriptor<T, V> column) {
                            return column.getValueToStringConverter().apply(column.getValueGetter().apply(element));
                        }
                    }));
        }
        decoratedButtons.addAll(buttons);

        // Each button gets the factory, the table and the table as its shortcut control. A fresh
        // GridData replaces any layout data set earlier, and the buttons are built in list order.
        for (TableButtonDecorator decoratedButton : decoratedButtons) {
            decoratedButton.setWidgetFactory(widgetFactory);
            decoratedButton.setTable(table);
            decoratedButton.setShortcutControl(table);
            decoratedButton.setLayoutData(new GridData());
            decoratedButton.build(toolbar);
        }
        return toolbar;
    }

    /**
     * Opening and at once cancelling an editor on column 0 selects and reveals the row without
     * leaving an editor open. The index must be within the full input, placeholder included.
     */
    protected void setSelection(int index) {
        tableViewer.editElement(getTableInput(true).get(index), 0);
        tableViewer.cancelEditing();
    }

    /**
     * Adds new {@link TableButtonDecorator} to the table. This method may be used to configure
     * additional buttons with non standard functions.
     * @param button button decorator
     * @return table with new button
     */
    public TableToolbarDecorator<T, M> addButton(TableButtonDecorator button) {
        // Extra buttons must be added before buildComposite, which reads the list once.
        buttons.add(button);
        return this;
    }

    /**
     * With a null factory, plain SWT widgets are created.
     */
    public TableToolbarDecorator<T, M> setWidgetFactory(WidgetFactory widgetFactory) {
        this.widgetFactory = widgetFactory;
        return this;
    }

    /**
     * Null hides the remove button.
     */
    public TableToolbarDecorator<T, M> setRemoveAction(Consumer<int[]> action) {
        this.removeAction = action;
        return this;
    }

    /**
     * Receives the parsed value after the column's own edit action, for existing rows only.
     */
    public TableToolbarDecorator<T, M> setEditAction(BiConsumer<T, Object> editAction) {
        this.editAction = editAction;
        return this;
    }

    /**
     * Runs after every paste, once the viewer is refreshed. Null hides the paste button.
     */
    public TableToolbarDecorator<T, M> setPasteAction(Runnable pasteAction) {
        this.pasteAction = pasteAction;
        return this;
    }

    /**
     * Runs after the rows have been reordered and before the refresh. Null hides the up button.
     */
    public TableToolbarDecorator<T, M> setUpAction(Runnable upAction) {
        this.upAction = upAction;
        return this;
    }

    /**
     * Runs after the rows have been reordered and before the refresh. Null hides the down button.
     */
    public TableToolbarDecorator<T, M> setDownAction(Runnable downAction) {
        this.downAction = downAction;
        return this;
    }

    /**
     * Needed, with an add action, for the placeholder row and the add button.
     */
    public TableToolbarDecorator<T, M> setElementCreator(Function<Integer, T> elementCreator) {
        this.elementCreator = elementCreator;
        return this;
    }

    /**
     * Adding order sets the column index. Descriptors must be added before buildComposite.
     */
    public <V> TableToolbarDecorator<T, M> addColumnDescriptor(TableColumnDescriptor<T, V> descriptor) {
        columnDescriptors.add(descriptor);
        return this;
    }

    /**
     * Null turns off the placeholder and the add button, just as a missing element creator does.
     */
    public TableToolbarDecorator<T, M> setAddAction(BiConsumer<Integer, T> addAction) {
        this.addAction = addAction;
        return this;
    }

    /**
     * Null until buildComposite has run.
     */
    public TableViewer getTableViewer() {
        return tableViewer;
    }

    /**
     * Must return a modifiable list, because setInput appends the placeholder to it.
     */
    public TableToolbarDecorator<T, M> setModelToTableInputConverter(Function<List<M>, List<T>> modelToTableInputConverter) {
        this.modelToTableInputConverter = modelToTableInputConverter;
        return this;
    }

    /**
     * Must be set before any default callback or check toggle fires, because they all call it.
     */
    public TableToolbarDecorator<T, M> setAction(Runnable action) {
        this.action = action;
        return this;
    }

    /**
     * Receives a live view of the viewer's rows.
     */
    public TableToolbarDecorator<T, M> setTableToModelInputConverter(Function<List<T>, List<M>> tableToModelInputConverter) {
        this.tableToModelInputConverter = tableToModelInputConverter;
        return this;
    }

    /**
     * Null until buildComposite has run.
     */
    public Table getTable() {
        return table;
    }

    /**
     * Non-modifiable columns start as filled and modifiable ones as empty, so whether the
     * placeholder can be kept depends only on the columns the user can edit.
     */
    private void setNewElement(T newElement) {
        this.newElement = newElement;
        for (TableColumnDescriptor<T, ?> column : columnDescriptors) {
            columnEdited.put(column, !column.isModifiable());
        }
    }

    /**
     * Checked by canEdit for every modifiable column.
     */
    public TableToolbarDecorator<T, M> setElementEditablePredicate(Predicate<T> elementEditablePredicate) {
        this.elementEditablePredicate = elementEditablePredicate;
        return this;
    }

    /**
     * Every selected row must pass this for remove to be enabled.
     */
    public TableToolbarDecorator<T, M> setElementRemovablePredicate(Predicate<T> elementRemovablePredicate) {
        this.elementRemovablePredicate = elementRemovablePredicate;
        return this;
    }

    /**
     * Every row in the selected block must pass this for up to be enabled.
     */
    public TableToolbarDecorator<T, M> setElementMovableUpPredicate(Predicate<T> elementMovableUpPredicate) {
        this.elementMovableUpPredicate = elementMovableUpPredicate;
        return this;
    }

    /**
     * Every row in the selected block must pass this for down to be enabled.
     */
    public TableToolbarDecorator<T, M> setElementMovableDownPredicate(Predicate<T> elementMovableDownPredicate) {
        this.elementMovableDownPredicate = elementMovableDownPredicate;
        return this;
    }

    /**
     * True only when both callbacks are set. It decides whether the input carries a trailing
     * placeholder, which changes what getTableInput returns, and whether the add button appears.
     */
    private boolean canAddElement() {
        return addAction != null && elementCreator != null;
    }

    /**
     * Read by buildTable, so it must be set before buildComposite, together with the check getter
     * and setter.
     */
    public TableToolbarDecorator<T, M> setChecked(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    /**
     * Called for each row to draw its check box.
     */
    public TableToolbarDecorator<T, M> setCheckValueGetter(Function<T, Boolean> checkValueGetter) {
        this.checkValueGetter = checkValueGetter;
        return this;
    }

    /**
     * Called on each toggle, before the shared action runs.
     */
    public TableToolbarDecorator<T, M> setCheckValueSetter(BiConsumer<T, Boolean> checkValueSetter) {
        this.checkValueSetter = checkValueSetter;
        return this;
    }

    /**
     * Must be set before buildComposite to take effect.
     */
    public TableToolbarDecorator<T, M> setCopyPossible(boolean copyPossible) {
        this.copyPossible = copyPossible;
        return this;
    }
}
