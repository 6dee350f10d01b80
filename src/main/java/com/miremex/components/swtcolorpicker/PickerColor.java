package com.miremex.components.swtcolorpicker;

import com.miremex.util.ColorTools;

import java.awt.Color;

/**
 * Represents the color placed in the color picker data set
 */
public class PickerColor
{

  /**
   * isSWTColor flag
   */
  private boolean fromSWT;
  /**
   * AWT color representation
   */
  private Color awtColor;
  /**
   * ARGB color integer value
   */
  private int argb;
  /**
   * Color tooltip
   */
  private String tooltip;

  /**
   * Create PickerColor variable
   *
   * @param value the ARGB color integer value
   * @param tip   tooltip message
   */
  public PickerColor(int value, String tip)
  {

    this.argb = value;
    this.tooltip = tip;

    // Only argb is set here; awtColor stays null, and the flag makes getIntValue read argb.
    fromSWT = true;
  }

  /**
   * Constructor for AWT colors
   *
   * @param color   the AWT color
   * @param tooltip color tooltip
   */
  public PickerColor(Color color, String tooltip)
  {

    this.awtColor = color;
    this.tooltip = tooltip;

    // Only awtColor is set here; argb stays 0 and is never read for this instance.
    fromSWT = false;
  }

  /**
   * Is It the SWT color ?
   *
   * @return True if color is from SWT palette, false otherwise
   */
  public boolean isSWTColor()
  {

    return fromSWT;
  }

  /**
   * Get color integer value (ARGB)
   *
   * @return ARGB int color representation
   */
  public int getIntValue()
  {

    // AWT colors are converted on every call rather than cached.
    return fromSWT ? argb : ColorTools.getIntegerArgb(awtColor);
  }

  /**
   * Gets the color tooltip
   *
   * @return string value
   */
  public String getToolTooltip()
  {

    return tooltip;
  }
}
