/*
 * Stacks the given strings as wrapping labels in a FormLayout column, each stretched to the right
 * edge. Every string after the first gets a marker image to its left; the first sits flush left
 * without one. Text and marker labels are both kept in labels, so background colour and mouse
 * listeners set on the composite reach every child.
 */
package com.miremex.components.button;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ListOfStringsWithMarker extends Composite {
  private static final int SPACING = 5;
  private static final int LABEL_SPACING = 5;
  private static final int MARKER_OFFSET = 3;
  private List<Label> labels = new ArrayList<Label>();

  /**
   * Package-private, so only classes in this package build it; an empty array leaves the composite
   * with no children.
   */
  ListOfStringsWithMarker(Composite parent, String[] text, Image markerImage) {
    super(parent, SWT.NONE);
    layoutLabels(text, markerImage);
  }

  private void layoutLabels(String[] text, Image markerImage) {
    setLayout(new FormLayout());
    Label prev = null;
    for (String str : text) {
      Label lbl = new Label(this, SWT.WRAP);
      lbl.setText(str);
      labels.add(lbl);
      FormData lblData = new FormData();
      lblData.right = new FormAttachment(100);
      // E.g. for {A, B, C}: A is attached at the left edge, B goes SPACING below A with a marker,
      // and C goes below B the same way, so labels ends up as A, B, marker, C, marker.
      if (prev != null) {
        lblData.top = new FormAttachment(prev, SPACING);
        Label markerLabel = new Label(this, SWT.NONE);
        labels.add(markerLabel);
        markerLabel.setImage(markerImage);
        FormData markerData = new FormData();
        markerData.left = new FormAttachment(0, MARKER_OFFSET);
        // The marker's top is LABEL_SPACING below the top of its own text label, and the text
        // starts LABEL_SPACING to the right of the marker.
        markerData.top = new FormAttachment(lbl, LABEL_SPACING, SWT.TOP);
        lblData.left = new FormAttachment(markerLabel, LABEL_SPACING);
        markerLabel.setLayoutData(markerData);
      } else {
        lblData.left = new FormAttachment(0);
      }
      lbl.setLayoutData(lblData);
      prev = lbl;
    }
  }

  @Override
  public void setBackground(Color color) {
    super.setBackground(color);
    for (Label label : labels) {
      label.setBackground(color);
    }
  }

  /**
   * Listeners reach only labels already in the list; all of them are created in the constructor.
   */
  @Override
  public void addMouseListener(MouseListener listener) {
    super.addMouseListener(listener);
    for (Label label : labels) {
      label.addMouseListener(listener);
    }
  }

  @Override
  public void addMouseTrackListener(MouseTrackListener listener) {
    super.addMouseTrackListener(listener);
    for (Label label : labels) {
      label.addMouseTrackListener(listener);
    }
  }
}
