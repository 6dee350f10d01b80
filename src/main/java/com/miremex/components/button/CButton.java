/*
 * Draws a push-style button as one of three images rendered up front from an icon and optional
 * text: normal, hover, and normal over a filled background, the last used when pressed or
 * disabled. Mouse listeners flip bits in state and call redraw, and the paint listener picks the
 * image from those bits. A primary-button release inside the client area notifies every registered
 * ICButtonSelectionListener. The rendered images belong to the widget and are disposed with it.
 */
package com.miremex.components.button;

import com.miremex.ImageManager;
import com.miremex.components.ALComponentsPlugin;
import com.miremex.components.ComponentUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class CButton extends Composite {

  private final List<ICButtonSelectionListener> listeners = new ArrayList<ICButtonSelectionListener>();

  private static final String OVER_SUFFIX = "Over";
  /**
   * Shared by all instances and created once when the class loads, looked up under the components
   * plugin's bundle name.
   */
  protected static final ImageManager im = new ImageManager(ALComponentsPlugin.getDefault().getBundle().getSymbolicName());

  private static final int PADDING = 4;
  private static final int ARC_SIZE = 4;

  private boolean bordered;

  // bit 0x400: pressed, bit 1: mouse over
  private int state;
  /**
   * Index 0 is normal, 1 is hover and 2 is pressed or disabled; all three are rendered in the
   * constructor, before any paint.
   */
  private Image[] images = new Image[3];

  private MouseAdapter clickHandler = new MouseAdapter() {

    // Selection fires only when the primary button is released over the button, so dragging off
    // before the release cancels the click.
    public void mouseUp(MouseEvent event) {
      state &= ~0x400;
      redraw();
      if (event.button == 1 && getClientArea().contains(event.x, event.y)) {
        notifySelected();
      }
    }

    public void mouseDown(MouseEvent event) {
      state |= 0x400;
      redraw();
      forceFocus();
    }
  };

  private MouseTrackListener hoverListener = new MouseTrackAdapter() {

    public void mouseEnter(MouseEvent e) {
      state |= 1;
      redraw();
    }

    public void mouseExit(MouseEvent e) {
      state &= ~1;
      redraw();
    }
  };

  private PaintListener paintListener = new PaintListener() {
    @Override
    public void paintControl(PaintEvent event) {
      // Pressed wins over hover, and a disabled button always shows the filled image, whatever its
      // bits say.
      if (isEnabled()) {
        event.gc.drawImage((state & 0x400) > 0 ? images[2]
            : (state & 1) > 0 ? images[1] : images[0], 0, 0);
      } else {
        event.gc.drawImage(images[2], 0, 0);
      }
    }
  };

  public CButton(Composite parent, CButtonTypeEnum type, boolean bordered, String text) {
    super(parent, SWT.NONE);
    this.bordered = bordered;
    loadImages(type.getImageName(), text);
    attachListeners();
  }

  public CButton(Composite parent, CButtonTypeEnum type, boolean bordered) {
    this(parent, type, bordered, null);
  }

  public CButton(Composite parent, CButtonTypeEnum type) {
    this(parent, type, true);
  }

  public CButton(Composite parent, CButtonTypeEnum type, String text) {
    this(parent, type, true, text);
  }

  /**
   * Sizes the image from the icon plus text; space counts PADDING gaps across the width, two
   * without text and three with. E.g. a 16x16 icon and no text gives 2*4+16 = 24 wide. With text
   * 40 wide it is 3*4+16+40 = 68, and the text starts at 2*4+16 = 24. Height is 2*4 plus the
   * taller of the icon and the font line.
   */
  private Image renderImage(String name, String text, boolean drawBackground) {
    int space = 2;
    int textWidth = 0;
    ImageDescriptor descr = im.findImage(name, ImageManager.ImageType.TOOLBAR);
    Image image = null;
    if (descr != null) {
      image = descr.createImage();
    }

    // A temporary GC on the display measures the dialog font and is disposed before the real image
    // is drawn.
    GC gc = new GC(getDisplay());
    gc.setFont(JFaceResources.getDialogFont());
    FontMetrics fm = gc.getFontMetrics();
    if (text != null) {
      space = 3;
      textWidth = gc.textExtent(text).x;
    }
    int width = space * PADDING + image.getBounds().width + textWidth;
    int height = 2 * PADDING + Math.max(image.getBounds().height, fm.getHeight());
    gc.dispose();

    Image imageToRet = new Image(getDisplay(), width, height);
    GC imageGC = new GC(imageToRet);
    if (drawBackground) {
      imageGC.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
      imageGC.fillRoundRectangle(
          0, 0,
          width - 1,
          height - 1,
          3, 3);
    }
    if (bordered) {
      imageGC.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
      imageGC.drawRoundRectangle(
          0, 0,
          width - 1,
          height - 1,
          ARC_SIZE,
          ARC_SIZE);
    }
    // The icon is centred vertically; the loaded icon image is disposed below once it has been
    // copied into the result.
    imageGC.drawImage(image, PADDING, (height - image.getBounds().height) / 2);
    if (text != null) {
      imageGC.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
      imageGC.setFont(JFaceResources.getDialogFont());
      imageGC.drawString(text, PADDING * 2 + image.getBounds().width, (height - imageGC.textExtent(text).y) / 2, true);
    }
    imageGC.dispose();
    image.dispose();
    return imageToRet;
  }

  private void loadImages(String name, String text) {
    // Hover looks for a separate icon named with the Over suffix, while the pressed image reuses
    // the plain icon over a filled background.
    String[] imgNames = new String[] { name, name + OVER_SUFFIX };
    for (int i = 0; i < imgNames.length; i++) {
      images[i] = renderImage(imgNames[i], text, false);
    }
    images[2] = renderImage(imgNames[0], text, true);
    redraw();
  }

  private void attachListeners() {
    addMouseListener(clickHandler);
    addMouseTrackListener(hoverListener);
    addPaintListener(paintListener);
    addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        for (int i = 0; i < images.length; i++) {
          if (ComponentUtils.okToUse(images[i])) {
            images[i].dispose();
          }
        }
      }
    });
  }

  /**
   * Reports the normal image's size for any dimension without a hint, so the widget fits that
   * image exactly.
   */
  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    if (ComponentUtils.okToUse(images[0])) {
      return new Point(wHint == SWT.DEFAULT ? images[0].getBounds().width : wHint,
          hHint == SWT.DEFAULT ? images[0].getBounds().height : hHint);
    }
    return super.computeSize(wHint, hHint, changed);
  }

  public void addCButtonSelectionListener(ICButtonSelectionListener listener) {
    listeners.add(listener);
  }

  public void removeCButtonSelectionListener(ICButtonSelectionListener listener) {
    listeners.remove(listener);
  }

  /**
   * Listeners run in the order added; one added twice runs twice.
   */
  private void notifySelected() {
    for (ICButtonSelectionListener listener : listeners) {
      listener.cButtonSelected();
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Clears the pressed bit so a button disabled while held down does not come back showing
    // pressed.
    state &= ~0x400;
    redraw();
  }

}
