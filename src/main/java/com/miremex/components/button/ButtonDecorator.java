/*
 * Collects button settings through chained setters and turns them into an SWT push button when
 * build is called. build reads the factory, image, tooltip and layout data once, but the click
 * guard and the hover exit read the action, enable predicate and normal image fields when the
 * event fires. So later setter calls still reach buttons already built. One guarded runnable
 * serves both the selection listener and any keyboard shortcuts, so both paths obey the same
 * enable check.
 */
package com.miremex.components.button;

import com.miremex.components.ShortcutUtils;

import java.util.function.BooleanSupplier;

import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ButtonDecorator {
  
  private FormToolkit widgetFactory;
  
  private Image image;
  private Image imageOver;
  private String toolTip;
  private Object layoutData;
  
  protected BooleanSupplier enableStatePredicate;
  
  private Runnable action;
  private Object[] winShortcuts;
  private Object[] macShortcuts;
  private Control shortcutControl;
  
  /**
   * Protected so subclasses can extend the builder; other callers go through create.
   */
  protected ButtonDecorator() {
  }
  
  public static ButtonDecorator create() {
    return new ButtonDecorator();
  }
  
  public Button build(Composite parent) {
    // With a FormToolkit the button is made by the toolkit's createButton; without one it is a
    // plain SWT push button.
    Button button = widgetFactory == null ? new Button(parent, SWT.PUSH)
        : widgetFactory.createButton(parent, "", SWT.PUSH);
    button.setImage(image);
    button.setToolTipText(toolTip);
    button.setLayoutData(layoutData);
    
    // The hover swap is wired only when an over image exists; mouseExit restores whatever the
    // image field holds at that moment.
    if (imageOver != null) {
      button.addMouseTrackListener(new MouseTrackListener() {
        @Override
        public void mouseHover(MouseEvent e) {
        }
        
        @Override
        public void mouseExit(MouseEvent e) {
          button.setImage(image);
        }
        
        @Override
        public void mouseEnter(MouseEvent e) {
          button.setImage(imageOver);
        }
      });
    }
    
    // Does nothing when no action is set. A null predicate counts as enabled, so clicks and
    // shortcuts run the action only when the predicate is absent or returns true.
    final Runnable action = () -> {
      if (this.action != null) {
        if (enableStatePredicate == null || enableStatePredicate.getAsBoolean()) {
          this.action.run();
        }
      }
    };
    button.addListener(SWT.Selection, e -> action.run());
    
    // Only one platform's list is used: on macOS the mac shortcuts, elsewhere the Windows ones. A
    // run off macOS with only mac shortcuts set registers none.
    if (shortcutControl != null) {
      if (Util.isMac()) {
        if (macShortcuts != null) {
          ShortcutUtils.addShortcuts(shortcutControl, action, macShortcuts);
        }
      } else {
        if (winShortcuts != null) {
          ShortcutUtils.addShortcuts(shortcutControl, action, winShortcuts);
        }
      }
    }
    return button;
  }
  
  public ButtonDecorator setWidgetFactory(FormToolkit widgetFactory) {
    this.widgetFactory = widgetFactory;
    return this;
  }
  
  public ButtonDecorator setImage(Image image) {
    this.image = image;
    return this;
  }
  
  public ButtonDecorator setImageOver(Image imageOver) {
    this.imageOver = imageOver;
    return this;
  }
  
  public ButtonDecorator setToolTip(String toolTip) {
    this.toolTip = toolTip;
    return this;
  }
  
  public ButtonDecorator setLayoutData(Object layoutData) {
    this.layoutData = layoutData;
    return this;
  }
  
  public ButtonDecorator setEnableStatePredicate(BooleanSupplier enableStatePredicate) {
    this.enableStatePredicate = enableStatePredicate;
    return this;
  }
  
  public ButtonDecorator setAction(Runnable action) {
    this.action = action;
    return this;
  }
  
  public ButtonDecorator setWinShortcuts(Object... winShortcuts) {
    this.winShortcuts = winShortcuts;
    return this;
  }
  
  public ButtonDecorator setMacShortcuts(Object... macShortcuts) {
    this.macShortcuts = macShortcuts;
    return this;
  }
  
  public ButtonDecorator setShortcutControl(Control shortcutControl) {
    this.shortcutControl = shortcutControl;
    return this;
  }
}
