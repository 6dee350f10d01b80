/*
 * Immutable description of one popup menu entry, read by PopupButton each time it builds its menu.
 * A null text, image or action is not applied, and a null visibility or enable supplier counts as
 * visible or enabled.
 */
package com.miremex.components.switchbutton;

import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;

public class PopupItemDescriptor {
	private final String text;
	private final Image image;
	/**
	 * Asked on every menu build, so its answer can change between openings.
	 */
	private final Supplier<Boolean> visibilityStateSupplier;
	private final Supplier<Boolean> enableStateSupplier;
	private final Runnable action;
	
	public PopupItemDescriptor(String text, 
							   Image image, 
							   Supplier<Boolean> visibilityStateSupplier, 
							   Supplier<Boolean> enableStateSupplier,
							   Runnable action) {
		this.text = text;
		this.image = image;
		this.visibilityStateSupplier = visibilityStateSupplier;
		this.enableStateSupplier = enableStateSupplier;
		this.action = action;
	}
	
	public String getText() {
		return text;
	}
	
	public Image getImage() {
		return image;
	}
	
	public Supplier<Boolean> getVisibilityStateSupplier() {
		return visibilityStateSupplier;
	}

	public Supplier<Boolean> getEnableStateSupplier() {
		return enableStateSupplier;
	}

	public Runnable getAction() {
		return action;
	}
}
