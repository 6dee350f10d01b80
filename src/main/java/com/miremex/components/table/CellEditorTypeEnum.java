package com.miremex.components.table;

/**
 * Types of {@link org.eclipse.jface.viewers.CellEditor} used in table viewers
 *
 */
public enum CellEditorTypeEnum {
	/**
	 * Default text cell editor
	 */
	TEXT,

	/**
	 * Editable combo box
	 */
	COMBO,

	/**
	 * Read-only combo box
	 */
	COMBO_UNEDITABLE,

	/**
	 * Editable combo box with text value input
	 */
	COMBO_TEXT,

	/**
	 * Color picker
	 */
	COLOR,
	
	/**
	 * Combo box based on decorator which has more functional then simple COMBO one
	 */
	NEW_COMBO
}
