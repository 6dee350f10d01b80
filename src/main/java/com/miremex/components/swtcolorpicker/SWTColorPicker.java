/*
 * Builds a borderless, always-on-top popup shell in which the user picks a color for a combo. From
 * top to bottom it holds a "no fill" row, an optional "no color" row, a 24-swatch palette, a row
 * of up to eight recently chosen colors saved in instance-scope Eclipse preferences, an "other
 * colors" row that opens an advanced picker, and an optional textures row that opens a material
 * picker. All rows and swatches share hoveredComposite: the one it points to is painted in
 * selection colors, and construction first points it at the entry that matches the initial color.
 * Listeners added here are passed on to every swatch, and rows notify them directly, naming the
 * parent combo as the source widget. setVisible(true) packs the shell and places it under the
 * combo within the display's client area; pressing Escape or deactivating the shell hides it.
 */
package com.miremex.components.swtcolorpicker;

import com.miremex.components.ComponentUtils;
import com.miremex.components.swtmaterialpicker.SWTMaterialPicker;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.internal.util.ColorConstants;
import com.miremex.internal.util.PlatformInfo;
import com.miremex.internal.util.PlatformUtils;
import com.miremex.util.ColorTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

public class SWTColorPicker
{
	/**
	 * The popup is placed under this combo, and it is the widget named in every event this class
	 * sends.
	 */
	SWTColorPickerCombo parentCombo;
	/**
	 * The constructor overwrites this default, and the no-fill row reads the field again on each
	 * paint.
	 */
	private String noFillString = com.miremex.internal.components.resources.ComponentsMessages.noFill;
	/**
	 * Each preference key is this prefix followed by a slot index from 0 to 7, for example "Cached
	 * Color 3".
	 */
	private static String cacheKeyPrefix = "Cached Color ";
	/**
	 * The single row or swatch drawn in selection colors. Mouse-enter handlers set it and nothing
	 * clears it, so the highlight stays on the last entry the pointer entered. It stays null only
	 * if no entry matched the initial color and nothing has been hovered yet.
	 */
	private Composite hoveredComposite = null;
	private boolean showNoColorItem;

	/**
	 * These four colors are static, so building any picker reassigns them for every instance.
	 */
	public static Color selectionBackColor;
	public static Color selectionTextColor;
	public static Color backColor;
	public static Color textColor;

	boolean showTextures;

	/**
	 * Holds the cached swatches in its own 8-column grid, oldest first.
	 */
	private Composite chosenColorsComposite;
	private Integer initialSelectionColor = null;
	/**
	 * Set to true by the constructor and cleared only when a palette swatch matches the initial
	 * color. While it is true, later build steps may still claim the initial highlight.
	 */
	private boolean selectionPending = false;

	/**
	 * Palette swatches and cached swatches, kept so that listeners added later reach them. An
	 * evicted cached swatch is removed from this list too.
	 */
	private List<ColorItemComposite> colorItems = new ArrayList<ColorItemComposite>();
	private List<SWTColorPickerListener> listeners = new ArrayList<SWTColorPickerListener>();
	private Shell popupShell;
	private Display display;

	private PickerColor[] pickerColors;




	/**
	 * Moves the point left so a rectangle starting there ends by bounds.width, then raises it to
	 * at least bounds.x; y is untouched. Example: x 1800, width 200, bounds width 1920 gives x
	 * 1720.
	 */
	private static void clampX(Point pt, Rectangle rect, Rectangle bounds)
	{
		if (pt.x + rect.width > bounds.width)
			pt.x = bounds.width - rect.width;
		if (pt.x < bounds.x)
			pt.x = bounds.x;
	}
	/**
	 * Make sure that the y-coordinate (relative to the display) of the given point is large enough
	 * to fit a rectangle with the given bounds. The y-coordinate will be no less than the top of
	 * the bounds. The x-coordinate is never changed.
	 */
	private static void clampY(Point pt, Rectangle rect, Rectangle bounds)
	{
		if (pt.y + rect.height > bounds.height)
			pt.y = bounds.height - rect.height;
		if (pt.y < bounds.y)
			pt.y = bounds.y;
	}
	private static Point computeLocation(SWTColorPickerCombo combo, Shell shell)
	{
		// Starts from the first child's position. Negative coordinates are raised to 0 so the
		// popup never begins left of or above the combo.
		Point pt = combo.getChildren()[0].getLocation();
		if (pt.x < 0)
			pt.x = 0;
		if (pt.y < 0)
			pt.y = 0;

		// Converts to display coordinates, then adds the combo height so the popup's top edge
		// meets the combo's bottom edge. Example: combo at display y 50 and 22 high gives y 72.
		pt = combo.toDisplay(pt);
		pt.y += combo.getSize().y;

		// Only the width and height of the shell bounds matter here; they must already come from
		// pack().
		Rectangle comboBounds = shell.getBounds();

		Rectangle monitorBounds = shell.getDisplay().getClientArea();


		clampX(pt, comboBounds, monitorBounds);
		clampY(pt, comboBounds, monitorBounds);

		return pt;
	}

	

	/**
	 * This array runs parallel to systemColorIndices, and main alone reads both: name i labels the
	 * constant at index i.
	 */
	static String[] systemColorNames = { "Info background",
		"Info foreground", "List background", "List foreground",
		"List selection", "List selection text", "Title background",
		"Title background gradient", "Title foreground",
		"Title inactive background", "Title inactive background gradient",
		"Title inactive foreground", "Widget background", "Widget border",
		"Widget dark shadow", "Widget foreground", "Widget highlight",
		"Widget light shadow", "Widget normal shadow" };

	static int[] systemColorIndices = { SWT.COLOR_INFO_BACKGROUND,
		SWT.COLOR_INFO_FOREGROUND, SWT.COLOR_LIST_BACKGROUND,
		SWT.COLOR_LIST_FOREGROUND, SWT.COLOR_LIST_SELECTION,
		SWT.COLOR_LIST_SELECTION_TEXT, SWT.COLOR_TITLE_BACKGROUND,
		SWT.COLOR_TITLE_BACKGROUND_GRADIENT, SWT.COLOR_TITLE_FOREGROUND,
		SWT.COLOR_TITLE_INACTIVE_BACKGROUND,
		SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT,
		SWT.COLOR_TITLE_INACTIVE_FOREGROUND, SWT.COLOR_WIDGET_BACKGROUND,
		SWT.COLOR_WIDGET_BORDER, SWT.COLOR_WIDGET_DARK_SHADOW,
		SWT.COLOR_WIDGET_FOREGROUND, SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW,
		SWT.COLOR_WIDGET_LIGHT_SHADOW, SWT.COLOR_WIDGET_NORMAL_SHADOW };




	

	
	
	/**
	 * Constructor
	 */
	public SWTColorPicker(SWTColorPickerCombo parent, String noFillString, Integer initialSelectionColor, boolean showTextures, boolean showNoColorItem)
	{
		// Display.getCurrent() yields the UI thread's display, so a picker must be built on that
		// thread.
		this.parentCombo = parent;
		this.display = Display.getCurrent();
		this.popupShell = new Shell(display, SWT.ON_TOP);
		this.noFillString = noFillString;
		// Marks the initial selection as not yet claimed, so the row-building steps below can mark
		// the matching entry as highlighted.
		this.selectionPending = true;
		this.initialSelectionColor = initialSelectionColor;
		this.showTextures = showTextures;
		this.showNoColorItem = showNoColorItem;
		
		// Must run before buildUi, because every row reads the static back and text colors as it
		// is created.
		initSystemColors();		
		// Gives the shell its 8-column grid before any row is added; each full-width row spans all
		// 8 columns.
		configureShell();
		buildUi();
	}



	// //////////////////////////////////////////////////////////////////////////////
	// Lifecycle
	// //////////////////////////////////////////////////////////////////////////////

	private void initSystemColors()
	{
		int platform = PlatformInfo.getVersion();
		
		// On Mac OS X the selection uses the title background with widget-background text. Other
		// platforms use the list selection pair.
		selectionBackColor = display.getSystemColor(platform == PlatformUtils.MACOSX ? SWT.COLOR_TITLE_BACKGROUND : SWT.COLOR_LIST_SELECTION);
		selectionTextColor = display.getSystemColor(platform == PlatformUtils.MACOSX ? SWT.COLOR_WIDGET_BACKGROUND : SWT.COLOR_LIST_SELECTION_TEXT);
		backColor = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		textColor = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	}

	private void buildUi()
	{
		popupShell.setBackground(backColor);
		popupShell.setForeground(textColor);

		// This row comes first, so with a null initial color it claims the highlight before any
		// other entry.
		createNoFillRow();
		if (this.showNoColorItem)
			createNoColorRow();		
		// The 24 swatches fill three rows of the 8-column grid, in array order.
		createPaletteRow();
		addSeparator(2);

		createChosenColorsRow();
		createOtherColorsRow();
		if (this.showTextures)
			createTexturesRow();
		
	}




	private void createTexturesRow()
	{
		// One full-width row 20 pixels high, with a 2-pixel gap above it.
		GridData rowLayoutData = new GridData();
		rowLayoutData.grabExcessHorizontalSpace = true;
		rowLayoutData.horizontalAlignment = GridData.FILL;
		rowLayoutData.verticalAlignment = GridData.BEGINNING;
		rowLayoutData.verticalIndent = 2;

		rowLayoutData.heightHint = 20;
		rowLayoutData.horizontalSpan = 8;

		final String label = com.miremex.internal.components.resources.ComponentsMessages.textures + "...";

		final Composite row = new Composite(popupShell, SWT.NONE);
		row.setBackground(backColor);
		row.setForeground(textColor);
		row.setLayoutData(rowLayoutData);

		row.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				// Centers the label in the row. Example: a row 160 wide and text 60 wide puts the
				// text at x 50.
				Point size = ((Composite) e.widget).getSize();
				Point extent = e.gc.textExtent(label);

				// The background is set during painting, so the highlight follows hoveredComposite
				// on every repaint.
				if (hoveredComposite == row) 
				{
					e.gc.setForeground(selectionTextColor);
					((Composite) e.widget).setBackground(selectionBackColor);
				} 
				else 
				{
					e.gc.setForeground(textColor);
					((Composite) e.widget).setBackground(backColor);
				}

				e.gc.drawText(label, (size.x - extent.x) / 2, (size.y - extent.y) / 2);
			}
		});

		row.addMouseTrackListener(new MouseTrackListener()
		{
			public void mouseHover(MouseEvent e) {}

			// Leaving does nothing on purpose of the shown logic: the row keeps its highlight
			// until another entry is entered.
			public void mouseExit(MouseEvent e) {}

			public void mouseEnter(MouseEvent e)
			{
				// Remembers the previous highlight before taking it over, so that entry can be
				// repainted in normal colors.
				Composite lastHovered = hoveredComposite;
				hoveredComposite = row;
				if (lastHovered != null)
					lastHovered.redraw();

				row.redraw();
			}
		});

		row.addMouseListener(new MouseListener()
		{
			public void mouseUp(MouseEvent e) {}

			public void mouseDown(MouseEvent e)
			{
				// The material picker opens over the active workbench window's shell, not over
				// this popup.
				final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				SWTMaterialPicker materialPicker = new SWTMaterialPicker(shell, null); 
				materialPicker.setParentWidget(parentCombo);
				// The material picker gets this popup's current listeners, plus one that adds each
				// color it reports to the cached row.
				materialPicker.addSWTColorPickerListeners(listeners);
				materialPicker.addSWTColorPickerListener(new SWTColorPickerListener() {
					@Override
					public void colorChanged(SWTColorEvent event) {
						useCachedColor(event.colorData.color);
					}
				});
				
				// Listeners first receive an event with a null color and
				// advancedPickerSelectedEvent set, and only then does the material picker open.
				notifyColorChanged(e.widget);
				materialPicker.open();
			}

			public void mouseDoubleClick(MouseEvent e) {}

			private void notifyColorChanged(Widget widget)
			{
				for (SWTColorPickerListener listener : listeners) 
				{
					Event evt = new Event();
					evt.widget = parentCombo;
					evt.display = display;
					evt.time = (int) System.currentTimeMillis();

					SWTColorEvent colorEvt = new SWTColorEvent(evt);
					// A null color with the advanced flag tells the listener that a secondary
					// picker was chosen, not a final color.
					colorEvt.colorData.color = null;
					colorEvt.advancedPickerSelectedEvent = true;
					listener.colorChanged(colorEvt);
				}
			}
		});
	}





	private void createOtherColorsRow()
{
		// Uses the same full-width, 20-pixel, 2-pixel-indented layout as the textures row.
		GridData rowLayoutData = new GridData();
		rowLayoutData.grabExcessHorizontalSpace = true;
		rowLayoutData.horizontalAlignment = GridData.FILL;
		rowLayoutData.verticalAlignment = GridData.BEGINNING;
		rowLayoutData.verticalIndent = 2;

		rowLayoutData.heightHint = 20;
		rowLayoutData.horizontalSpan = 8;

		final String label = com.miremex.internal.components.resources.ComponentsMessages.otherColors;
		final Composite row = new Composite(popupShell, SWT.NONE);
		row.setBackground(backColor);
		row.setForeground(textColor);
		row.setLayoutData(rowLayoutData);

		row.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				Point size = ((Composite) e.widget).getSize();
				Point extent = e.gc.textExtent(label);

				if (hoveredComposite == row) 
				{
					e.gc.setForeground(selectionTextColor);
					((Composite) e.widget).setBackground(selectionBackColor);
				} 
				else 
				{
					e.gc.setForeground(textColor);
					((Composite) e.widget).setBackground(backColor);
				}

				e.gc.drawText(label, (size.x - extent.x) / 2, (size.y - extent.y) / 2);
			}
		});

		row.addMouseTrackListener(new MouseTrackListener()
		{
			public void mouseHover(MouseEvent e) {}

			public void mouseExit(MouseEvent e) {}

			public void mouseEnter(MouseEvent e)
			{
				Composite lastHovered = hoveredComposite;
				hoveredComposite = row;
				if (lastHovered != null)
					lastHovered.redraw();

				row.redraw();
			}
		});

		row.addMouseListener(new MouseListener()
		{
			public void mouseUp(MouseEvent e) {}

			// This works the same as the textures row, but opens the advanced color dialog seeded
			// with the initial selection color; "No color" seeds it with none.
			public void mouseDown(MouseEvent e)
			{
				final Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				// Seeds the dialog with getStartColor(), so a NO_COLOR initial color counts as no
				// seed.
				SWTAdvancedColorPicker advColorPicker = new SWTAdvancedColorPicker(shell, getStartColor());
				advColorPicker.setParentWidget(parentCombo);
				advColorPicker.addSWTColorPickerListeners(listeners);
				advColorPicker.addSWTColorPickerListener(new SWTColorPickerListener() {
					@Override
					public void colorChanged(SWTColorEvent event) {
						useCachedColor(event.colorData.color);
					}
				});
				
				notifyColorChanged(e.widget);
				advColorPicker.open();
			}

			public void mouseDoubleClick(MouseEvent e) {}

			private void notifyColorChanged(Widget widget)
			{
				for (SWTColorPickerListener listener : listeners) 
				{
					Event evt = new Event();
					evt.widget = parentCombo;
					evt.display = display;
					evt.time = (int) System.currentTimeMillis();

					SWTColorEvent colorEvt = new SWTColorEvent(evt);
					colorEvt.colorData.color = null;
					colorEvt.advancedPickerSelectedEvent = true;
					listener.colorChanged(colorEvt);
				}
			}
		});
	}

	




	private void createPaletteRow()
	{
		// Mixes SWT system color constants with UtilitiesColor values. addPaletteItem tells the
		// two kinds apart with isSWTColor().
		pickerColors = new PickerColor[]{
				new PickerColor(SWT.COLOR_RED,"red"),
				new PickerColor(SWT.COLOR_YELLOW,"yellow"),
				new PickerColor(SWT.COLOR_GREEN,"lime"),
				new PickerColor(SWT.COLOR_CYAN,"cyan"),
				new PickerColor(SWT.COLOR_BLUE,"blue"),
				new PickerColor(UtilitiesColor.MEDIUM_ORCHID,"mediumOrchid"),
				new PickerColor(SWT.COLOR_WHITE,"white"),			
				new PickerColor(SWT.COLOR_GRAY,"silver"),
				new PickerColor(SWT.COLOR_DARK_RED,"maroon"),
				new PickerColor(SWT.COLOR_DARK_YELLOW,"olive"),
				new PickerColor(UtilitiesColor.YELLOW_GREEN,"yellowGreen"),
				new PickerColor(SWT.COLOR_DARK_CYAN,"teal"),
				new PickerColor(SWT.COLOR_DARK_BLUE,"navy"),
				new PickerColor(SWT.COLOR_DARK_MAGENTA,"purple"),
				new PickerColor(SWT.COLOR_DARK_GRAY,"gray"),
				new PickerColor(SWT.COLOR_BLACK,"black"),
				new PickerColor(UtilitiesColor.DODGER_BLUE,"dodgerBlue"),
				new PickerColor(UtilitiesColor.PERU,"peru"),
				new PickerColor(UtilitiesColor.GREEN,"green"),
				new PickerColor(UtilitiesColor.MAGENTA,"magenta"),
				new PickerColor(UtilitiesColor.BROWN,"brown"),
				new PickerColor(UtilitiesColor.defaultGisFillColor,"defaultGisFillColor"),
				new PickerColor(UtilitiesColor.GOLD,"gold"),
				new PickerColor(UtilitiesColor.LAVENDER,"lavender"),
		};
		
		// Swatches are added in array order, so eight entries make up each grid row.
		for (int i = 0; i < pickerColors.length; i++)
		{
			addPaletteItem(pickerColors[i]);
		}
	}

	


	private void addPaletteItem(PickerColor pickerColor)
	{
		boolean system = pickerColor.isSWTColor();
		int colorCode = pickerColor.getIntValue();
		
		String toolTip = pickerColor.getToolTooltip();

		// Opaque alpha used only to turn a system color into ARGB for comparison with the initial
		// color; the swatch itself gets alphaIfKnown.
		int alpha = 255;

		// Swatches take their alpha from the initial color, so a translucent selection previews
		// the same translucency. They fall back to opaque when there is no initial color or
		// "No color".
		int alphaIfKnown = getSwatchAlpha();
		final ColorItemComposite item = new ColorItemComposite(popupShell, SWT.NONE, colorCode, system, alphaIfKnown);
		// INHERIT_FORCE makes the swatch's children draw on its background, so the selection color
		// shows through them.
		item.setBackgroundMode(SWT.INHERIT_FORCE);
		item.setParentWidget(parentCombo);
		
		// An SWT entry is looked up as a system color; a UtilitiesColor entry is its own ARGB.
		int argb = system ? ColorTools.convertRGBColor(display.getSystemColor(colorCode).getRGB(), alpha) : colorCode;

		// Unboxes initialSelectionColor after the null check. The first swatch whose ARGB equals
		// it takes the highlight and clears the pending flag, so later equal swatches do not.
		if (selectionPending && initialSelectionColor != null && argb == initialSelectionColor) 
		{
			hoveredComposite = item;
			selectionPending = false;
		}

		item.addMouseTrackListener(new MouseTrackAdapter()
		{
			public void mouseEnter(MouseEvent e)
			{
				Composite lastHovered = hoveredComposite;
				hoveredComposite = item;
				if (lastHovered != null)
					lastHovered.redraw();
				item.redraw();
			}
		});

		item.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				if (hoveredComposite == item) 
				{
					((Composite) e.widget).setBackground(selectionBackColor);
				} 
				else 
				{
					((Composite) e.widget).setBackground(backColor);
				}
			}
		});

		item.setToolTipText(toolTip);
		// Tracking the swatch lets addSWTColorPickerListener reach it later.
		this.colorItems.add(item);
	}






	private void createNoFillRow()
	{
		// Unlike the two dialog rows, this row has no vertical indent.
		GridData rowLayoutData = new GridData();
		rowLayoutData.grabExcessHorizontalSpace = true;
		rowLayoutData.horizontalAlignment = GridData.FILL;
		rowLayoutData.verticalAlignment = GridData.BEGINNING;

		rowLayoutData.heightHint = 20;
		rowLayoutData.horizontalSpan = 8;

		final Composite row = new Composite(popupShell, SWT.NONE);
		row.setBackground(backColor);
		row.setForeground(textColor);

		// If the initial selection color wasn't set, select the no fill row
		if (selectionPending && initialSelectionColor == null) 
		{
			hoveredComposite = row;
		}

		row.setLayoutData(rowLayoutData);

		row.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				Point size = ((Composite) e.widget).getSize();
				Point extent = e.gc.textExtent(noFillString);

				if (hoveredComposite == row) 
				{
					e.gc.setForeground(selectionTextColor);
					((Composite) e.widget).setBackground(selectionBackColor);
				} 
				else 
				{
					e.gc.setForeground(textColor);
					((Composite) e.widget).setBackground(backColor);
				}

				e.gc.drawText(noFillString, (size.x - extent.x) / 2,
						(size.y - extent.y) / 2);
			}
		});

		row.addMouseTrackListener(new MouseTrackListener()
		{
			public void mouseHover(MouseEvent e) {}

			public void mouseExit(MouseEvent e) {}

			public void mouseEnter(MouseEvent e)
			{
				Composite lastHovered = hoveredComposite;
				hoveredComposite = row;
				if (lastHovered != null)
					lastHovered.redraw();

				row.redraw();
			}
		});

		row.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent e)
			{
				// A click sends a null color without the advanced flag, meaning "no fill" was
				// chosen.
				notifyColorChanged(e.widget);
			}

			private void notifyColorChanged(Widget widget)
			{
				for (SWTColorPickerListener listener : listeners) 
				{
					Event evt = new Event();
					evt.widget = parentCombo;
					evt.display = display;
					evt.time = (int) System.currentTimeMillis();

					SWTColorEvent colorEvt = new SWTColorEvent(evt);
					colorEvt.colorData.color = null;
					listener.colorChanged(colorEvt);
				}
			}
		});	
	}
	
	
	private void createNoColorRow()
	{
		GridData rowLayoutData = new GridData();
		rowLayoutData.grabExcessHorizontalSpace = true;
		rowLayoutData.horizontalAlignment = GridData.FILL;
		rowLayoutData.verticalAlignment = GridData.BEGINNING;

		rowLayoutData.heightHint = 20;
		rowLayoutData.horizontalSpan = 8;

		final Composite row = new Composite(popupShell, SWT.NONE);
		row.setBackground(backColor);
		row.setForeground(textColor);

		// While the selection is still pending, an initial color equal to NO_COLOR highlights this
		// row. The flag stays set.
		if (selectionPending && initialSelectionColor == ColorConstants.NO_COLOR) 
		{
			hoveredComposite = row;
		}

		row.setLayoutData(rowLayoutData);

		row.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				Point size = ((Composite) e.widget).getSize();
				// The label is read from the messages on each paint rather than from a field.
				Point extent = e.gc.textExtent(com.miremex.internal.components.resources.ComponentsMessages.noColor);

				if (hoveredComposite == row) 
				{
					e.gc.setForeground(selectionTextColor);
					((Composite) e.widget).setBackground(selectionBackColor);
				} 
				else 
				{
					e.gc.setForeground(textColor);
					((Composite) e.widget).setBackground(backColor);
				}

				e.gc.drawText(com.miremex.internal.components.resources.ComponentsMessages.noColor, (size.x - extent.x) / 2,
						(size.y - extent.y) / 2);
			}
		});

		row.addMouseTrackListener(new MouseTrackAdapter()
		{
			public void mouseEnter(MouseEvent e)
			{
				Composite lastHovered = hoveredComposite;
				hoveredComposite = row;
				if (lastHovered != null)
					lastHovered.redraw();

				row.redraw();
			}
		});

		row.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent e)
			{
				notifyColorChanged(e.widget);
			}

			private void notifyColorChanged(Widget widget)
			{
				for (SWTColorPickerListener listener : listeners) 
				{
					Event evt = new Event();
					evt.widget = parentCombo;
					evt.display = display;
					evt.time = (int) System.currentTimeMillis();

					SWTColorEvent colorEvt = new SWTColorEvent(evt);
					// Unlike the no-fill row, this row reports NO_COLOR instead of null.
					colorEvt.colorData.color = ColorConstants.NO_COLOR;
					listener.colorChanged(colorEvt);
				}
			}
		});	
	}




	private void createChosenColorsRow()
	{
		final String title = com.miremex.internal.components.resources.ComponentsMessages.chosenColors;

		// A separate 8-column grid with zero margins and spacing, so eight cached swatches fill
		// the row edge to edge.
		GridLayout layout = new GridLayout();
		layout.numColumns = 8;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.heightHint = 20;
		gridData.horizontalSpan = 8;

		this.chosenColorsComposite = new Composite(this.popupShell, SWT.NONE);
		this.chosenColorsComposite.setLayout(layout);
		this.chosenColorsComposite.setLayoutData(gridData);
		this.chosenColorsComposite.setBackground(backColor);
		this.chosenColorsComposite.setForeground(textColor);
		
		// Loads swatches before the paint listener is added; slot 0 becomes the leftmost.
		loadCachedColors();

		this.chosenColorsComposite.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				// The title is drawn only while the row has no swatches, so an empty cache shows a
				// centered placeholder.
				if (chosenColorsComposite.getChildren().length != 0)
					return;
				
				Point size = ((Composite) e.widget).getSize();
				Point extent = e.gc.textExtent(title);
				e.gc.drawText(title, (size.x - extent.x) / 2,
						(size.y - extent.y) / 2);
			}
		});

		// A separator with no indent sits directly under the chosen-colors row.
		addSeparator(0);
	}

	private void loadCachedColors()
	{
		// Each cached color becomes a swatch in slot order, through the same path that adds newly
		// picked colors.
		for (Integer color : getCachedColors()) 
		{
			addCachedColorItem(color);
		}
	}

	/**
	 * The cached colors in slot order, up to the first absent slot. A slot is tested for its key,
	 * not its value, as opaque white is -1.
	 */
	private static List<Integer> getCachedColors()
	{
		IEclipsePreferences settings = InstanceScope.INSTANCE
				.getNode("com.miremex.components"); //$NON-NLS-1$

		List<Integer> colors = new ArrayList<Integer>();
		// The list's current size is the next slot to probe. Example: if slots 0 to 2 exist and
		// slot 3 does not, three colors come back.
		while (settings.get(cacheKeyPrefix + String.valueOf(colors.size()), null) != null) 
		{
			// The default of 0 is never returned, because the loop has just confirmed the key
			// exists.
			colors.add(settings.getInt(cacheKeyPrefix + String.valueOf(colors.size()), 0));
		}
		return colors;
	}

	/**
	 * The initial color to start from: "No color" counts as none.
	 */
	private Integer getStartColor()
	{
		return initialSelectionColor == ColorConstants.NO_COLOR ? null : initialSelectionColor;
	}

	private int getSwatchAlpha()
	{
		// Example: an initial color with alpha 128 passes 128 to every swatch, while no initial
		// color or NO_COLOR passes 255.
		return getStartColor() != null ? ColorTools.getAlpha(getStartColor()) : 255;
	}

	private void useCachedColor(Integer color)
	{		// store color in cache
		// Null and 0 are never cached. Other colors are stored only if preferences do not hold
		// them yet, so repeats neither persist nor add a swatch.
		if (color == null || color == 0)
			return;
		
		if (!isCachedColor(color)) 
		{
			// Stores the color before adding its swatch. The preferences and the row evict their
			// oldest entry at the same count of 8, so they stay in step.
			storeCachedColor(color);
			addCachedColorItem(color);
		}
	}

	private static boolean isCachedColor(Integer color)
	{
		// Reads preferences again on every check, so it reflects slots written since the popup was
		// built.
		return getCachedColors().contains(color);
	}

	private void addCachedColorItem(Integer color)
	{
		Control[] controls = chosenColorsComposite.getChildren();
		// At eight swatches, the oldest one (leftmost) is dropped from the tracked items and
		// disposed, matching the shift in storeCachedColor.
		if (controls.length >= 8) 
		{
			colorItems.remove(controls[0]);
			controls[0].dispose();
		}

		// Passing false makes the stored value be used as ARGB, not as a system color constant.
		// The alpha comes from the initial color as it is now.
		final ColorItemComposite item = new ColorItemComposite(chosenColorsComposite, SWT.NONE, color, false, getSwatchAlpha());
		item.setBackgroundMode(SWT.INHERIT_FORCE);
		item.setParentWidget(parentCombo);

		item.addMouseTrackListener(new MouseTrackAdapter()
		{
			public void mouseEnter(MouseEvent e)
			{
				Composite lastHovered = hoveredComposite;
				hoveredComposite = item;
				if (lastHovered != null) 
				{
					lastHovered.redraw();
				}
				item.redraw();
			}
		});
		item.addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				if (hoveredComposite == item) 
				{
					((Composite) e.widget).setBackground(selectionBackColor);
				} 
				else 
				{
					((Composite) e.widget).setBackground(backColor);
				}
			}
		});

		// Newly added swatches get every listener already registered, because
		// addSWTColorPickerListener only reached the swatches that existed at the time.
		for (SWTColorPickerListener listener : listeners) 
		{
			item.addSWTColorPickerListener(listener);
		}

		this.colorItems.add(item);

		// Lays the row out again so the new swatch is placed and any disposed one is closed up.
		chosenColorsComposite.layout();
	}
	







	private static void storeCachedColor(Integer color)
	{
		IEclipsePreferences settings = InstanceScope.INSTANCE
				.getNode("com.miremex.components"); //$NON-NLS-1$

		// Find the first free slot
		int index = getCachedColors().size();

		if (index >= 8) 
		{
			for (int i = 1; i < 8; i++) 
			{
				// The key is known to exist, so the default of -1 is not used.
				Integer current = settings.getInt(cacheKeyPrefix + String.valueOf(i), -1);
				settings.putInt(cacheKeyPrefix + String.valueOf(i - 1), current);
			}

			// Store latest entry at the back
			settings.putInt(cacheKeyPrefix + String.valueOf(7), color);
		} 
		else 
		{
			// With fewer than eight colors, the new one goes in the first absent slot, which keeps
			// the slots contiguous for getCachedColors.
			settings.putInt(cacheKeyPrefix + String.valueOf(index), color);
		}
	}




	private void addSeparator(int verticalOffset)
	{
		// Spans all 8 columns. buildUi passes an indent of 2 and the chosen-colors row passes 0.
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalIndent = verticalOffset;
		gridData.horizontalSpan = 8;

		Label separator = new Label(popupShell, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(gridData);
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Event Listening
	// //////////////////////////////////////////////////////////////////////////////

	private void configureShell()
	{
		// Eight columns with no spacing, so swatches sit flush. Full-width rows use horizontalSpan
		// 8 to take one grid line each.
		GridLayout layout = new GridLayout();
		layout.numColumns = 8;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;

		popupShell.setLayout(layout);

		popupShell.addKeyListener(new KeyListener()
		{
			public void keyReleased(KeyEvent e) {}
			public void keyPressed(KeyEvent e)
			{
				// Escape only hides the shell; it does not dispose it, so the popup can be shown
				// again.
				if (e.character == SWT.ESC) 
				{
					popupShell.setVisible(false);
				}
			}
		});

		popupShell.addShellListener(new ShellAdapter()
		{
			public void shellDeactivated(ShellEvent e)
			{
				// Clicking outside the popup deactivates the shell and hides it.
				if (isVisible()) 
				{
					setVisible(false);
				}
			}
		});
	}

	public boolean isVisible()
	{
		return popupShell.isVisible();
	}

	public void setVisible(boolean visible)
	{
		if (visible) 
		{
			// Packing before computeLocation lets the location use the shell's final size.
			popupShell.pack();
			Point location = computeLocation(parentCombo, popupShell);
			popupShell.setLocation(location); 
		}

		popupShell.setVisible(visible);

		if (visible) 
		{
			// Activates the shell after showing it, so it receives the later deactivation that
			// hides it.
			popupShell.setActive();
		}
	}
	
	public void dispose()
	{
		// Disposes the shell only when ComponentUtils.okToUse accepts it, then drops the
		// reference.
		if (ComponentUtils.okToUse(popupShell))
		{
			popupShell.dispose();
			popupShell = null;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////
	// Color channel listeners
	// //////////////////////////////////////////////////////////////////////////////

	public void addSWTColorPickerListener(SWTColorPickerListener listener)
	{
		// Each registration adds to the list with no duplicate check, so a listener added twice is
		// notified twice.
		this.listeners.add(listener);

		// Only swatches that exist now are covered here; addCachedColorItem copies the list onto
		// swatches created later.
		for (ColorItemComposite composite : colorItems) 
		{
			composite.addSWTColorPickerListener(listener);
		}
	}


	/**
	 * Utility main method.
	 */
	public static void main(String[] args)
	{
		// A standalone demo: one labeled strip per system color, shown in the parallel arrays
		// above.
		Display display = new Display();
		Shell shell = new Shell(display);

		FillLayout layout = new FillLayout(SWT.VERTICAL);
		shell.setLayout(layout);

		for (int i = 0; i < systemColorIndices.length; i++) 
		{
			Composite wrapper = new Composite(shell, SWT.BORDER);
			wrapper.setLayout(new FillLayout());
			Label label = new Label(wrapper, SWT.NONE);
			label.setBackground(display.getSystemColor(systemColorIndices[i]));
			label.setText(systemColorNames[i]);
		}

		shell.open();
		// The standard SWT event loop runs until the shell closes, and then the display is freed.
		while (!shell.isDisposed()) 
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}

		display.dispose();
	}
	public void setInitialSelectionColor(Integer initialSelectionColor)
	{
		// Changes only the field. The highlight chosen at construction stays, but later calls to
		// getStartColor and getSwatchAlpha use the new value.
		this.initialSelectionColor = initialSelectionColor;
	}

	public String getNoFillString()
	{
		return this.noFillString;
	}

	public void setNoFillString(String noFillString)
	{
		// The no-fill row reads this field on each paint, so the new text appears at the next
		// repaint.
		this.noFillString = noFillString;
	}	
	
}
