package com.miremex.objectmodel.elements.graphical.shapes;

/**
 * Textures a surface may be drawn with; the image is /icons/materials/&lt;imageName&gt;.png.
 */
public enum MaterialEnum implements ISurfaceEnum {
    sand("Sand"), brickWhite("White brick"), floorLino("Lino floor"), snow("Snow");

    private final String text;

    MaterialEnum(String text) {
        this.text = text;
    }

    @Override
    public String getImageName() {
        return name();
    }

    @Override
    public String toString() {
        return text;
    }
}
