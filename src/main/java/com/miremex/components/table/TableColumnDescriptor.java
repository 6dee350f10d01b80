/*
 * Collects everything needed to describe one table column over rows of type T holding values of
 * type V: layout numbers, header text, editor kind, flags and a set of callbacks for reading,
 * converting, validating and applying values. A descriptor is built by calling create() and
 * chaining setters, since every setter stores its argument unchanged and returns the same
 * instance. No argument is checked or copied, and no callback is invoked here, so any function
 * field stays null until its setter is called. The one derived answer is isModifiable, which
 * combines the visible and editable flags.
 */
package com.miremex.components.table;

import com.miremex.ui.UiStrings;

import java.util.Collection;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.graphics.Image;

/**
 * Describes properties of table column
 *
 * @param <T> type of the row object
 * @param <V> type of the property value
 */

public class TableColumnDescriptor<T, V> {

	/**
	 * Defaults apply to any descriptor whose setter is never called; propertyName keeps this
	 * placeholder text until setPropertyName replaces it.
	 */
	private String propertyName = "FAKE";
	/**
	 * Width numbers are stored as given with no range check, so zero or negative values pass
	 * through unchanged to whatever lays out the column.
	 */
	private int weight = 100;
	private int minimumWidth = 50;
	/**
	 * A field initializer runs for each new instance, so this takes whatever
	 * UiStrings.defaultColumnName holds at the moment create() is called.
	 */
	private String name = UiStrings.defaultColumnName;
	private CellEditorTypeEnum cellEditorType = CellEditorTypeEnum.TEXT;
	/**
	 * Columns start read-only and visible, so isModifiable answers false until setEditable(true)
	 * is called.
	 */
	private boolean editable = false;
	private boolean visible = true;
	private boolean showDefaultValue = false;
	private boolean acceptDefaultValue = false;
	/**
	 * Callback slots, all null by default; in every two-argument callback the row of type T comes
	 * first and the value of type V second.
	 */
	private Function<T, V> valueGetter;
	private BiConsumer<T, V> editAction;
	private BiConsumer<T, V> command;
	private Function<String, V> stringToValueConverter;
	private Function<V, String> valueToStringConverter;
	private BiFunction<T, V, String> validator;
	private Function<T, Collection<V>> comboValuesGetter;
	/**
	 * JFace objects held by reference only; this class never creates or disposes them, so that
	 * stays with whoever sets them.
	 */
	private TableViewerColumn columnViewer;
	private CellEditor cellEditor;
	private Function<T, Collection<V>> notPreferredValuesGetter;
	private Function<V, String> tooltipForNotPreferredValues;
	private Function<T, Image> imageGetter;

	/**
	 * Private so that create() is the only way to obtain an instance.
	 */
	private TableColumnDescriptor() {
	}


	/**
	 * Type parameters are inferred from the assignment target, e.g. TableColumnDescriptor<Row,
	 * String> d = TableColumnDescriptor.create(); needs no explicit type arguments.
	 */
	public static <T, V> TableColumnDescriptor<T, V> create() {
		return new TableColumnDescriptor<T, V>();
	}

	public CellEditor getCellEditor() {
		return cellEditor;
	}

	public TableColumnDescriptor<T, V> setCellEditor(CellEditor cellEditor) {
		this.cellEditor = cellEditor;
		return this;
	}

	public BiConsumer<T, V> getEditAction() {
		return editAction;
	}

	/**
	 * Fills editAction, a different field from the one setCommand fills even though both
	 * parameters are named editCommand; setting one leaves the other unchanged.
	 */
	public TableColumnDescriptor<T, V> setEditAction(BiConsumer<T, V> editCommand) {
		this.editAction = editCommand;
		return this;
	}

	public boolean isEditable() {
		return this.editable;
	}

	public TableColumnDescriptor<T, V> setEditable(boolean editable) {
		this.editable = editable;
		return this;
	}

	public BiFunction<T, V, String> getValidator() {
		return validator;
	}

	public TableColumnDescriptor<T, V> setValidator(BiFunction<T, V, String> validator) {
		this.validator = validator;
		return this;
	}

	public CellEditorTypeEnum getCellEditorType() {
		return cellEditorType;
	}

	public TableColumnDescriptor<T, V> setCellEditorType(CellEditorTypeEnum cellEditor) {
		this.cellEditorType = cellEditor;
		return this;
	}

	public Function<T, V> getValueGetter() {
		return valueGetter;
	}

	public TableColumnDescriptor<T, V> setValueGetter(Function<T, V> valueGetter) {
		this.valueGetter = valueGetter;
		return this;
	}

	public Function<V, String> getValueToStringConverter() {
		return valueToStringConverter;
	}

	public TableColumnDescriptor<T, V> setValueToStringConverter(Function<V, String> valueToStringConverter) {
		this.valueToStringConverter = valueToStringConverter;
		return this;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public TableColumnDescriptor<T, V> setPropertyName(String propertyName) {
		this.propertyName = propertyName;
		return this;
	}

	public int getWeight() {
		return weight;
	}

	public TableColumnDescriptor<T, V> setWeight(int weight) {
		this.weight = weight;
		return this;
	}

	public int getMinimumWidth() {
		return minimumWidth;
	}

	public TableColumnDescriptor<T, V> setMinimumWidth(int minimumWidth) {
		this.minimumWidth = minimumWidth;
		return this;
	}

	public String getName() {
		return name;
	}

	public TableColumnDescriptor<T, V> setName(String name) {
		this.name = name;
		return this;
	}

	public boolean isShowDefaultValue() {
		return showDefaultValue;
	}

	public TableColumnDescriptor<T, V> setShowDefaultValue(boolean showDefaultValue) {
		this.showDefaultValue = showDefaultValue;
		return this;
	}

	public Function<String, V> getStringToValueConverter() {
		return stringToValueConverter;
	}

	public TableColumnDescriptor<T, V> setStringToValueConverter(Function<String, V> stringToValueConverter) {
		this.stringToValueConverter = stringToValueConverter;
		return this;
	}

	public TableViewerColumn getColumnViewer() {
		return columnViewer;
	}

	public TableColumnDescriptor<T, V> setColumnViewer(TableViewerColumn columnViewer) {
		this.columnViewer = columnViewer;
		return this;
	}

	public Function<T, Collection<V>> getComboValuesGetter() {
		return comboValuesGetter;
	}

	public TableColumnDescriptor<T, V> setComboValuesGetter(Function<T, Collection<V>> comboValuesGetter) {
		this.comboValuesGetter = comboValuesGetter;
		return this;
	}

	public BiConsumer<T, V> getCommand() {
		return command;
	}

	public TableColumnDescriptor<T, V> setCommand(BiConsumer<T, V> editCommand) {
		this.command = editCommand;
		return this;
	}

	public boolean isAcceptDefaultValue() {
		return acceptDefaultValue;
	}

	public TableColumnDescriptor<T, V> setAcceptDefaultValue(boolean acceptDefaultValue) {
		this.acceptDefaultValue = acceptDefaultValue;
		return this;
	}

	public Function<T, Collection<V>> getNotPreferredValuesGetter() {
		return notPreferredValuesGetter;
	}

	public TableColumnDescriptor<T, V> setNotPreferredValuesGetter(Function<T, Collection<V>> notPreferredValuesGetter) {
		this.notPreferredValuesGetter = notPreferredValuesGetter;
		return this;
	}

	/**
	 * The setter and getter are spelled Prefferred while the field is
	 * tooltipForNotPreferredValues, so callers must use the method names exactly as written.
	 */
	public TableColumnDescriptor<T, V> setTooltipForNotPrefferredValues(Function<V, String> tooltipForNotPrefferredValues) {
		this.tooltipForNotPreferredValues = tooltipForNotPrefferredValues;
		return this;
	}

	public Function<V, String> getTooltipForNotPrefferredValues() {
		return tooltipForNotPreferredValues;
	}

	public Function<T, Image> getImageGetter() {
		return imageGetter;
	}

	public TableColumnDescriptor<T, V> setImageGetter(Function<T, Image> imageGetter) {
		this.imageGetter = imageGetter;
		return this;
	}

	public boolean isVisible() {
		return visible;
	}

	public TableColumnDescriptor<T, V> setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	/**
	 * True only when both flags hold; with the defaults (visible true, editable false) it returns
	 * false.
	 */
	public boolean isModifiable() {
		if (this.isVisible() && this.isEditable()) {
			return true;
		}
		return false;
	}

}
