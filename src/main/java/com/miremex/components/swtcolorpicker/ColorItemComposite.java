package com.miremex.components.swtcolorpicker;

import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.util.ColorTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * Represents the color item to choose
 */
public class ColorItemComposite extends Composite
{

  /**
   * Determines either system color or user created color should be used
   */
  boolean useSystemColor = false;
  /**
   * Color value
   */
  int colorValue;
  /**
   * Color alpha [0..255]: 0 = fully transparent, 255 = opaque
   */
  private int alpha;
  /**
   * Color renderer
   */
  private Composite swatch;
  /**
   * Parent color picker widget
   */
  private SWTColorPickerCombo parentWidget;
  /**
   * Collection of the event listeners for this widget
   */
  private List<SWTColorPickerListener> listeners = new ArrayList<>();
  /**
   * Display used for the color retrieval
   */
  private Display display;
  /**
   * Composite colors click listener
   */
  private MouseListener clickListener = new MouseListener()
  {

    @Override
    public void mouseUp(MouseEvent e)
    {
    }

    @Override
    public void mouseDown(MouseEvent e)
    {

      // A system item's colorValue is an SWT color constant rather than an RGB value, so its RGB
      // is read back from the swatch background. Only user colors are decoded from colorValue.
      final RGB rgb = useSystemColor ? swatch.getBackground().getRGB() : ColorTools.getRGB(colorValue);
      // The alpha given at construction is merged into the single Integer that listeners receive.
      fireColorChanged(ColorTools.convertRGBColor(rgb, alpha));

    }

    @Override
    public void mouseDoubleClick(MouseEvent e)
    {

    }
  };

  /**
   * Default color item composite
   *
   * @param parent the parent composite
   * @param style  the style
   */
  public ColorItemComposite(Composite parent, int style)
  {

    super(parent, style);
    this.display = parent.getDisplay();

    GridLayout layout = new GridLayout();
    layout.marginHeight = 3;
    layout.marginWidth = 3;
    setLayout(layout);

    // This must run before addMouseListener below, because the override also registers on the
    // swatch and would fail if the swatch were still null.
    createSwatch();

    addMouseListener(clickListener);
  }

  /**
   * Constructor color composite item
   *
   * @param parent    the parent composite
   * @param style     the style
   * @param value     color value: an SWT system color constant if isSystem is set,
   *                  otherwise the color value
   * @param isSystem  determines using  SWT system color or user defined color
   * @param alphaComp alpha component of the color, [0..255]
   */
  public ColorItemComposite(Composite parent, int style, int value, boolean isSystem, int alphaComp)
  {

    // The delegated constructor installs the click listener before these fields are set. That is
    // fine because the listener reads them only when a click happens.
    this(parent, style);
    useSystemColor = isSystem;
    colorValue = value;
    alpha = alphaComp;

    if (useSystemColor)
    {
      setColorItem(value);
    }
    else
    {
      Color color = ColorTools.getColor(value);
      setColorItem(color);
      color.dispose();
    }
  }

  /**
   * The swatch covers most of this composite, so listeners are attached to it too; otherwise
   * clicks on the swatch itself would be missed.
   */
  @Override
  public void addMouseListener(MouseListener listener)
  {

    super.addMouseListener(listener);
    swatch.addMouseListener(listener);
  }

  @Override
  public void addMouseTrackListener(MouseTrackListener listener)
  {

    super.addMouseTrackListener(listener);
    swatch.addMouseTrackListener(listener);
  }

  @Override
  public void setToolTipText(String string)
  {

    super.setToolTipText(string);
    swatch.setToolTipText(string);
  }

  /**
   * Creates the color swatch
   */
  private void createSwatch()
  {

    swatch = new Composite(this, SWT.NONE);
    // This is a fixed 12x12 swatch inside the 3-pixel layout margins.
    swatch.setLayoutData(new GridData(12, 12));

    swatch.addPaintListener(new PaintListener()
    {
      @Override
      public void paintControl(PaintEvent event)
      {
        Point swatchSize = ((Composite) event.widget).getSize();

        event.gc.setForeground(event.display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        // drawRectangle spans width+1 pixels, so subtracting 1 keeps the border inside: a 12x12
        // swatch is outlined from 0 to 11.
        event.gc.drawRectangle(0, 0, swatchSize.x - 1, swatchSize.y - 1);
      }
    });
  }

  /**
   * Sets the specified color item (system colors)
   *
   * @param systemColorItem the color
   */
  public void setColorItem(int systemColorItem)
  {

    // The system color is owned by the display, so it is not disposed here.
    swatch.setBackground(display.getSystemColor(systemColorItem));
  }

  /**
   * Sets the specified color item (user defined color)
   *
   * @param color the color
   */
  public void setColorItem(Color color)
  {

    swatch.setBackground(color);
  }

  /**
   * Sets the parent widget
   *
   * @param widget the widget
   */
  public void setParentWidget(SWTColorPickerCombo widget)
  {

    this.parentWidget = widget;
  }

  /**
   * Adds the specified color picker listener
   *
   * @param listener the listener
   */
  public void addSWTColorPickerListener(SWTColorPickerListener listener)
  {

    listeners.add(listener);
  }

  /**
   * Notifies listeners about the color selection change
   *
   * @param color the color
   */
  private void fireColorChanged(Integer color)
  {

    for (SWTColorPickerListener listener : listeners)
    {

      // A fresh event is built for each listener, so changes one listener makes to it are not seen
      // by the next.
      Event event = new Event();
      event.widget = parentWidget;
      event.display = display;
      // The cast keeps only the low 32 bits of the millisecond time, so the value wraps.
      event.time = (int) System.currentTimeMillis();

      SWTColorEvent evt = new SWTColorEvent(event);
      evt.colorData.color = color;

      // When color is null, colorRepresentation stays null.
      if (color != null)
      {
        evt.colorData.colorRepresentation = UtilitiesColor.intColorConstantToString(color);
      }

      evt.colorData.alpha = ColorTools.getAlpha(color);
      evt.colorData.rgb = ColorTools.getRGB(color);

      listener.colorChanged(evt);
    }
  }


}
