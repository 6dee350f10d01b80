/*
 * Shows the image of the active PopupButtonState and lets the user switch to another state. With
 * two states a click toggles between them, and with more a click opens a menu of the states; with
 * two or more, resting the pointer on the button for a second also opens that menu. Each switch
 * sets the active state and then passes the old and new states to the selection listeners. The
 * images for all states live in one registry shared by every instance.
 */
package com.miremex.components.switchbutton;

import com.miremex.ImageManager;
import com.miremex.components.ALComponentsPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.util.ALListenerList;

import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class StatePopupButton extends PopupButton {

	private static final int showDelay = 1000;
	private static final int hideDelay = 1000;
	public static final int SIZE = 16;
	private static final String noEffectSuffix = "NoEffect";
	private static final String overSuffix = "Over";
	private static final String disabledSuffix = "Disabled";
	private static final String popupSuffix = "Popup";
	private static final ImageManager imageManager = new ImageManager(ALComponentsPlugin.getDefault().getBundle().getSymbolicName());
	private static ImageRegistry imageRegistry = new ImageRegistry(); 
	private final PopupButtonState[] states;
	private PopupButtonState activeState;
	
	/**
	 * Bit 0x001 is set while the pointer is over the button and bit 0x400 while a mouse button is
	 * held on it; getImage picks the image from these bits.
	 */
	private int stateFlags;
	
	private final ALListenerList<BiConsumer<PopupButtonState, PopupButtonState>> selectionListeners = new ALListenerList<>();
	
	public StatePopupButton(Composite parent, PopupButtonState ... states) {
		super(parent);
		if(states.length == 0) throw new IllegalArgumentException();
		this.states = states;
		this.activeState = states[0];
		registerImages();
		// Each state becomes a menu item that is disabled while that state is active, and choosing
		// it makes it active. This list is built before addListeners is called, because the
		// inherited constructor used here registers nothing.
		this.itemDescriptors =
				Stream.of(states)
						.map(s -> new PopupItemDescriptor(
								s.getText(), 
								imageRegistry.get(s.getImageName() + popupSuffix), 
								() -> s.getVisibilityPredicate() == null || s.getVisibilityPredicate().test(activeState), 
								() -> s != activeState, 
								() -> notifySelection(activeState, s)))
						.collect(Collectors.toList());
		addListeners();
	}
	
	@Override
	protected void addListeners() {
		super.addListeners();
		addListener(SWT.MouseEnter, e -> {
			stateFlags |= 0x001;
			redraw();
		});
		addListener(SWT.MouseExit, e -> {
			stateFlags &= ~0x001;
			redraw();
		});
		// With a single state there is nothing to switch to, so there is no hover menu and no
		// pressed look.
		if(states.length >= 2) {
			addListener(SWT.MouseEnter, e -> {
				Display.getDefault().timerExec(showDelay, (Runnable) () -> {
					Control control = Display.getDefault().getCursorControl();
					// The popup shows only if the pointer is still over this button after the
					// delay, and the button is still there.
					if(!isDisposed() && (control == this || control == null) && !isPopupShowed()) {
						super.showPopup();
						scheduleHideCheck(hideDelay);
					}
				});
			});
			addListener(SWT.MouseDown, e -> {
				setFocus();
				if(ComponentUtils.okToUse(this)) {
					stateFlags |= 0x400;
					redraw();
				}
			});
		}
	}

	@Override
	protected void showPopup() {
		stateFlags &= ~0x400;
		redraw();
		// On mouse release with exactly two states, the state that is not active becomes active.
		// With one state nothing happens.
		if(states.length == 2) {
			notifySelection(activeState , states[0] == activeState ? states[1] : states[0]);
		} else if (states.length > 2) {
			super.showPopup();
			scheduleHideCheck(hideDelay);
		}
	}
	
	@Override
	protected Image getImage() {
		String baseImageName = activeState.getImageName();
		if(!getEnabled()) return imageRegistry.get(baseImageName + disabledSuffix);
		// The pressed look reuses the disabled image. Keys are the image name plus a suffix, so
		// the hovered STATIC_VALUE_EDITOR uses the key SwitchToStaticValueEditorOver.
		if((stateFlags & 0x400) > 0) return imageRegistry.get(baseImageName + disabledSuffix);
		if((stateFlags & 0x001) > 0) return imageRegistry.get(baseImageName + overSuffix);
		return imageRegistry.get(baseImageName + noEffectSuffix);
	}

	/**
	 * Re-arms itself every delay milliseconds while the pointer stays on this button or over no
	 * control of the display. Once the pointer is on another control, it hides the menu and stops
	 * checking.
	 */
	private void scheduleHideCheck(int delay) {
		Display.getDefault().timerExec(delay, (Runnable) () -> {
			Control control = Display.getDefault().getCursorControl();
			if(control == this || control == null) {
				scheduleHideCheck(delay);
			} else {
				hidePopup();
			}
		});
	}

	private void registerImages() {
		for(PopupButtonState state : states) {
			for(String suffix : new String[] { noEffectSuffix, overSuffix, disabledSuffix, popupSuffix }) {
				String key = state.getImageName() + suffix;
				if(imageRegistry.get(key) == null) imageRegistry.put(key, createImage(state, suffix));
			}
		}
	}

	private static Image createImage(PopupButtonState state, String suffix) {
		String baseImageName = state.getImageName();
		
		// Over and Popup images load from names of the form base plus suffix, while NoEffect and
		// Disabled both start from the base image.
		if(suffix.equals(overSuffix) || suffix.equals(popupSuffix)) {
			baseImageName += suffix;
		}
		
		ImageDescriptor imageDescriptor = imageManager.findImage(baseImageName, ImageManager.ImageType.WIZARD);
		if(imageDescriptor == null) return null;
		
		Image img = imageDescriptor.createImage();
		
		// The disabled image is the base image drawn over a light rounded rectangle of the same
		// size; the loaded image is disposed because only this copy is kept.
		if(suffix.equals(disabledSuffix)) {
			int width = img.getBounds().width;
			int height = img.getBounds().height;
			
			Image imgDis = new Image(Display.getDefault(), width, height);
			GC gc = new GC(imgDis); 
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
			gc.fillRoundRectangle(0, 0, width - 1, height - 1, 3, 3);
			gc.drawImage(img, 0 , 0);
			gc.dispose();
			
			img.dispose();
			
			return imgDis;
		} else {
			return img;
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Image curStateImage = imageRegistry.get(activeState.getImageName() + disabledSuffix);
		if(ComponentUtils.okToUse(curStateImage)) {
			return new Point(curStateImage.getBounds().width, curStateImage.getBounds().height);
		} else {
			return super.computeSize(wHint, hHint, changed);
		}
	}

	public void addSelectionListener(BiConsumer<PopupButtonState, PopupButtonState> listener) {
		selectionListeners.addImpl(listener);
	}
	
	public void removeSelectionListener(BiConsumer<PopupButtonState, PopupButtonState> listener) {
		selectionListeners.removeImpl(listener);
	}

	/**
	 * The active state changes before any listener runs, so getActiveState already returns
	 * newState inside the listeners.
	 */
	private void notifySelection(PopupButtonState oldState, PopupButtonState newState) {
		this.activeState = newState;
		for(BiConsumer<PopupButtonState, PopupButtonState> listener : selectionListeners) {
			listener.accept(oldState, newState);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Clears the pressed look so that a button disabled during a press is not drawn as pressed
		// afterwards.
		stateFlags &= ~0x400;
		redraw();
	}
	
	public PopupButtonState getActiveState() {
		return activeState;
	}

	public void setActiveState(PopupButtonState activeState) {
		this.activeState = activeState;
		redraw();
	}
}
