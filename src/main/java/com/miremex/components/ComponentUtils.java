/*
 * Static helpers for SWT and JFace UI code: platform flags and derived dialog fonts, text
 * measurement through a short-lived GC, and sizing helpers that read or write whichever of
 * FormData, RowData or GridData a control carries. Hiding a FormData control zeroes its size and
 * attachment offsets and stores the old values in the control's data map under private keys, so
 * that a later show can put them back; a show restores only what an earlier hide stored.
 * Enablement is pushed down a control tree, and a per-control flag keeps children that were
 * disabled on their own disabled. Other helpers cover decorations, the caret position in
 * StyledText, scrolling a ScrolledComposite to reveal a control, ancestry tests and clipboard
 * parsing.
 */
package com.miremex.components;

import static com.miremex.util.ErrorHandlingUtils.error;

import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.Severity;
import com.miremex.util.Status;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.nebula.widgets.grid.GridEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Various utility methods for interface manipulations
 */
public class ComponentUtils {
	/**
	 * Each flag compares the platform OS string once, at class load; the strings differ, so at
	 * most one flag is true, and getOS falls back to LINUX when neither WIN nor MAC holds.
	 */
	public static final boolean WIN = "win32".equals(Platform.getOS());
	public static final boolean MAC = "macosx".equals(Platform.getOS());
	public static final boolean LINUX = "linux".equals(Platform.getOS());
	
	/**
	 * The bold and italic variants are built in the static block below from this font's FontData
	 * with the style replaced, so they keep its face and height.
	 */
	public static final Font dialogFont = JFaceResources.getDialogFont();
	public static final Font dialogBoldFont;
	public static final Font dialogItalicFont;
	static {
		{
			// setStyle overwrites the whole style rather than adding to it, so any italic in the
			// dialog font is dropped from the bold variant.
			FontData[] fontData = dialogFont.getFontData();
			for (int i = 0; i < fontData.length; i++) {
				fontData[i].setStyle(SWT.BOLD);
			}
			dialogBoldFont = new Font(dialogFont.getDevice(), fontData);
		}
		{
			// The FontData is fetched again instead of reusing the array above, whose entries now
			// carry SWT.BOLD.
			FontData[] fontData = dialogFont.getFontData();
			for (int i = 0; i < fontData.length; i++) {
				fontData[i].setStyle(SWT.ITALIC);
			}
			dialogItalicFont = new Font(dialogFont.getDevice(), fontData);
		}
	}
	/**
	 * SYMBOL_WIDTH below is computed at class load by measuring "a" in the JFace text font through
	 * getLabelWidth, which creates a GC on the default Display, so loading this class involves a
	 * Display.
	 */
	public static final int SCROLL_BAR_WIDTH = 17;
	
	// some frequently used sizes 
	public static final int SYMBOL_WIDTH = getLabelWidth("a", JFaceResources.getTextFont());
	
	/**
	 * The spacing constants below are pixel gaps used as layout margins and offsets.
	 */
	public static final int SPACING_BETWEEN_CONTROLS = 10;
	
	public static final int VERTICAL_SPACING_BETWEEN_WIDGETS = 10;
	public static final int VERTICAL_SPACING_SMALL = 5;
	public static final int VERTICAL_SPACING_LARGE = 20;
	public static final int VERTICAL_SPACING_BETWEEN_LABEL_AND_CONTROL = 2;
	public static final int VERTICAL_SPACING_BETWEEN_RADIO = 5;
	public static final int VERTICAL_SPACING_BETWEEN_RADIO_WHEN_CONTROLS = VERTICAL_SPACING_BETWEEN_WIDGETS;
	public static final int VERTICAL_SPACING_DESCRIPTION = 2;
	@Deprecated
	public static final int VERTICAL_SPACING_BETWEEN_BUTTONS_FOR_TABLE = 5;
	
	
	public static final int HORIZONTAL_SPACING_BETWEEN_WIDGETS = 10;
	public static final int HORIZONTAL_SPACING_BETWEEN_LABEL_AND_CONTROL = 10;
	public static final int HORIZONTAL_SPACING_BETWEEN_RADIO = 5;
	public static final int HORIZONTAL_SPACING_BETWEEN_RADIO_BUTTON_AND_ADDITIONAL_WIDGET = 5;
	@Deprecated
	public static final int HORIZONTAL_SPACING_BETWEEN_TABLE_AND_BUTTONS = 5;
	
	/**
	 * The number in each width name repeats its pixel value; the table heights below reuse these
	 * widths, so changing TEXT_WIDTH_DEVAULT_STRING_200 also changes MAX_TABLE_HEIGHT and the cap
	 * applied in getTableHeight.
	 */
	public static final int TEXT_WIDTH_INT_60 = 60;
	public static final int TEXT_WIDTH_SHORT_STRING_100 = 100;
	public static final int TEXT_WIDTH_LONG_150 = 150;
	public static final int TEXT_WIDTH_DEVAULT_STRING_200 = 200;
	public static final int TEXT_WIDTH_LONG_STRING_250 = 250;
	
	
	public static final int TABLE_DEFAULT_HEIGHT_250 = TEXT_WIDTH_LONG_STRING_250;
	public static final int TABLE_DEFAULT_HEIGHT_150 = TEXT_WIDTH_LONG_150;
	public static final int MAX_TABLE_HEIGHT = TEXT_WIDTH_DEVAULT_STRING_200;
	
	public static final int COMBO_PREFERRED_HEIGHT = 15;
	public static final int COMBO_PREFFERED_WIDTH = 130;
	public static final int HEIGHT_OF_BUTTON_AS_TEXT = 20;
	
	public static final int INDENT_LIKE_RADIO = 17;
	public static final int INDENT_LIKE_CHECKBOX = 17;
	
	public static OS getOS() {
		return WIN ? OS.WIN : (MAC ? OS.MAC : OS.LINUX); 
	}

	/**
	 * Measures str in the dialog font, caps it at fifteen widths of "A" and adds 20 pixels of
	 * padding. Example: if "A" is 8 pixels wide, the cap is 120, so a 50-pixel string gives 70 and
	 * a 200-pixel string gives 140.
	 */
	public static int getStringWidth(String str) {
		GC gc = new GC(Display.getDefault());
		gc.setFont(JFaceResources.getDialogFont());
		Point strCoord = gc.textExtent(str);
		Point symbCoord = gc.textExtent("A");
		int maxWidth = symbCoord.x * 15;
		// The GC is disposed before the comparison because only the measured Points are needed;
		// every measuring method here creates and disposes its own GC.
		gc.dispose();  
		if (strCoord.x > maxWidth) {
			return maxWidth + 20;
		} else {
			return strCoord.x + 20;
		}
	}

	/**
	 * Returns false for null or disposed widgets, so callers can test before touching a widget
	 * that may already be gone.
	 */
	public static boolean okToUse(Widget widget) {
		if (widget == null || widget.isDisposed()) {
			return false;
		} else {
			return true;
		}
	}
	
	public static boolean okToUse(Image img) {
		if (img == null || img.isDisposed()) 
			return false;
		else 
			return true;
	}

	/**
	 * Returns the widest extent in the dialog font; no labels gives 0.
	 */
	public static int getMaxLabelWidth(String ...labels) {
		int maxWidth = 0;
		GC gc = new GC(Display.getDefault());
		gc.setFont(JFaceResources.getDialogFont());
		
		for (String s : labels) {
			Point coord = gc.textExtent(s);
			if (coord.x>maxWidth)
				maxWidth = coord.x;
		}
		gc.dispose();  
		return maxWidth;
	}
	
	/**
	 * The result has one width per label, in the same order, so index i of the result belongs to
	 * labels[i].
	 */
	public static int[] getLabelsWidths(String[] labels) {
		int i = 0;
		int[] resWidth = new int[labels.length];
		GC gc = new GC(Display.getDefault());
		gc.setFont(JFaceResources.getDialogFont());
		
		for (String s : labels) {
			Point coord = gc.textExtent(s);
			resWidth[i++] = coord.x;
		}
		gc.dispose();  
		return resWidth;
	}
	
	/**
	 * The comparison with 0 always takes the extent width, since text extents are never negative,
	 * so the result is the plain width of the label.
	 */
	public static int getLabelWidth(String label) {
		int maxWidth = 0;
		GC gc = new GC(Display.getDefault());
		gc.setFont(JFaceResources.getDialogFont());
		
			Point coord = gc.textExtent(label);
			if (coord.x>maxWidth)
				maxWidth = coord.x;
		gc.dispose();  
		return maxWidth;
	}
	
	/**
	 * Returns the whole extent, giving the height as well as the width.
	 */
	public static Point getLabelExtent(String label) {
			GC gc = new GC(Display.getDefault());
			gc.setFont(JFaceResources.getDialogFont());
			Point coord = gc.textExtent(label);
		gc.dispose();  
		return coord;
	}

	/**
	 * Same measurement as above but with a caller-chosen font; SYMBOL_WIDTH relies on it during
	 * class initialisation.
	 */
	public static int getLabelWidth(String label, Font font) {
		int maxWidth = 0;
		GC gc = new GC(Display.getDefault());
		gc.setFont(font);
		Point coord = gc.textExtent(label);
		if (coord.x > maxWidth)
			maxWidth = coord.x;
		gc.dispose();
		return maxWidth;
	}
	
	/**
	 * Passes every child, visible or not; centerControlsHorizontaly decides which ones take part.
	 */
	public static void centerCompositeHorizontaly(Composite composite) {
		List<Control> controls = Arrays.asList(composite.getChildren());
		centerControlsHorizontaly(controls);
	}
	private static final String FORM_DATA_TOP_ATTACHMENT_KEY = "FORM_DATA_TOP_FORM_ATTACHMENT";
	/**
	 * Aligns a row of FormLayout controls on the tallest visible one: every other visible control
	 * gets its top attached to that control's center. Each control's first top attachment is
	 * stored under FORM_DATA_TOP_ATTACHMENT_KEY and put back at the start of each later call, so
	 * repeated calls start from the original tops instead of chaining center attachments. Every
	 * control must carry FormData, since its layout data is cast.
	 */
	public static void centerControlsHorizontaly(Collection<? extends Control> controls) {
		// A control whose parent does not use a FormLayout is reported through error before any
		// layout data is touched.
		controls.stream().map(control -> control.getParent())
			.filter(parent -> !(parent.getLayout() instanceof FormLayout))
			.findAny()
			.ifPresent(parent -> error("implemented for form layout only"));
		
		// With zero or one control there is nothing to align against.
		if (controls.size() <= 1) {
			return;
		}
		Control centralControl = null;
		int maxHeight = 0;
		
		// Only visible controls compete; the strict comparison keeps the first of several equally
		// tall controls. If none is visible, centralControl stays null, but the last loop then
		// changes no control.
		for (Control control : controls) {
			if (control.isVisible()) {
				int height = control.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
				if (maxHeight < height) {
					centralControl = control;
					maxHeight = height;
				} 
			} 
		}
		// store top offsets
		for (Control control : controls) {
			FormData formData = (FormData) control.getLayoutData();
			// On the first call a missing top becomes an attachment at 0 so that a value can be
			// stored; later calls put back that same FormAttachment object.
			if (control.getData(FORM_DATA_TOP_ATTACHMENT_KEY) == null) {
				if (formData.top == null) {
					formData.top = new FormAttachment(0);
				}
				control.setData(FORM_DATA_TOP_ATTACHMENT_KEY, formData.top);
			} else {
				formData.top = (FormAttachment) control.getData(FORM_DATA_TOP_ATTACHMENT_KEY);
			}
		}
		// reset top offsets
		for (Control control : controls) {
			FormData formData = (FormData) control.getLayoutData();
			if (control.isVisible()) {
				// The central control and hidden controls keep the top that the store loop just
				// restored.
				if (control != centralControl) {
					formData.top = new FormAttachment(centralControl, 0, SWT.CENTER);
				}
			}
		}
	}
	

	/**
	 * Each control's own kind of layout data decides which field setWidth writes.
	 */
	public static void setControlsWidth(int width, Collection<? extends Control> controls) {
		for (Control control : controls) {
			setWidth(control, width);
		}
	}
	
	public static void setControlsHeight(int height, Collection<? extends Control> controls) {
		for (Control control : controls) {
			setHeight(control, height);
		}
	}
	
	public static void setControlsWidth(int width, Control ...controls) {
		for (Control control : controls) {
			setWidth(control, width);
		}
	}

	/**
	 * Example: if the widest preferred width is 120, every control is given 125, the extra 5 being
	 * ADDITIONAL_WIDTH_OF_LABELS.
	 */
	public static void setControlsWidthToMax(Collection<? extends Control> controls) {
		int maxWidth = getMaxWidth(controls);
		maxWidth += ADDITIONAL_WIDTH_OF_LABELS;
		setControlsWidth(maxWidth, controls);
	}
	
	/**
	 * Uses widths already set in layout data rather than preferred sizes, so controls only grow to
	 * the widest width assigned earlier.
	 */
	public static void updateControlsWidthToMax(Collection<? extends Control> controls) {
		int maxWidth = getMaxWidthFromLayoutData(controls);
		setControlsWidth(maxWidth, controls);
	}

	public static int getMaxWidth(Collection<? extends Control> controls) {
		int maxWidth = 0;
		for (Control control : controls) {
			int labelWidth = control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
			if (labelWidth>maxWidth)
				maxWidth = labelWidth;
		}
		return maxWidth;
	}
	
	/**
	 * -1 marks layout data of another kind, and it also equals SWT.DEFAULT, the initial value of
	 * these fields, so a width never set is logged too. Because of Math.max a -1 never lowers the
	 * result; an empty collection gives 0.
	 */
	public static int getMaxWidthFromLayoutData(Collection<? extends Control> controls) {
		int maxWidth = 0;
		for (Control control : controls) {
			int width = -1; 
			Object layoutData = control.getLayoutData();
			if (layoutData instanceof FormData) {
				width = ((FormData)layoutData).width;
			} else if (layoutData instanceof RowData) {
				width = ((RowData)layoutData).width;
			} else if (layoutData instanceof GridData) {
				width = ((GridData)layoutData).widthHint;
			}
			if (width == -1) {
				ErrorHandlingUtils.log(ALComponentsPlugin.getDefault(), "LABEL WIDTH IS NOT SETTED");
			}
			maxWidth = Math.max(maxWidth, width);
		}
		return maxWidth;
	}
	
	/**
	 * Heights are computed for the given width hint, so wrapping controls report their wrapped
	 * height.
	 */
	public static int getMaxHeight(Collection<? extends Control> controls, int width) {
		int maxHeight = 0;
		for (Control control : controls) {
			int labelHeight = control.computeSize(width, SWT.DEFAULT).y;
			if (labelHeight > maxHeight)
				maxHeight = labelHeight;
		}
		return maxHeight;
	}

	public static void setControlsWidthToMax(Control ...controls) {
		setControlsWidthToMax(Arrays.asList(controls));
	}

	/**
	 * Writes FormData.width, RowData.width or GridData.widthHint; other or missing layout data is
	 * reported through error and left unchanged.
	 */
	public static void setWidth(Control control, int width) {
		Object layoutData = control.getLayoutData();
		if (layoutData instanceof FormData) {
			((FormData)layoutData).width = width;
		} else if (layoutData instanceof RowData) {
			((RowData)layoutData).width = width;
		} else if (layoutData instanceof GridData) {
			((GridData)layoutData).widthHint = width;
		} else {
			error("unimplement");
		}
	}
	/**
	 * Reads the same field setWidth writes; after reporting unsupported layout data it returns -1.
	 */
	public static int getWidth(Control control) {
		Object layoutData = control.getLayoutData();
		if (layoutData instanceof FormData) {
			return ((FormData)layoutData).width;
		} else if (layoutData instanceof RowData) {
			return ((RowData)layoutData).width;
		} else if (layoutData instanceof GridData) {
			return ((GridData)layoutData).widthHint;
		} else {
			error("unimplement");
			return -1;
		}
	}
	/**
	 * Height counterpart of setWidth, writing height or heightHint.
	 */
	public static void setHeight(Control control, int height) {
		Object layoutData = control.getLayoutData();
		if (layoutData instanceof FormData) {
			((FormData)layoutData).height = height;
		} else if (layoutData instanceof RowData) {
			((RowData)layoutData).height = height;
		} else if (layoutData instanceof GridData) {
			((GridData)layoutData).heightHint = height;
		} else {
			error("unimplement");
		}
	}
	public static void setControlsVisibilityHorizontally(boolean visible, Control ...controls) {
		for (Control control : controls) {
			setControlVisibilityHorizontally(visible, control);
		}
	}
	public static void setControlsVisibilityVertically(boolean visible, Control ...controls) {
		for (Control control : controls) {
			setControlVisibilityVertically(visible, control);
		}
	}
	/**
	 * Collapses or restores a FormData control along the vertical axis. Hiding a visible control
	 * stores its height and top and bottom offsets and then zeroes them; showing a hidden control
	 * puts them back only if a hide stored a height. A call that does not change visibility leaves
	 * the layout data alone, and null layout data only toggles visibility. The cast needs FormData
	 * or null.
	 */
	public static void setControlVisibilityHorizontally(boolean visible, Control control) {
		FormData layoutData = (FormData) control.getLayoutData();
		// getVisible reports the control's own flag, not its ancestors', so a control inside a
		// hidden parent still counts as visible here.
		boolean wasVisible = control.getVisible();
		if (layoutData != null) {
			if (wasVisible) {
				if (!visible) {
					// record cached properties
					control.setData(PREVIOUS_HEIGHT_KEY, layoutData.height);
					layoutData.height = 0;
					
					saveAttachmentOffset(control, layoutData.top, PREVIOUS_TOP_OFFSET_KEY);
					saveAttachmentOffset(control, layoutData.bottom, PREVIOUS_BOTTOM_OFFSET_KEY);
				}
			} else {
				if (visible) {
					// A control that started out hidden never had values stored, so showing it
					// keeps its current layout data.
					if (control.getData(PREVIOUS_HEIGHT_KEY) != null) {
						// restore cached properties
						layoutData.height = (Integer) control.getData(PREVIOUS_HEIGHT_KEY);
						restoreAttachmentOffset(control, layoutData.top, PREVIOUS_TOP_OFFSET_KEY);
						restoreAttachmentOffset(control, layoutData.bottom, PREVIOUS_BOTTOM_OFFSET_KEY);
					}
				}
			}
			
		}
		
		// setVisible is called only on a real change, after the layout data has been adjusted.
		if (wasVisible != visible) {
			control.setVisible(visible);
		}
	}
	
	/**
	 * Writes the stored offset into whatever attachment the layout data holds now, even if it is a
	 * different object from the one saved. The parameter carries any of the offset keys, not only
	 * the top one.
	 */
	private static void restoreAttachmentOffset(Control control, FormAttachment attachment, String PREVIOUS_TOP_OFFSET_KEY) {
		Object height = control.getData(PREVIOUS_TOP_OFFSET_KEY);
		if (attachment != null && height != null) {
			attachment.offset = (Integer) height;
		}
	}

	/**
	 * Stores and then zeroes the offset; with no attachment nothing is stored, so the matching
	 * restore skips it.
	 */
	private static void saveAttachmentOffset(Control control, FormAttachment attachment, String PREVIOUS_TOP_OFFSET_KEY) {
		if (attachment != null) {
			control.setData(PREVIOUS_TOP_OFFSET_KEY, attachment.offset);
			attachment.offset = 0;
		}
	}

	/**
	 * These keys live in each widget's data map and are shared by the horizontal, vertical and
	 * combined visibility methods, so mixing them reads and writes the same entries.
	 */
	private static final String PREVIOUS_HEIGHT_KEY = "PREVIOUS_HEIGHT";
	private static final String PREVIOUS_TOP_OFFSET_KEY = "PREVIOUS_TOP_OFFSET";
	private static final String PREVIOUS_BOTTOM_OFFSET_KEY = "PREVIOUS_BOTTOM_OFFSET";
	private static final String PREVIOUS_WIDTH_KEY = "PREVIOUS_WIDTH";
	private static final String PREVIOUS_LEFT_OFFSET_KEY = "PREVIOUS_LEFT_OFFSET";
	private static final String PREVIOUS_RIGHT_OFFSET_KEY = "PREVIOUS_RIGHT_OFFSET";
	
	/**
	 * Counterpart of setControlVisibilityHorizontally on the other axis: stores, zeroes and
	 * restores width and the left and right offsets.
	 */
	public static void setControlVisibilityVertically(boolean visible, Control control) {
		FormData layoutData = (FormData) control.getLayoutData();
		boolean wasVisible = control.getVisible();
		
		if (layoutData != null) {
			if (wasVisible) {
				if (!visible) {
					// record cached properties
					control.setData(PREVIOUS_WIDTH_KEY, layoutData.width);
					layoutData.width = 0;
					
					saveAttachmentOffset(control, layoutData.left, PREVIOUS_LEFT_OFFSET_KEY);
					saveAttachmentOffset(control, layoutData.right, PREVIOUS_RIGHT_OFFSET_KEY);
				}
			} else {
				if (visible) {
					if (control.getData(PREVIOUS_WIDTH_KEY) != null) {
						// restore cached properties
						layoutData.width = (Integer) control.getData(PREVIOUS_WIDTH_KEY);
						restoreAttachmentOffset(control, layoutData.left, PREVIOUS_LEFT_OFFSET_KEY);
						restoreAttachmentOffset(control, layoutData.right, PREVIOUS_RIGHT_OFFSET_KEY);
					}
				}
			}
		} 
		
		if (wasVisible != visible) {
			control.setVisible(visible);
		}
		
	}	

	public static void setControlsVisibility(boolean visible, Control ...controls) {
		for (Control control : controls) {
			setVisible(control, visible);
		}
	}
	/**
	 * Hides or shows a control and takes it out of or back into its layout. FormData handles both
	 * axes through the stored size and offsets; GridData and RowData use their exclude flag;
	 * anything else, null included, is only logged. visible is applied before the layout data
	 * here, but wasVisible is read first, so the caching decisions are the same as in the
	 * single-axis methods. Nothing here lays out the parent again.
	 */
	public static void setVisible(Control control, boolean visible) {
		boolean wasVisible = control.getVisible();
		
		if (wasVisible != visible) {
			control.setVisible(visible);
		}
		
		Object layoutData = control.getLayoutData();
		
		if (layoutData instanceof FormData) {
			FormData data = ((FormData)layoutData);
			if (wasVisible) {
				if (!visible) {
					// record cached properties
					control.setData(PREVIOUS_HEIGHT_KEY, data.height);
					data.height = 0;
					saveAttachmentOffset(control, data.top, PREVIOUS_TOP_OFFSET_KEY);
					saveAttachmentOffset(control, data.bottom, PREVIOUS_BOTTOM_OFFSET_KEY);

					control.setData(PREVIOUS_WIDTH_KEY, data.width);
					data.width = 0;
					saveAttachmentOffset(control, data.left, PREVIOUS_LEFT_OFFSET_KEY);
					saveAttachmentOffset(control, data.right, PREVIOUS_RIGHT_OFFSET_KEY);
					
				}
			} else {
				if (visible) {
					// Height and width are restored independently, each only if its own value was
					// stored.
					if (control.getData(PREVIOUS_HEIGHT_KEY) != null) {
						// restore cached properties
						data.height = (Integer) control.getData(PREVIOUS_HEIGHT_KEY);
						restoreAttachmentOffset(control, data.top, PREVIOUS_TOP_OFFSET_KEY);
						restoreAttachmentOffset(control, data.bottom, PREVIOUS_BOTTOM_OFFSET_KEY);
					}
					if (control.getData(PREVIOUS_WIDTH_KEY) != null) {
						// restore cached properties
						data.width = (Integer) control.getData(PREVIOUS_WIDTH_KEY);
						restoreAttachmentOffset(control, data.left, PREVIOUS_LEFT_OFFSET_KEY);
						restoreAttachmentOffset(control, data.right, PREVIOUS_RIGHT_OFFSET_KEY);
					}
				}
			}

		} else if (layoutData instanceof GridData) {
			((GridData)layoutData).exclude = !visible;
		} else if (layoutData instanceof RowData) {
			((RowData)layoutData).exclude = !visible;
		} else {
			ErrorHandlingUtils.log("unimplemented layout data: "+ layoutData);
		}
	}


	/**
	 * Padding added by setControlsWidthToMax on top of the widest preferred width.
	 */
	public static final int ADDITIONAL_WIDTH_OF_LABELS = 5;


	/**
	 * Disposes only the control shown in the editor, not the editor; a null editor or a null
	 * control does nothing.
	 */
	public static void disposeEditor(TableEditor editor) {
		if (null!=editor) {
			Control control = editor.getEditor();
			if (null!=control)
				control.dispose();
		}
	}
	
	public static void disposeEditor(GridEditor editor) {
		if (null!=editor) {
			Control control = editor.getEditor();
			if (null!=control)
				control.dispose();
		}
	}

	/**
	 * Disposes the direct children; disposing a control also disposes the controls inside it.
	 */
	public static void disposeCompositeChildren(Composite parent) {
		for (Control control : parent.getChildren())
			control.dispose();
	}
	
	/**
	 * Measures preferred heights and then applies the largest through setHeight, so each control's
	 * layout data must be of a kind setHeight handles.
	 */
	public static void setControlsHeightToMax(Collection<Control> controls) {
		int maxHeight = 0;
		for (Control control : controls) {
			int height = control.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
			if (height>maxHeight)
				maxHeight = height;
		}
		setControlsHeight(maxHeight, controls);
	}


	/**
	 * The cap applies when the sum reaches MAX_TABLE_HEIGHT: 12 rows of 18 give 219 and return
	 * 200, and a result of exactly 200 also returns 200.
	 */
	public static int getTableHeight(Table table) {
		// The height is all rows plus 3, with 5 more on Linux, capped at MAX_TABLE_HEIGHT.
		// Example: 4 rows of 18 give 4*18+3 = 75. An empty table gives 3.
		int result = table.getItemCount() * table.getItemHeight();
		result+=3;
		
		if ("linux".equals(Platform.getOS())) {
			result += 5;	
		}
		
		int maxHeight = MAX_TABLE_HEIGHT;
		
	    if (result<maxHeight)
	    	return result;
	    else
	    	return maxHeight;
	}

	/**
	 * An error shows the error image with the message; otherwise the hover is hidden before the
	 * decoration itself is hidden.
	 */
	public static void decorateError(ControlDecoration deco, boolean hasError, String message) {
		if (hasError) {
			deco.setImage(ImageConstants.ERROR_DECORATOR);
			deco.setDescriptionText(message);
			deco.show();
		} else {
			deco.hideHover();
			deco.hide();
		}
	}

	/**
	 * Nothing changes while the parent is disabled, not even the stored flag. Otherwise the
	 * requested state is stored under ENABLED_KEY before the tree is walked, so a child disabled
	 * this way is skipped when an ancestor is later enabled or disabled, and it stays disabled.
	 */
	public static void setEnabled(Control ctrl, boolean enable) {
		if (!ctrl.getParent().isEnabled()) {
			return;
		}
		ctrl.setData(ENABLED_KEY, enable);
		setEnabledRecursively(ctrl, enable);
	}
	private static final String ENABLED_KEY = "enabled";


	/**
	 * A control holding an IEnableable under "ENABLEMENT_DELEGATE" receives the state through it,
	 * and its children are not visited here.
	 */
	private static void setEnabledRecursively(Control ctrl, boolean enable) {
		Object value = ctrl.getData("ENABLEMENT_DELEGATE");
		if ((value != null) && (value instanceof IEnableable)) {
			((IEnableable)value).setEnabled(enable);
		} else {
			ctrl.setEnabled(enable);
			
			if (ctrl instanceof Composite) {
				Control[] children = ((Composite)ctrl).getChildren();
				for (Control child : children) {
					Object v = child.getData(ENABLED_KEY);
					// A child never passed to setEnabled has no flag and follows its parent; a
					// child flagged false is left untouched.
					if ((v == null) || ((Boolean)v).booleanValue()) {
						setEnabledRecursively(child, enable);
					}
				}
			}
		}
	}


	/**
	 * Same show and hide sequence as decorateError, but with the tooltip image.
	 */
	public static void decoratorHandler(ControlDecoration decorator, boolean hasTooltip, String message) {
		if (hasTooltip) {
			decorator.setImage(ImageConstants.TOOLTIP_DECORATOR);
			decorator.setDescriptionText(message);
			decorator.show();
		} else {
			decorator.hideHover();
			decorator.hide();
		}
	}
	/**
	 * OK hides the decoration. ERROR shows the error image and WARNING the tooltip image; any
	 * other severity keeps the image already set, and its message is still set and shown.
	 */
	public static void decoratorHandler(ControlDecoration decorator, Status status) {
		if (status.getSeverity() == Severity.OK) {
			decorator.hideHover();
			decorator.hide();	
		} else {
			switch (status.getSeverity()) {
			case ERROR:
				decorator.setImage(ImageConstants.ERROR_DECORATOR);
				break;
			case WARNING:
				decorator.setImage(ImageConstants.TOOLTIP_DECORATOR);
				break;
			default:
				break;
			}
			decorator.setDescriptionText(status.getMessage());
			decorator.show();
		}
	}


	/**
	 * Zero-based index of the line holding the caret.
	 */
	public static int getLineNumberAtOffset(StyledText text) {
		return text.getLineAtOffset(text.getCaretOffset());
	}
	
	public static String getLineAtOffset(StyledText text) {
		return text.getLine(getLineNumberAtOffset(text));
	}
	
	public static int getOffsetAtLine(StyledText text) {
		return text.getOffsetAtLine(getLineNumberAtOffset(text));
	}
	
	/**
	 * Caret column within its line. Example: the line starts at offset 40 and the caret is at 47,
	 * giving 7.
	 */
	public static int getOffsetInLine(StyledText text) {
		return text.getCaretOffset() - getOffsetAtLine(text);
	}


	/**
	 * Adds the same listener to ctrl and to every descendant that exists now; controls created
	 * later are not covered.
	 */
	public static void addListenerRecursively(Control ctrl, int event, Listener listener) {
		ctrl.addListener(event, listener);
		
		if (ctrl instanceof Composite) {
			Control[] children = ((Composite)ctrl).getChildren();
			for (Control child : children) {
				addListenerRecursively(child, event, listener);
			}
		}
	}

	/**
	 * returns position of control in the coordinate system of the scrolled composite's content 
	 */
	public static Point getControlLocation(ScrolledComposite composite, Control control) {
		// Adds each getLocation, which is relative to the parent, up the chain until the content
		// is reached. The content's own location, which moves as the composite scrolls, is not
		// added, so the result does not depend on the scroll position. control must be the content
		// or lie inside it.
		Point point = new Point(0, 0);
		Control content = composite.getContent();
		while (true) {
			if (control == content) {
				break;
			}
			Point location = control.getLocation();
			point.x += location.x; 
			point.y += location.y;
			control = control.getParent();
		}
		return point;
	}
	
	/**
	 * returns position of control in the coordinate system of composite 
	 */
	public static Point getControlLocation(Composite composite, Control control) {
		// Same walk with any composite as the stopping point; that composite's own location is not
		// added, and control must be the composite or lie inside it.
		Point point = new Point(0, 0);
		while (true) {
			if (control == composite) {
				break;
			}
			Point location = control.getLocation();
			point.x += location.x; 
			point.y += location.y;
			control = control.getParent();
		}
		return point;
	}
	
	/**
	 * Finds the nearest ScrolledComposite ancestor, starting from the parent so that control
	 * itself is never returned; null if there is none.
	 */
	public static ScrolledComposite getScrolledComposite(Control control) {
		Composite parent = control.getParent();
		while (parent != null) {
			if (parent instanceof ScrolledComposite) {
				return (ScrolledComposite) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * Does nothing when the control has no ScrolledComposite ancestor.
	 */
	public static void ensureVisible(Control item, Margins margins) {
		ScrolledComposite composite = getScrolledComposite(item);
		if (composite != null) {
			ensureVisible(composite, item, margins);
		}
	}
	public static void ensureVisible(Control item) {
		ensureVisible(item, new Margins(0, 0, 0, 0));
	}
	public static void ensureVisible(ScrolledComposite scrolledComposite, Control item, Margins margins) {
		// FormText controls are not scrolled to
		if (item instanceof FormText) {
			return;
		}
		
		// Despite its name this is the item's size; both Points are fresh objects, which
		// scrollToRevealArea changes in place.
		Point scrollLocation = item.getSize();
		scrollToRevealArea(scrolledComposite, 
				getControlLocation(scrolledComposite, item), 
				scrollLocation, 
				margins
		);
	}
	public static void ensureVisible(ScrolledComposite scrolledComposite, Control item) {
		ensureVisible(scrolledComposite, item, new Margins(0, 0, 0, 0));
	}
	/**
	 * Works out a new origin that brings the item's margin-widened rectangle into view, axis by
	 * axis. An area that fits and runs past the far edge is scrolled so its end meets that edge;
	 * client width 300, origin 500, item at 900 of width 50 gives 950 > 800, so x = 650. An area
	 * starting before the origin is also end-aligned when it fits (item at 420 of width 50 gives x
	 * = 170), and start-aligned when it is larger than the view.
	 */
	private static void scrollToRevealArea(ScrolledComposite scrolledComposite, Point point, Point size, Margins margins) {
        Rectangle contentArea = scrolledComposite.getClientArea();
        Point origin = scrolledComposite.getOrigin();

        // Margins grow the target on every side: the start moves back by left or top and the size
        // grows by both margins of the axis.
        point.x = point.x - margins.left;
        point.y = point.y - margins.top;
        size.x = size.x + margins.left + margins.right;
        size.y = size.y + margins.top + margins.bottom;

        int x = origin.x;
        int y = origin.y;
        if (size.x < contentArea.width
        	&& point.x + size.x > origin.x + contentArea.width) {
			x = point.x + size.x - contentArea.width;
		}
        if (point.x < x) {
        	if (size.x < contentArea.width) {
				x = point.x + size.x - contentArea.width;
			} else {
				x = point.x;
			}
        }
        if (size.y < contentArea.height
        		&& point.y+size.y > origin.y+contentArea.height) {
        	y = point.y + size.y - contentArea.height;
        }
        if (point.y < y) {
        	if (size.y < contentArea.height) {
				y = point.y + size.y - contentArea.height;
			} else {
				y = point.y;
			}
        }
        // setOrigin is called only when at least one coordinate changed.
        if (origin.x != x || origin.y != y) {
        	scrolledComposite.setOrigin(x, y);
    	}
	}
	
	/**
	 * Strict ancestor test: the walk starts at control's parent, so a control is not its own
	 * parent.
	 */
	public static boolean isParent(Control parent, Control control) {
		return isParentOrSame(parent, control.getParent());
	}

	/**
	 * Walks up the parent chain until it reaches parent (true) or runs past the top (false).
	 */
	public static boolean isParentOrSame(Control parent, Control control) {
		if (control == null || parent == null) {
			return false;
		}
		if (control.equals(parent)) {
			return true;
		}
		return isParentOrSame(parent, control.getParent());
	}

	/**
	 * Ties the color's disposal to the current Display's dispose event; the isDisposed check lets
	 * a caller dispose it earlier without a second dispose. This must run on a UI thread, since
	 * Display.getCurrent() is used and addListener is then called on it.
	 */
	public static Color createDisposableColor(int red, int green, int blue) {
		Display display = Display.getCurrent();
		final Color color = new Color(display, red, green, blue);
		
		display.addListener(SWT.Dispose, event -> { 
			if (!color.isDisposed()) {
				color.dispose();
			}
		});
		
		return color;
	}

	/**
	 * reads data from Clipboard and returns tokens separated by separator
	 */
	public static String[] getClipboardData(String separator) {
		// Reads the clipboard text and disposes the clipboard at once. Semicolons become tabs; if
		// the text has any dot, commas become tabs as cell separators, otherwise commas become
		// decimal dots. The result is split with separator as a regular expression. Example:
		// "1,5;2,5" becomes "1.5\t2.5" and splits on "\t" into "1.5" and "2.5", while "1.5,2.5"
		// becomes "1.5\t2.5". With no text on the clipboard the result is null.
		Clipboard cb = new Clipboard(Display.getCurrent());
        // Get the clipboard contents
        String trData = (String) cb.getContents(TextTransfer.getInstance());
        cb.dispose();
        
        String[] tokenz = null;
		if (trData != null) {   // if there is something to paste do it
        	//Postprocess clipboard data in order to minimize separator variety
			
			//Following code supposes number token is created in English locale 
			//where floating point number is separated from integer with dot.
        	trData = trData.replaceAll(";", "\t");
    		if (trData.contains(".")) { //if dot is the decimal separator, commas separate cells
    			trData = trData.replaceAll(",", "\t");
    		} else {  			  //if float numbers are separated with comma use dot as sep
    			trData = trData.replaceAll(",", ".");
    		}
        	tokenz = trData.split(separator);
        }
		return tokenz;
	}
	
	/**
	 * Checks if rectangle <strong>r2</strong> is contained in the rectangle <strong>r1</strong> and returns true if that true or false otherways
	 * @param r1 -- rectangle
	 * @param r2 -- test rectangle
	 */
	public static boolean rectangleContainsRectangle(Rectangle r1, Rectangle r2) {
		// Tests the top-left and bottom-right pixels, hence the -1. Example: r1 (0,0,10,10)
		// contains r2 (5,5,5,5), whose last pixel is 9,9, but not a width of 6, whose last pixel
		// is at x 10.
		if (r1.contains(r2.x, r2.y) && r1.contains(r2.x + r2.width - 1, r2.y + r2.height - 1)) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only when the focused control lies strictly inside ctrl; ctrl itself holding focus
	 * gives false, since isParent starts from the parent.
	 */
	public static boolean containsFocusControl(Control ctrl) {
		Control focusControl = Display.getCurrent().getFocusControl();
		if (focusControl != null) {
			if (isParent(ctrl, focusControl)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * A null selection counts as empty.
	 */
	public static boolean isEmpty(ISelection selection) {
		return (selection == null || selection.isEmpty());
	}

	/**
	 * Prefers the calling thread's Display and otherwise uses the default one.
	 */
	public static Display getDisplay() {
		Display current = Display.getCurrent();
		if (current == null) {
			current = Display.getDefault();
		}
		return current;
	}
	
}
