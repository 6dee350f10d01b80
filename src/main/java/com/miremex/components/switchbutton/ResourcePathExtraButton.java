/*
 * Builds an options popup button with two menu items, one for absolute paths and one for relative
 * paths. Each item passes its own ExtraButton value to the caller's action, visibility and enable
 * callbacks.
 */
package com.miremex.components.switchbutton;

import com.miremex.components.ImageConstants;
import com.miremex.ui.PathMenuTexts;
import com.miremex.util.ErrorHandlingUtils;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

public class ResourcePathExtraButton extends PopupButton {

	public enum ExtraButton {USE_ABSOLUTE_PATH, USE_RELATIVE_PATH}
	
	public ResourcePathExtraButton(Composite parent, Consumer<ExtraButton> action, Function<ExtraButton, Boolean> visibilityFunction, Function<ExtraButton, Boolean> enableFunction) {
		super(parent, ImageConstants.OPTIONS, buildMenuItems(action, visibilityFunction, enableFunction));
	}

	/**
	 * When either function is null its item counts as visible or enabled. The checks are lambdas,
	 * so the functions run whenever the popup evaluates them, not once here.
	 */
	private static PopupItemDescriptor[] buildMenuItems(Consumer<ExtraButton> action, Function<ExtraButton, Boolean> visibilityFunction, Function<ExtraButton, Boolean> enableFunction) {
		return new PopupItemDescriptor[] {
			new PopupItemDescriptor(PathMenuTexts.useAbsolutePath,
					null,
					() -> visibilityFunction == null ? true : visibilityFunction.apply(ExtraButton.USE_ABSOLUTE_PATH),
					() -> enableFunction == null ? true : enableFunction.apply(ExtraButton.USE_ABSOLUTE_PATH),
					() -> {
						// Exceptions thrown by the action are logged here and do not propagate out
						// of the menu handler.
						try {
							action.accept(ExtraButton.USE_ABSOLUTE_PATH);
						} catch (Exception e1) {
							ErrorHandlingUtils.log(e1);
						}
					}),

			new PopupItemDescriptor(PathMenuTexts.useRelativePath,
					null,
					() -> visibilityFunction == null ? true : visibilityFunction.apply(ExtraButton.USE_RELATIVE_PATH),
					() -> enableFunction == null ? true : enableFunction.apply(ExtraButton.USE_RELATIVE_PATH),
					() -> {
						// Mirrors the absolute-path item but sends USE_RELATIVE_PATH.
						try {
							action.accept(ExtraButton.USE_RELATIVE_PATH);
						} catch (Exception e) {
							ErrorHandlingUtils.log(e);
						}
					})
				};
	}
}
