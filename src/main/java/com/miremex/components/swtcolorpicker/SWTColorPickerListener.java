/*
 * Callback contract for colour or material changes reported by the picker.
 */
package com.miremex.components.swtcolorpicker;

public interface SWTColorPickerListener {
	void colorChanged(SWTColorEvent event);
}
