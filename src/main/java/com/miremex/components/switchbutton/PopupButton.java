/*
 * Draws an image in a composite and opens a drop-down menu built from item descriptors when the
 * mouse is released. The menu is rebuilt on every opening, so each descriptor's visibility and
 * enable suppliers are asked again each time. Subclasses can change the image through getImage and
 * the click behaviour through showPopup. The one-argument constructor registers no listeners and
 * leaves image and descriptors null, so a subclass that uses it must fill itemDescriptors and then
 * call addListeners.
 */
package com.miremex.components.switchbutton;

import com.miremex.components.ComponentUtils;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class PopupButton extends Composite {
	private Menu popupMenu;
	private Image image;
	protected List<PopupItemDescriptor> itemDescriptors;
	
	public PopupButton(Composite parent) {
		super(parent, SWT.NONE);
	}

	public PopupButton(Composite parent, Image clickableImage, 
						PopupItemDescriptor ... itemDescriptors) {
		super(parent, SWT.NONE);
		this.image = clickableImage;
		this.itemDescriptors = Arrays.asList(itemDescriptors);
		addListeners();
	}

	protected void addListeners() {
		addPaintListener(e -> e.gc.drawImage(getImage(), 0 , 0));
		addListener(SWT.MouseUp, e -> showPopup());
	}
	

	protected Image getImage() {
		return image;
	}
	
	protected void showPopup() {
		// A new Menu is built on every show, and the previous one is disposed first.
		hidePopup();
		popupMenu = new Menu(this);
		
 		for(final PopupItemDescriptor desc : itemDescriptors) {
			if(desc.getVisibilityStateSupplier() == null || desc.getVisibilityStateSupplier().get()) {
				MenuItem item = new MenuItem(popupMenu, SWT.CASCADE);
				if(desc.getText() != null) item.setText(desc.getText());
				if(desc.getImage() != null) item.setImage(desc.getImage());
				item.setEnabled(desc.getEnableStateSupplier() == null || desc.getEnableStateSupplier().get());
				if(desc.getAction() != null) item.addListener(SWT.Selection, e -> desc.getAction().run());
			}
		}
		
		// The menu's top-left corner is 5 pixels below the client area's origin plus the button's
		// height, in screen coordinates, so the menu opens just under the button.
		Point position = toDisplay(new Point(getClientArea().x, getClientArea().y + 5));
		popupMenu.setLocation(position.x, position.y + getBounds().height);
		popupMenu.setVisible(true);
	}
	
	public void hidePopup() {
		if(isPopupShowed()) {
			popupMenu.setVisible(false);
			popupMenu.dispose();
			popupMenu = null;
		}
	}

	protected boolean isPopupShowed() {
		return ComponentUtils.okToUse(popupMenu);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		if(ComponentUtils.okToUse(image)) return new Point(image.getBounds().width, image.getBounds().height);
		return super.computeSize(wHint, hHint, changed);
	}
}
