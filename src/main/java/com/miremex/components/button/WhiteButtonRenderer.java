/*
 * Supplies the per-state colours for an AbstractButtonRenderer: a flat white button with black
 * text that darkens through system shadow colours on hover and selection. Each state starts from
 * the same base of system font, corner radius 5 and gradient direction 0, and the click state
 * reuses the selected look.
 */
package com.miremex.components.button;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.sylevel.opal.obutton.AbstractButtonRenderer;
import org.sylevel.opal.obutton.ButtonConfiguration;

public class WhiteButtonRenderer extends AbstractButtonRenderer {

  @Override
  protected ButtonConfiguration createNormalConfiguration() {
    // The border matches the background, so the normal state shows no visible outline.
    return createBaseConfiguration()
        .setFontColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK))
        .setBackgroundColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE))
        .setBorderColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
  }

  @Override
  protected ButtonConfiguration createHoverConfiguration() {
    return createBaseConfiguration()
        .setFontColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK))
        .setBackgroundColor(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW))
        .setBorderColor(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
  }

  @Override
  protected ButtonConfiguration createSelectedConfiguration() {
    return createBaseConfiguration()
        .setFontColor(Display.getDefault().getSystemColor(SWT.COLOR_BLACK))
        .setBackgroundColor(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW))
        .setBorderColor(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
  }

  @Override
  protected ButtonConfiguration createDisabledConfiguration() {
    return createBaseConfiguration()
        .setFontColor(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW))
        .setBackgroundColor(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW))
        .setBorderColor(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
  }

  @Override
  protected ButtonConfiguration createOnClickConfiguration() {
    return createSelectedConfiguration();
  }

  /**
   * Builds a fresh configuration on each call from Display.getDefault, so every state needs the
   * default display. System colours and the system font belong to the display, not to this
   * renderer.
   */
  private static ButtonConfiguration createBaseConfiguration() {
    return new ButtonConfiguration()
        .setFont(Display.getDefault().getSystemFont())
        .setCornerRadius(5)
        .setGradientDirection(0);
  }
}
