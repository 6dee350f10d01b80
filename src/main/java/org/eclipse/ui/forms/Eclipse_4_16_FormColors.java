package org.eclipse.ui.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Form colors adapted for Eclipse 4.16.
 */
public class Eclipse_4_16_FormColors extends FormColors
{

	public Eclipse_4_16_FormColors(Display display)
	{
		super(display);
	}

	/**
	 * The background must be set before the color table is built, because the title color reads
	 * it. The border is updated last, because it may use the BORDER entry.
	 */
	protected void initialize()
	{
		// List colors are used as the form background and foreground.
		background = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		foreground = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		initializeColorTable();
		updateBorderColor();
	}

	
	/**
	 * Initializes dependent color table.
	 */
	protected void initializeColorTable()
	{
		initializeTitleColor();
		// Copies the TITLE color, so initializeTitleColor must run first.
		createColor(IFormColors.SEPARATOR, getColor(IFormColors.TITLE).getRGB());
		RGB blackRGB = getSystemColor(SWT.COLOR_BLACK);
		// Keeps 80% of the inactive title gradient and 20% black. A gradient of (200,200,200)
		// gives (160,160,160).
		RGB borderRGB = blend(getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT), blackRGB, 80);
		createColor(IFormColors.BORDER, borderRGB);
	}
	
	/**
	 * Initialize toolbar colors.
	 */
	public void initializeSectionToolBarColors()
	{
		// The presence of TB_BG marks the toolbar colors as already created, so they are built
		// only once.
		if (colorRegistry.containsKey(IFormColors.TB_BG))
		{
			return;		
		}
		initializeToolBarBackgroundColor();
		initializeToolBarBorderColor();
		initializeToolBarToggleColors();
	}
	
	/**
	 * Create header colors.
	 */
	protected void initializeFormHeaderColors()
	{
		// refreshHeaderColors removes this key before calling here. If the key were left in place,
		// no colors would be recreated.
		if (colorRegistry.containsKey(IFormColors.H_BOTTOM_KEYLINE2))
		{
			// Colors already initialized.
			return;
		}
		createHeaderColors();
	}
	
	@Override
	protected void updateBorderColor()
	{
		if (isWhiteBackground())
		{
			border = getColor(IFormColors.BORDER);
		}
		else
		{
			// use a darker shadow if the border would match the background
			border = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			Color bgColor = getBackgroundOrDefault();
			// Compares the RGB components rather than Color objects, so an equal color held in a
			// different object still counts as a match.
			if (border.getRed() == bgColor.getRed() &&
				border.getGreen() == bgColor.getGreen() &&
				border.getBlue() == bgColor.getBlue())
			{
				border = display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
			}
		}
	}
	
	@Override
	public void setBackground(Color newBackground)
	{
		// Updates the border before the header colors, and does not call the inherited
		// setBackground.
		this.background = newBackground;
		this.updateBorderColor();
		this.refreshHeaderColors();	
	}
	
	/**
	 * Test if at least two components of the RGB are in the given range.
	 * @param color
	 * @param minRange
	 * @param maxRange
	 */
	public static boolean testTwoPrimaryColors(RGB color, int minRange, int maxRange)
	{
		// Both bounds are exclusive. (-1, 121) accepts 0..120 and (120, 256) accepts 121..255. For
		// example, RGB(100, 110, 200) passes (-1, 121) on two components.
		int count = 0;
		if (isInRange(color.red, minRange, maxRange))
		{
			count++;
		}
		if (isInRange(color.green, minRange, maxRange))
		{
			count++;
		}
		if (isInRange(color.blue, minRange, maxRange))
		{
			count++;
		}
		
		if (count >= 2)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Get back-ground color. If background == null return the widget background color.
	 * @return
	 */
	private Color getBackgroundOrDefault()
	{
		// A null background falls back to the widget background color.
		if (getBackground() != null)
		{
			return getBackground();
		}
		return getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
	}
	
	/**
	 * Test if value in range. Not included.
	 * @param value
	 * @param minRange
	 * @param maxRange
	 * @return
	 */
	private static boolean isInRange(int value, int minRange, int maxRange)
	{
		if (value > minRange && value < maxRange)
		{
			return true;
		}
		return false;
	}

	/**
	 * Select correct color value for the title. 
	 */
	private void initializeTitleColor()
	{
		RGB backgroundRGB = getBackgroundOrDefault().getRGB();
		RGB listSelectionRGB = getSystemColor(SWT.COLOR_LIST_SELECTION);
		RGB listForegroundRGB = getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		// A dark selection color is tested first and keeps the selection color, even when the
		// background is black.
		RGB titleBackgroundRGB = listSelectionRGB;

		// Select different colors depending on the selection color brightness.
		if (testTwoPrimaryColors(listSelectionRGB, -1, 121))		// Selection color is dark
		{
			// do nothing
		}
		else if (testTwoPrimaryColors(listSelectionRGB, 120, 256) || // Selection color is light
				(backgroundRGB.red == 0 && backgroundRGB.green == 0 && backgroundRGB.blue == 0))  //Back-ground black 
		{
			// A light selection color or a black background gets an even mix of the selection and
			// list foreground colors.
			titleBackgroundRGB = blend(listSelectionRGB, listForegroundRGB, 50);
		}
		createColor(IFormColors.TITLE, titleBackgroundRGB);
	}

	/**
	 * Initialize colors for the section toolbar toggle.
	 */
	private void initializeToolBarToggleColors()
	{
		RGB backgroundRGB = getColor(IFormColors.TITLE).getRGB();
		RGB gradientRGB = getSystemColor(SWT.COLOR_WHITE);

		createColor(IFormColors.TB_TOGGLE, backgroundRGB);
		RGB hoverRGB = blend(backgroundRGB, gradientRGB, 60);
		createColor(IFormColors.TB_TOGGLE_HOVER, hoverRGB);
	}

	/**
	 * Initialize colors for the section toolbar background.
	 */
	private void initializeToolBarBackgroundColor()
	{
		RGB italic = getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
		RGB background = getBackgroundOrDefault().getRGB();
		RGB superHightHueColor;
		// (179, 256) covers 180..255 and (120, 180) covers 121..179. Anything darker takes the
		// last branch. The lighter the title background, the larger its share of the blend.
		if (testTwoPrimaryColors(italic, 179, 256))
		{
			superHightHueColor = blend(italic, background, 30);
		}
		else if (testTwoPrimaryColors(italic, 120, 180))
		{
			superHightHueColor = blend(italic, background, 20);
		}
		else
		{
			// italic is dark
			superHightHueColor = blend(italic, background, 10);
		}
		createColor(IFormColors.TB_BG, superHightHueColor);
		createColor(IFormColors.TB_GBG, superHightHueColor);
	}

	/**
	 * Initialize colors for the section toolbar border.
	 */
	private void initializeToolBarBorderColor()
	{
		// Get title background
		RGB italics = getSystemColor(SWT.COLOR_TITLE_BACKGROUND);

		// Get back-ground color or the widget background.
		RGB backgroundRGB = getBackgroundOrDefault().getRGB();
		RGB blend;
		// The same brightness bands as the toolbar background, but with larger title shares of 70,
		// 50 and 30 percent.
		if (testTwoPrimaryColors(italics, 179, 256))
		{
			blend = blend(italics, backgroundRGB, 70);
		}
		else if (testTwoPrimaryColors(italics, 120, 180))
		{
			blend = blend(italics, backgroundRGB, 50);
		}
		else
		{
			// italic is dark
			blend = blend(italics, backgroundRGB, 30);
		}

		createColor(IFormColors.TB_BORDER, blend);
	}

	/**
	 * Recreates header colors after the background has changed, if they were already created.
	 */
	private void refreshHeaderColors()
	{
		// Header colors are rebuilt only if they were created before. Otherwise they are left for
		// the first call to initializeFormHeaderColors.
		if (colorRegistry.containsKey(IFormColors.H_GRADIENT_END))
		{
			removeColor(IFormColors.H_GRADIENT_END);
			removeColor(IFormColors.H_GRADIENT_START);
			removeColor(IFormColors.H_BOTTOM_KEYLINE1);
			removeColor(IFormColors.H_BOTTOM_KEYLINE2);
			removeColor(IFormColors.H_HOVER_LIGHT);
			removeColor(IFormColors.H_HOVER_FULL);
			// This works only because H_BOTTOM_KEYLINE2 was removed above.
			initializeFormHeaderColors();
		}
	}
	
	/**
	 * The entry is removed from the registry before disposal, so later lookups never return a
	 * disposed color.
	 */
	private void removeColor(String key)
	{
		Color color = getColor(key);
		if (color != null)
		{
			colorRegistry.remove(key);
			color.dispose();
		}
	}
	
	/**
	 * Create header colors depending on TITLE_BACKGROUND etc.
	 */
	private void createHeaderColors()
	{
		createHeaderGradientColors();
		createHeaderKeylineColors(); 
		createHeaderHoverColors();
	}

	/**
	 * Create header gradient colors.
	 */
	private void createHeaderGradientColors()
	{
		RGB italic = getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
		RGB background = getBackgroundOrDefault().getRGB();
		RGB superLowHueColor;
		RGB lowHueColor;
		
		if (testTwoPrimaryColors(italic, 179, 256))
		{
			superLowHueColor = blend(italic, background, 30);
			// The gradient end is always the plain background; only the start color depends on the
			// brightness band.
			lowHueColor = background;
		}
		else if (testTwoPrimaryColors(italic, 120, 180))
		{
			superLowHueColor = blend(italic, background, 20);
			lowHueColor = background;
		}
		else
		{
			// italic is dark
			superLowHueColor = blend(italic, background, 10);
			lowHueColor = background;
		}
		createColor(IFormColors.H_GRADIENT_END, lowHueColor);
		createColor(IFormColors.H_GRADIENT_START, superLowHueColor);
	}
	
	/**
	 * Create header keyline colors.
	 */
	private void createHeaderKeylineColors()
	{
		RGB italics = getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
		RGB backgroundRGB = getBackgroundOrDefault().getRGB();
		// Key line 1 is always white
		createColor(IFormColors.H_BOTTOM_KEYLINE1, new RGB(255, 255, 255));

		RGB keyline2RGB;
		if (testTwoPrimaryColors(italics, 179, 256))
		{
			keyline2RGB = blend(italics, backgroundRGB, 70);
		}
		else if (testTwoPrimaryColors(italics, 120, 180))
		{
			keyline2RGB = blend(italics, backgroundRGB, 50);
		}
		else
		{
			// italic is dark
			keyline2RGB = blend(italics, backgroundRGB, 30);
		}
		createColor(IFormColors.H_BOTTOM_KEYLINE2, keyline2RGB);		
	}

	/**
	 * Create header hover colors.
	 */
	private void createHeaderHoverColors()
	{
		RGB highlightsNormalRGB = getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT); 
		RGB backgroundRGB = getBackgroundOrDefault().getRGB();
		// The two hover shades keep 40 and 60 percent of the title gradient color.
		RGB hoverLightRGB = blend(highlightsNormalRGB, backgroundRGB, 40);
		RGB hoverFullRGB = blend(highlightsNormalRGB, backgroundRGB, 60);
		
		createColor(IFormColors.H_HOVER_LIGHT, hoverLightRGB);
		createColor(IFormColors.H_HOVER_FULL, hoverFullRGB);
	}
}
