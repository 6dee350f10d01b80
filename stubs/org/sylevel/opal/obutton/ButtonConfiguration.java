/*
 * Replacement for the Opal library's ButtonConfiguration, which no package registry here serves:
 * the colours, font and shape of a button in one state, set fluently.
 */
package org.sylevel.opal.obutton;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class ButtonConfiguration {
    private Font font;
    private Color fontColor;
    private Color backgroundColor;
    private Color secondBackgroundColor;
    private Color borderColor;
    private int cornerRadius;
    private int gradientDirection;

    public Font getFont() {
        return font;
    }

    public ButtonConfiguration setFont(Font font) {
        this.font = font;
        return this;
    }

    public Color getFontColor() {
        return fontColor;
    }

    public ButtonConfiguration setFontColor(Color fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public ButtonConfiguration setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * The end colour of a gradient background.
     */
    public Color getSecondBackgroundColor() {
        return secondBackgroundColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public ButtonConfiguration setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public ButtonConfiguration setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    /**
     * 0 for a solid background, SWT.VERTICAL or SWT.HORIZONTAL for a gradient.
     */
    public int getGradientDirection() {
        return gradientDirection;
    }

    public ButtonConfiguration setGradientDirection(int gradientDirection) {
        this.gradientDirection = gradientDirection;
        return this;
    }
}
