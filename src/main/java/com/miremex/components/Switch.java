/*
 * Custom-drawn on/off toggle: a paint listener draws one of three images with a text label to its
 * right. A mouse press takes focus and marks the pressed state; the release flips the selection,
 * clears grayed and notifies the registered listeners. The state field, shared by the mouse code,
 * the paint code and setEnabled, makes the image render gray while the switch is pressed or
 * disabled. Images are loaded from the bundle at construction and disposed with the widget.
 */
package com.miremex.components;

import com.miremex.ImageManager;
import com.miremex.components.button.ICButtonSelectionListener;
import com.miremex.ui.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class Switch extends Composite {
  /**
   * Lookups are keyed to this plug-in's bundle, so the plug-in must be active when the class
   * loads.
   */
  protected static final ImageManager im = new ImageManager(
      ALComponentsPlugin.getDefault().getBundle().getSymbolicName());
  private boolean selection = false;
  private boolean grayed = false;

  private final static int TEXT_GAP = 8;

  private final List<ICButtonSelectionListener> selectionListeners = new ArrayList<ICButtonSelectionListener>();

  private MouseAdapter mouseListener;
  private PaintListener paintListener;

  private Image grayedImage;
  /**
   * Labels default to localized messages; the setters below replace them without redrawing.
   */
  private String grayedText = Messages.switchGrayed;
  private Image selectedImage;
  private String selectedText = Messages.switchOn;
  private Image notSelectedImage;
  private String notSelectedText = Messages.switchOff;
  // 0 - normal, 1 - disabled, 2 - pressed
  private int state;

  public Switch(Composite parent, int style) {
    super(parent, style);
    mouseListener = new MouseAdapter() {
      @Override
      public void mouseUp(MouseEvent e) {
        // A release always toggles and clears grayed; listeners run after the redraw has been
        // requested.
        setSelection(!getSelection());
        setGrayed(false);
        state = 0;
        redraw();
        notifySelectionListeners();
      }

      @Override
      public void mouseDown(MouseEvent e) {
        // State 2 makes each paint gray the image until the release resets it to 0.
        forceFocus();
        state = 2;
        redraw();
      }
    };

    paintListener = new PaintListener() {
      public void paintControl(PaintEvent e) {
        Point size = getSize();
        Image image;
        String text;
        // Grayed takes precedence, so a grayed switch shows the grayed image whatever its
        // selection.
        if (grayed) {
          image = grayedImage;
          text = grayedText;
        } else if (selection) {
          image = selectedImage;
          text = selectedText;
        } else {
          image = notSelectedImage;
          text = notSelectedText;
        }

        if (state == 2 || state == 1) {
          // A gray copy is built for each paint so the original image stays unchanged.
          image = new Image(image.getDevice(), image, SWT.IMAGE_GRAY);
        }

        // The image is vertically centred; the text starts TEXT_GAP pixels to its right and sits
        // one pixel above centre.
        e.gc.drawImage(image, 0, (size.y - image.getBounds().height) / 2);
        e.gc.drawText(text, image.getBounds().width + TEXT_GAP,
            (size.y - e.gc.textExtent(text).y) / 2 - 1, true);
        if ((state == 2 || state == 1) && ComponentUtils.okToUse(image)) {
          // make sure this image is disposed
          image.dispose();
        }
      }
    };
    loadImages();
    addListeners();

  }

  /**
   * computeSize, painting and disposal use all three images, so each icon file must resolve.
   */
  private void loadImages() {
    ImageDescriptor offDescriptor = im.findImage("/icons/switch_off.png");
    if (offDescriptor != null) {
      notSelectedImage = offDescriptor.createImage();
    }
    ImageDescriptor onDescriptor = im.findImage("/icons/switch_on.png");
    if (onDescriptor != null) {
      selectedImage = onDescriptor.createImage();
    }
    ImageDescriptor grayedDescriptor = im.findImage("/icons/switch_gray.png");
    if (grayedDescriptor != null) {
      grayedImage = grayedDescriptor.createImage();
    }
  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    // Sized for the widest label and the widest image plus the gap, so the size does not depend on
    // the current state; wHint is ignored and a given hHint replaces the image height.
    int maxLabelWidth = ComponentUtils.getMaxLabelWidth(grayedText, selectedText,
        notSelectedText);
    int maxImageWidth = Math.max(grayedImage.getBounds().width,
        Math.max(selectedImage.getBounds().width,
            notSelectedImage.getBounds().width));
    int maxImageHeight;
    if (hHint != SWT.DEFAULT) {
      maxImageHeight = hHint;
    } else {
      maxImageHeight = Math.max(grayedImage.getBounds().height,
          Math.max(selectedImage.getBounds().height,
              notSelectedImage.getBounds().height));
    }
    return new Point(maxLabelWidth + maxImageWidth + TEXT_GAP, maxImageHeight);
  }

  /**
   * Called in registration order; a listener added twice is called twice.
   */
  private void notifySelectionListeners() {
    for (ICButtonSelectionListener l : selectionListeners) {
      l.cButtonSelected();
    }
  }

  public void addSelectionListener(ICButtonSelectionListener listener) {
    selectionListeners.add(listener);
  }

  public void removeSelectionListener(ICButtonSelectionListener listener) {
    selectionListeners.remove(listener);
  }

  private void addListeners() {
    addMouseListener(mouseListener);
    addPaintListener(paintListener);
    addDisposeListener(new  DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        // Frees the three images created in loadImages, which this widget owns.
        grayedImage.dispose();
        selectedImage.dispose();
        notSelectedImage.dispose();
      }
    });
  }

  public void setSelection(boolean selection) {
    this.selection = selection;
    redraw();
  }

  public boolean getSelection() {
    return this.selection;
  }

  public boolean isGrayed() {
    return grayed;
  }

  public void setGrayed(boolean grayed) {
    this.grayed = grayed;
    redraw();
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // 1 makes painting gray; enabling resets to 0, which also ends a pressed state.
    state = enabled ? 0 : 1;
    redraw();
  }

  public String getGrayedText() {
    return grayedText;
  }

  /**
   * Call redraw afterwards if the new label should show at once.
   */
  public void setGrayedText(String grayedText) {
    this.grayedText = grayedText;
  }

  public String getSelectedText() {
    return selectedText;
  }

  public void setSelectedText(String selectedText) {
    this.selectedText = selectedText;
  }

  public String getNotSelectedText() {
    return notSelectedText;
  }

  public void setNotSelectedText(String notSelectedText) {
    this.notSelectedText = notSelectedText;
  }
}
