/*
 * Builds a clickable card from an icon canvas, a title, a description and an optional marked list
 * of cases, with the icon either above or to the left of the text. Because the pointer moves
 * between many child controls, each child and the parent report enter and exit points in display
 * coordinates to mouseMoved. That method sets or clears the hover bit by comparing the point
 * against this widget's screen bounds. The paint listener then recolours every child and fills a
 * rounded background from the pressed and hover bits. A mouse release inside the clicked control
 * notifies the selection listeners.
 */
package com.miremex.components.button;

import com.miremex.ImageManager;
import com.miremex.components.ALComponentsPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class WizardButton extends Composite {
  private final List<ICButtonSelectionListener> listeners = new ArrayList<ICButtonSelectionListener>();
  private static final int MARGIN_WIDTH = 15;
  /**
   * Also used as the gap between a top icon and the title below it.
   */
  public static final int MARGIN_HEIGHT = 12;
  private static final int SPACING = 5;
  private static final int CORNER_RADIUS = 10;
  /**
   * Taken from the title label's default background at the end of the constructor, and used
   * whenever neither bit is set.
   */
  private final Color background;

  private Canvas iconCanvas;
  private Label titleLabel;
  private Label descLabel;
  private ListOfStringsWithMarker casesList;

  // bit 0x400: pressed (or disabled), bit 1: mouse over
  private int state;

  /**
   * Unlike CButton, the release is not checked for which mouse button was used. The bounds test is
   * against the control that got the event, not this widget, and includes the far edges.
   */
  private MouseAdapter clickListener = new MouseAdapter() {
    public void mouseUp(MouseEvent event) {
      state &= ~0x400;
      redraw();
      Point size = ((Control) event.widget).getSize();
      if (event.x >= 0 && event.y >= 0 && event.x <= size.x
          && event.y <= size.y) {
        notifySelected();
      }
    }

    public void mouseDown(MouseEvent event) {
      state |= 0x400;
      redraw();
    }
  };

  /**
   * Moving between children fires exit on the control left and enter on the new one. Both pass the
   * display point, and mouseMoved decides from geometry alone, so hover stays on.
   */
  private MouseTrackListener controlHoverListener = new MouseTrackAdapter() {
    public void mouseEnter(MouseEvent e) {
      mouseMoved(((Control) e.widget).toDisplay(e.x, e.y));
    }

    public void mouseExit(MouseEvent e) {
      mouseMoved(((Control) e.widget).toDisplay(e.x, e.y));
    }
  };

  /**
   * Registered on the parent, so leaving this widget fires a parent enter with a point outside
   * these bounds, which clears the hover bit. It is a separate instance so the dispose handler can
   * remove exactly this one.
   */
  private MouseTrackListener parentHoverListener = new MouseTrackAdapter() {
    public void mouseEnter(MouseEvent e) {
      mouseMoved(((Control) e.widget).toDisplay(e.x, e.y));
    }

    public void mouseExit(MouseEvent e) {
      mouseMoved(((Control) e.widget).toDisplay(e.x, e.y));
    }
  };

  private PaintListener paintListener = new PaintListener() {
    @Override
    public void paintControl(PaintEvent event) {
      // A disabled widget also has the pressed bit set, so it paints with the light shadow like a
      // held press.
      boolean pressed = (state & 0x400) > 0;
      boolean hover = (state & 1) > 0;
      Color bgColor = null;
      if (pressed) {
        bgColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
      } else if (hover) {
        bgColor = getDisplay().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT);
      } else {
        bgColor = background;
      }

      // Children paint their own backgrounds, so each is recoloured to match the rounded fill
      // drawn here.
      topContainer.setBackground(bgColor);
      titleLabel.setBackground(bgColor);
      descLabel.setBackground(bgColor);
      iconCanvas.setBackground(bgColor);
      casesList.setBackground(bgColor);

      event.gc.setBackground(bgColor);
      event.gc.fillRoundRectangle(0, 0, event.width, event.height,
          CORNER_RADIUS, CORNER_RADIUS);
    }
  };
  private Image notSelectedImage;
  private Image selectedImage;
  private Image markerImage;
  private Composite topContainer;

  public WizardButton(Composite parent, String text, String description, String casesText, String iconName) {
    this(parent, text, description, casesText, iconName, true);
  }

  public WizardButton(Composite parent, String text, String description, final String casesText, String imageName, boolean topCanvas) {
    super(parent, SWT.NONE);
    FormLayout buttonContainerLayout = new FormLayout();
    buttonContainerLayout.marginHeight = MARGIN_HEIGHT;
    buttonContainerLayout.marginWidth = MARGIN_WIDTH;
    setLayout(buttonContainerLayout);

    topContainer = new Composite(this, SWT.NONE);
    FormLayout topContainerLayout = new FormLayout();
    topContainer.setLayout(topContainerLayout);

    ImageManager imageManager = new ImageManager(ALComponentsPlugin.getDefault().getBundle().getSymbolicName());

    Canvas canvas = new Canvas(topContainer, SWT.NONE);
    iconCanvas = canvas;
    // Both icon images and the marker are created here and disposed by the Dispose handler below.
    notSelectedImage = imageManager.findImage("/icons/" + imageName + "_not_selected.png").createImage();
    selectedImage = imageManager.findImage("/icons/" + imageName + "_selected.png").createImage();
    canvas.addPaintListener(new PaintListener() {
      @Override
      public void paintControl(PaintEvent event) {
        // The selected icon is shown while the pointer hovers, not on press.
        if ((state & 1) > 0) {
          event.gc.drawImage(selectedImage, 0, 0);
        } else {
          event.gc.drawImage(notSelectedImage, 0, 0);
        }
      }
    });

    titleLabel = new Label(topContainer, SWT.WRAP);
    Font font = JFaceResources.getBannerFont();
    titleLabel.setFont(font);
    titleLabel.setText(text);
    descLabel = new Label(topContainer, SWT.WRAP);
    descLabel.setText(description);
    markerImage = imageManager.findImage("/icons/population_wizard/marker_circle.png").createImage();
    // A null casesText gives no entries; otherwise each line becomes one entry, e.g. two lines
    // give two, only the second with a marker.
    String[] cases = casesText == null ? new String[0] : casesText.split("\n");
    // The cases list is a child of this widget, not of topContainer, and is placed below
    // topContainer; its override passes the enabled state to every label.
    casesList = new ListOfStringsWithMarker(this, cases, markerImage) {
      @Override
      public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        Control[] children = this.getChildren();
        for (Control control : children) {
          control.setEnabled(enabled);
        }
      }
    };

    parent.addMouseTrackListener(parentHoverListener);
    // The images are owned by this widget. They and the parent listener are released on Dispose,
    // which SWT also sends when the parent or shell goes, without calling dispose().
    addListener(SWT.Dispose, e -> {
      parent.removeMouseTrackListener(parentHoverListener);
      selectedImage.dispose();
      notSelectedImage.dispose();
      markerImage.dispose();
    });

    // Every part gets the click and hover listeners, since a press on a child label would not
    // otherwise reach this widget.
    attachListeners(this);
    attachListeners(topContainer);
    attachListeners(titleLabel);
    attachListeners(descLabel);
    attachListeners(iconCanvas);
    attachListeners(casesList);

    addPaintListener(paintListener);

    FormData topContainerData = new FormData();
    topContainerData.left = new FormAttachment(0);
    topContainerData.right = new FormAttachment(100);
    topContainer.setLayoutData(topContainerData);

    FormData canvasData = new FormData();
    // The canvas is sized from the selected image; the other image is drawn at the same origin.
    canvasData.width = selectedImage.getBounds().width;
    canvasData.height = selectedImage.getBounds().height;
    canvasData.left = new FormAttachment(0);
    // With topCanvas the icon spans the full width and the title sits MARGIN_HEIGHT below it.
    // Without it, the title and description start MARGIN_WIDTH to the right of the icon and the
    // title has no top attachment.
    if (topCanvas) {
      canvasData.right = new FormAttachment(100);
    }
    canvas.setLayoutData(canvasData);

    FormData titleLabelData = new FormData();
    if (topCanvas) {
      titleLabelData.top = new FormAttachment(canvas, MARGIN_HEIGHT);
      titleLabelData.left = new FormAttachment(0);
    } else {
      titleLabelData.left = new FormAttachment(canvas, MARGIN_WIDTH);
    }
    titleLabelData.right = new FormAttachment(100);
    titleLabel.setLayoutData(titleLabelData);

    FormData descLabelData = new FormData();
    descLabelData.top = new FormAttachment(titleLabel, SPACING);
    if (topCanvas) {
      descLabelData.left = new FormAttachment(0);
    } else {
      descLabelData.left = new FormAttachment(canvas, MARGIN_WIDTH);
    }
    descLabelData.right = new FormAttachment(100);
    descLabel.setLayoutData(descLabelData);

    // An empty or null casesText hides the list instead of laying it out.
    if (casesText != null && !casesText.isEmpty()) {
      FormData casesData = new FormData();
      casesData.top = new FormAttachment(topContainer, SPACING);
      if (topCanvas) {
        casesData.left = new FormAttachment(0);
      } else {
        casesData.left = new FormAttachment(canvas, MARGIN_WIDTH);
      }
      casesData.right = new FormAttachment(100);
      casesList.setLayoutData(casesData);
    } else {
      casesList.setVisible(false);
    }

    background = titleLabel.getBackground();
  }

  /**
   * E.g. with its display origin at (100, 50) and a size of 200x80, the bounds run to (300, 130),
   * edges included. The early returns skip the redraw when the hover bit already matches.
   */
  protected void mouseMoved(Point displayCoordinate) {
    Point topLeft = toDisplay(0, 0);
    Point mySize = getSize();
    Point bottomRight = toDisplay(mySize.x, mySize.y);
    if (topLeft.x > displayCoordinate.x || topLeft.y > displayCoordinate.y
        || bottomRight.x < displayCoordinate.x
        || bottomRight.y < displayCoordinate.y) {
      if ((state & 1) == 0) {
        return;
      }
      state &= ~1;
      redraw();
    } else {
      if ((state & 1) > 0) {
        return;
      }
      state |= 1;
      redraw();
    }
  }

  private void attachListeners(Control control) {
    control.addMouseListener(clickListener);
    control.addMouseTrackListener(controlHoverListener);
  }

  public void addCButtonSelectionListener(ICButtonSelectionListener listener) {
    listeners.add(listener);
  }

  public void removeCButtonSelectionListener(ICButtonSelectionListener listener) {
    listeners.remove(listener);
  }

  /**
   * Listeners run in the order added. A callback that adds or removes a listener during this loop
   * makes the ArrayList iterator throw ConcurrentModificationException.
   */
  private void notifySelected() {
    for (ICButtonSelectionListener listener : listeners) {
      listener.cButtonSelected();
    }
  }

  public Control getTopPart() {
    return topContainer;
  }
  
  public Label getDescLabel() {
    return descLabel;
  }
  
  public void setDescLabel(Label lbl) {
    descLabel = lbl;
  }
  
  public ListOfStringsWithMarker getCasesLabels() {
    return casesList;
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Disabling sets the pressed bit so the paint listener shows the light-shadow fill; enabling
    // clears it.
    super.setEnabled(enabled);
    titleLabel.setEnabled(enabled);
    descLabel.setEnabled(enabled);
    
    iconCanvas.setEnabled(enabled);
    casesList.setEnabled(enabled);
    
    if (!enabled) {
      state |= 0x400;
    } else {
      state &= ~0x400;
    }
    redraw();
  }
}
