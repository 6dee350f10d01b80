package com.miremex.components.swtcolorpicker;

import org.eclipse.swt.graphics.RGB;

/**
 * Represents the color data
 */
public class ColorData
{


  /**
   * Blue/Green/Red aspect of the color defined as separated integers for simpler access.
   */
  public RGB rgb;

  /**
   * String representation of the color constant,
   * set in the event that is sent as a notification of color selection.
   */
  public String colorRepresentation;

  /**
   * Integer representation of the color which is an MireMex color
   */
  public Integer color;

  /**
   * Alpha value of this color in the range [0..255], e.g. 255 is opaque (no transparency)
   */
  public int alpha;

}
