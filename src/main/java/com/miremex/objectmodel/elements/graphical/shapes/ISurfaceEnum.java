package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * A surface that is drawn with an image.
 */
public interface ISurfaceEnum {
    String getImageName();
}
