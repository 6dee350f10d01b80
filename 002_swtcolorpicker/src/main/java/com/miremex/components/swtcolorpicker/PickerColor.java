package com.miremex.components.swtcolorpicker;

import com.miremex.util.ColorTools;

import java.awt.Color;

/**
 * A palette entry holding either an AWT color or an integer constant. The swtColor flag says which
 * one is set.
 */
public class PickerColor {

    private int intValue;
    private Color awtColor;
    private boolean swtColor;
    private String tooltip;
    
    /**
     * Creates new picker color item with specified AWT color 
     * @param color
     * @param tooltip
     */
    public PickerColor(Color color, String tooltip){
        this.awtColor = color;
        this.tooltip = tooltip;
        this.swtColor = false;
    }
    
    /**
     * Creates new picker color item with specified integer constant
     * @param color
     * @param tooltip
     */
    public PickerColor(int color, String tooltip){
        this.intValue = color;
        this.tooltip = tooltip;
        this.swtColor = true;
    }
    
    public boolean isSWTColor(){
        return swtColor;
    }
    
    public int getIntValue(){
        // For the AWT form, intValue stays 0, and the ARGB value is recomputed from awtColor on
        // each call.
        return swtColor ? intValue : ColorTools.getIntegerArgb(awtColor);
    }
    
    public String getToolTooltip(){
        return tooltip;
    }
    
}
