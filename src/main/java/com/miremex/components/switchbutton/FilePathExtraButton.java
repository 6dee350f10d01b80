/*
 * Offers a popup menu with two conversions for the path typed in a Text widget: make it absolute
 * against curRelPath, or make it relative to curRelPath. Each item's enabled state is worked out
 * from the widget's current text every time the menu is built. The result of the chosen conversion
 * goes to updatePathAction and is not written into the widget here.
 */
package com.miremex.components.switchbutton;

import com.miremex.components.ComponentUtils;
import com.miremex.components.ImageConstants;
import com.miremex.ui.PathTexts;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.io.File;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class FilePathExtraButton extends PopupButton {

	public FilePathExtraButton(Composite parent,
			Text textWidget, Consumer<String> updatePathAction, String curRelPath, boolean dontCheckFileExistence) {
		super(parent, 
				ImageConstants.OPTIONS,
				createItems(textWidget, updatePathAction, curRelPath, dontCheckFileExistence));
	}
	
	/**
	 * Both items have no image and no visibility supplier, so they always appear and only their
	 * enabled state changes. A conversion that throws is logged and leaves the path unchanged.
	 */
	private static PopupItemDescriptor[] createItems(Text textWidget, Consumer<String> updatePathAction, String curRelPath, boolean dontCheckFileExistence) {
		PopupItemDescriptor absolutePath = new PopupItemDescriptor(PathTexts.toAbsolutePath, 
				null, null, 
				() -> isTextPathValid(curRelPath, textWidget, false, dontCheckFileExistence),
				() -> {
					try {
						String absPath = new File(curRelPath, textWidget.getText()).getCanonicalPath();
					    updatePathAction.accept(absPath);
					} catch (Exception e) {
						ErrorHandlingUtils.log(e);
					}
				});
		
		PopupItemDescriptor relativePath = new PopupItemDescriptor(PathTexts.toRelativePath, 
				null, null,  
				() -> isTextPathValid(curRelPath, textWidget, true, dontCheckFileExistence),
				() -> {
					try {
						String newPath = FileUtils.getRelativePath(curRelPath, textWidget.getText());
						updatePathAction.accept(newPath);
					} catch (Exception e) {
						ErrorHandlingUtils.log(e);
					}
				});
		
		return new PopupItemDescriptor[] { absolutePath, relativePath };
	}
	
	private static boolean isTextPathValid(String curRelPath, Text text, boolean newPathIsRelative, boolean dontCheckFileExistence) {
		if(ComponentUtils.okToUse(text)) {
			return isPathValid(curRelPath, text.getText(), newPathIsRelative, dontCheckFileExistence);
		} else {
			return false;
		}
	}

	/**
	 * Null or empty text disables both items. With dontCheckFileExistence, only the form of the
	 * path counts: "data/in.csv" enables the absolute item and disables the relative one.
	 * Otherwise the target must exist. The relative item checks the path as given, which resolves
	 * a relative path against the working directory. The absolute item checks the path under
	 * curRelPath.
	 */
	private static boolean isPathValid(String curRelPath, String path, boolean newPathIsRelative, boolean dontCheckFileExistence) {
		if(path == null || path.isEmpty()) {
			return false;
		} else if(dontCheckFileExistence) {
			File file = new File(path);
			if(newPathIsRelative) {
				return file.isAbsolute();
			} else {
				return !file.isAbsolute();
			}
		} else {
			File file;
			if(newPathIsRelative) {
				file = new File(path);
			} else {
				file = new File(curRelPath, path);
			}
			return file.exists();
		}
	}
}
