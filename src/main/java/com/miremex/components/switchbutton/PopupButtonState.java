/*
 * Describes one selectable state of a StatePopupButton: a base image name from which the button's
 * image keys are formed, and a menu label. It can also hold a predicate and an action. The three
 * predefined states have neither.
 */
package com.miremex.components.switchbutton;

import com.miremex.ui.EditorTexts;

import java.util.function.Consumer;
import java.util.function.Predicate;

public class PopupButtonState {
	public static final PopupButtonState STATIC_VALUE_EDITOR = new PopupButtonState("SwitchToStaticValueEditor", EditorTexts.staticValueEditor);
	public static final PopupButtonState STATIC_CODE_EDITOR = new PopupButtonState("SwitchToStaticCodeEditor", EditorTexts.staticCodeEditor);
	public static final PopupButtonState DYNAMIC_CODE_EDITOR = new PopupButtonState("SwitchToDynamicCodeEditor", EditorTexts.dynamicCodeEditor);

	private final String imageName;
	private final String text;
	/**
	 * Tested against the button's active state each time the menu is built; when it is null, this
	 * state's menu item is always visible.
	 */
	private Predicate<PopupButtonState> visibilityPredicate;
	private Consumer<PopupButtonState> action;
	
	public PopupButtonState(String imageName, String text) {
		this.imageName = imageName;
		this.text = text;
	}
	
	public PopupButtonState(String imageName, String text, Predicate<PopupButtonState> visibilityPredicate, Consumer<PopupButtonState> action) {
		this(imageName, text);
		this.visibilityPredicate = visibilityPredicate;
		this.action = action;
	}

	public String getImageName() {
		return imageName;
	}

	public String getText() {
		return text;
	}

	public Predicate<PopupButtonState> getVisibilityPredicate() {
		return visibilityPredicate;
	}

	public Consumer<PopupButtonState> getAction() {
		return action;
	}
}
