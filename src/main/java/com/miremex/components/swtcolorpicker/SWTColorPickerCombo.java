/*
 * Shows the current fill in a preview area: a colour swatch, a material texture, a no-fill or
 * no-colour label, or a multiple-values text. An arrow button sits beside the preview, and a click
 * on either one toggles a popup picker. The picker is rebuilt on each opening from the current
 * colour and flags, and every listener registered here is copied onto it, including the internal
 * one added by the constructor. That internal listener hides the popup and, unless the event comes
 * from the advanced picker, stores the chosen material, colour and text and repaints. Resize
 * events lay out both children, and dispose events drop the references to them.
 */
package com.miremex.components.swtcolorpicker;

import com.miremex.ImageManager;
import com.miremex.components.ALComponentsPlugin;
import com.miremex.components.ComponentUtils;
import com.miremex.components.StringUtils;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.internal.components.resources.ComponentsMessages;
import com.miremex.internal.util.ColorValues;
import com.miremex.internal.util.PlatformUtils;
import com.miremex.internal.util.SystemInfo;
import com.miremex.objectmodel.elements.graphical.shapes.MaterialEnum;
import com.miremex.util.ColorTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class SWTColorPickerCombo extends Composite {
	
	/**
	 * Shared by all instances; used only to load material icon images the first time each material
	 * is painted.
	 */
	protected static final ImageManager im = ImageManager.getInstance(ALComponentsPlugin.getDefault().getBundle());
	
	private boolean allowMaterialSelection;
	private String noFillString = ComponentsMessages.noFill;
	
	boolean advancedPickerEnabled;
	
	private String multipleValuesString = ComponentsMessages.multipleValues;
	private boolean multipleColorSelection;
	
	/**
	 * Null means no fill and is painted as the no-fill label.
	 */
	private Integer currentColor = null;
	
	private MaterialEnum currentMaterial = null;
	
	private String colorRepresentation;
	
	private SWTColorPicker picker = null;
	
	private Composite previewComposite;
	
	private Button dropdownButton;
	
	private Listener eventHandler = null;
	
	private List<SWTColorPickerListener> pickerListeners = new ArrayList<SWTColorPickerListener>();
	
	/**
	 * Static cache keyed by material, so every combo reuses the image created for a material on
	 * its first paint.
	 */
	private static final HashMap<MaterialEnum, Image> materialImages = new HashMap<MaterialEnum, Image>();

	/**
	 * Runs on the popup's colour events because the constructor registers it before the picker
	 * copies the listener list.
	 */
	private SWTColorPickerListener internalPickerListener = new SWTColorPickerListener() {
		@Override
		public void colorChanged(SWTColorEvent event) {
			hidePicker();
			// Advanced-picker events still hide the popup but leave the stored selection
			// untouched.
			if (!event.advancedPickerSelectedEvent) {	
				multipleColorSelection = false;
				currentMaterial = event.material;
				currentColor = event.colorData.color;
				colorRepresentation = event.colorData.colorRepresentation;
				previewComposite.redraw();
			}
		}
	};
	
	
	public SWTColorPickerCombo(Composite parent, int style, boolean allowMaterialSelection) {
		super(parent, style);
		this.allowMaterialSelection = allowMaterialSelection;
		previewComposite = new Composite(this, SWT.NONE);
		previewComposite.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		previewComposite.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				Point controlSize = ((Composite)event.widget).getSize();
				// A disabled combo paints only its background, which setEnabled switches to the
				// button colour.
				if (isEnabled())
				{
					// Cases are checked in priority order: multiple values, then material, then
					// null colour, then no colour, then a real colour.
					if (isMultipleColorSelection())
					{
						Color oldForeground = event.gc.getForeground();
						Color textColor = event.display.getSystemColor(34); 
						event.gc.setForeground(textColor);
						drawCenteredText(event, multipleValuesString);
						event.gc.setForeground(oldForeground);
					}
					else if (currentMaterial != null)
					{
						Image image = materialImages.get(currentMaterial);
						if (image == null)
						{
							image = im.findImage("/icons/materials/" + currentMaterial.getImageName()+".png").createImage();
							materialImages.put(currentMaterial, image);
						}
						
						int width = image.getBounds().width;
						int height = image.getBounds().height;
						
						// The source area is clipped to the image size and then stretched over the
						// whole control; for example, a 64x64 image in a 100x20 control draws a
						// 64x20 source region into 100x20.
						event.gc.drawImage(image, 0, 0, (width < controlSize.x ? width : controlSize.x), (height < controlSize.y ? height : controlSize.y), 0, 0, controlSize.x, controlSize.y);
						Color oldForeground = event.gc.getForeground();
						Color fontColor = getForegroundColor(currentMaterial);
						
						event.gc.setForeground(fontColor);
						drawCenteredText(event, currentMaterial.toString());
						event.gc.setForeground(oldForeground);
					}
					else if (currentColor == null) {
						drawCenteredText(event, noFillString);
					} else if (currentColor == ColorValues.NO_COLOR) {
						drawCenteredText(event, ComponentsMessages.noColor);
					} else {
						RGB rgb = ColorTools.getRGB(currentColor);
						Color color = new Color(getDisplay(), rgb);
						event.gc.setBackground(color);
						color.dispose();
						// The swatch is inset so a frame remains visible; in a 100x20 control the
						// fill covers 95x15 from (3,3) and the outline starts at (2,2).
						event.gc.fillRectangle(3, 3, controlSize.x-5, controlSize.y-5);
						event.gc.drawRectangle(2, 2, controlSize.x-5, controlSize.y-5);
						
						if (colorRepresentation != null)
						{
							Color oldForeground = event.gc.getForeground();
							
							// The text colour is derived from the swatch RGB, so the label stays
							// readable on both light and dark fills.
							Color fontColor = ColorTools.getTextForeground(rgb);
							event.gc.setForeground(fontColor);
							drawCenteredText(event, colorRepresentation);
							event.gc.setForeground(oldForeground);
						}
						
					}
				}
			}
		});

		int arrowStyle = SWT.ARROW | SWT.DOWN;
		// The flat style is passed on to the arrow button so it matches the combo.
		if ((style & SWT.FLAT) != 0)
			arrowStyle |= SWT.FLAT;
		dropdownButton = new Button(this, arrowStyle);
		// A single listener serves all three widgets and dispatches on the event source.
		eventHandler = new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (previewComposite == event.widget) {
					handlePreviewEvent(event);
					return;
				}
				if (dropdownButton == event.widget) {
					handleButtonEvent(event);
					return;
				}
				if (SWTColorPickerCombo.this == event.widget) {
					handleComboEvent(event);
					return;
				}
			}
		};
		// The listener must be in the list before the first opening, because openPicker copies the
		// list at that moment.
		addSWTColorPickerListener(internalPickerListener);

		int[] comboEvents = new int[]{	SWT.Dispose,
										SWT.Resize
									};
		for (int i = 0; i < comboEvents.length; i++) {
			addListener(comboEvents[i], eventHandler);
		}
		
		int[] previewCompositeEvents = new int[]{	SWT.MouseDown };
		for (int i = 0; i < previewCompositeEvents.length; i++) {
			previewComposite.addListener(previewCompositeEvents[i], eventHandler);
		}
		
		int[] dropdownButtonEvents = new int[]{	SWT.Selection };
		for (int i = 0; i < dropdownButtonEvents.length; i++) {
			dropdownButton.addListener(dropdownButtonEvents[i], eventHandler);
		}
	}
	
	/**
	 * Light materials get black text, and all others get white text, for contrast over the
	 * texture.
	 */
	protected Color getForegroundColor(MaterialEnum material)
	{
		Color foreground = null;
		switch (material)
		{
			case sand:
			case brickWhite:
			case floorLino:
			case snow:
				foreground = getDisplay().getSystemColor(SWT.COLOR_BLACK);
				break;
			default:
				foreground = getDisplay().getSystemColor(SWT.COLOR_WHITE);
				break;
		}
		return foreground;
	}

	/**
	 * The text is shortened to the width minus 5 and centred in that band, which starts at x=3;
	 * for example, in a 100x20 control a 40x14 text is drawn at (3+(95-40)/2, (20-14)/2) = (30,
	 * 3).
	 */
	private void drawCenteredText(PaintEvent event, String text) {
		Point controlSize = previewComposite.getSize();
		int areaWidth = controlSize.x - 5;
		String shortText = StringUtils.shortenText(text, areaWidth);
		Point textSize = event.gc.textExtent(shortText);
		event.gc.drawText(shortText, 3 + (areaWidth - textSize.x)/2, (controlSize.y - textSize.y)/2, true);
	}

	void handleComboEvent(Event event) {
		switch (event.type) {
		case SWT.Dispose:
			// The references are cleared on dispose, so the layout and setter methods must not run
			// afterwards.
			previewComposite = null;
			dropdownButton = null;
			break;
		case SWT.Resize:
			updateLayout(false);
			break;
		}

	}
	
	/**
	 * The arrow button keeps its preferred width at the full client height and is right-aligned,
	 * and the preview fills the remaining width.
	 */
	void updateLayout(boolean flush) {
		Rectangle bounds = getClientArea();
		int width = bounds.width;
		int height = bounds.height;
		Point arrowSize = dropdownButton.computeSize(SWT.DEFAULT, height, flush);
		previewComposite.setBounds(0, 0, width - arrowSize.x, height);
		dropdownButton.setBounds(width - arrowSize.x, 0, arrowSize.x, arrowSize.y);
	}

	@Override
	public Point computeSize(int widthHint, int heightHint, boolean changed) {
		checkWidget();
		ComponentUtils.getLabelWidth(noFillString);
		Point buttonSize = dropdownButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, changed);
		int borderWidth = getBorderWidth();
		int height = buttonSize.y;
		// The default width leaves 120 pixels for the preview; for example, a 16-pixel button and
		// a 1-pixel border give 120+16+2 = 138.
		int width = 120+buttonSize.x + 2 * borderWidth;
		if (widthHint != SWT.DEFAULT)
			width = widthHint;
		if (heightHint != SWT.DEFAULT)
			height = heightHint;
		// On macOS the height gets 4 extra pixels.
		if (SystemInfo.getPlatform() == PlatformUtils.MACOSX)
			height = height + 4;
		// The border is added to the height even when a height hint is given.
		return new Point(width, height + 2 * borderWidth);
	}
	
	public SWTColorPickerCombo(Composite parent, int style, String noFillString, boolean allowMaterialSelection) {
		this(parent, style, allowMaterialSelection);
		// Set after delegation, so the base constructor runs with the default message.
		this.noFillString = noFillString;
	}

	public SWTColorPickerCombo(Composite parent, int style,
			String noFillString, boolean allowMaterialSelection,
			boolean advancedPickerEnabled) {
		this(parent, style, noFillString, allowMaterialSelection);
		this.advancedPickerEnabled = advancedPickerEnabled;
	}
	
	public void addSWTColorPickerListener(SWTColorPickerListener listener) {
		pickerListeners.add(listener);
	}
	
	public void removeSWTColorPickerListener(SWTColorPickerListener listener){
		pickerListeners.remove(listener);
	}
	
	public String getNoFillString() {
		return noFillString;
	}


	public void setNoFillString(String noFillString) {
		this.noFillString = noFillString;
		// Updates an open picker directly, because the value is otherwise read only when a picker
		// is built.
		if (picker != null) {
			picker.setNoFillString(noFillString);
		}
	}


	public void setCurrentPickerColor(Integer currentColor)
	{
		this.currentMaterial = null;
		this.currentColor = currentColor;
		// A null colour keeps the previous text, which painting ignores in the no-fill case.
		if (currentColor != null) {
			colorRepresentation = UtilitiesColor.intColorConstantToString(currentColor);
		}
		// Relies on previewComposite, which is null once the combo has been disposed.
		previewComposite.redraw();
	}
	
	public void setCurrentPickerMaterial(MaterialEnum material)
	{
		this.currentMaterial = material;
		previewComposite.redraw();
	}

	void handlePreviewEvent(Event event) {
		switch (event.type) {
			case SWT.MouseDown : {
				// Toggles the popup: it opens when none exists or when it is hidden, and hides
				// otherwise.
				if (picker == null || !picker.isVisible()) {
					try {
						// the focus should be on combo, not on previewComposite
						setFocus();
						openPicker();
					} catch (Throwable t) {
						// failures while opening the picker are ignored
					}
				} 
				else {
					hidePicker();
				}
				break;
			}
		}

	}

	void handleButtonEvent(Event event) {
		switch (event.type) {
			case SWT.Selection: {
				if (picker == null || !picker.isVisible()) {
					// Same toggle as for the preview, but without the surrounding catch, so a
					// failure to open propagates here.
					setFocus();
					openPicker();
				} else {
					hidePicker();
				}
				break;
			}
		}

	}

	private void openPicker() {
		// Built anew on every open, so the popup reflects the current value and listeners.
		disposePicker();
		picker = new SWTColorPicker(this, noFillString, currentColor, allowMaterialSelection, advancedPickerEnabled);
		// Listeners added after this point do not reach the open picker until the next opening.
		for (SWTColorPickerListener listener : pickerListeners) {
			picker.addSWTColorPickerListener(listener);
		}
		
		picker.setVisible(true);
	}
	
	/**
	 * Hiding keeps the picker object, and the next openPicker call disposes it before building a
	 * new one.
	 */
	public void hidePicker() {
		if (picker != null)
			picker.setVisible(false);
	}
	
	@Override
	public void dispose() {
		disposePicker();
		super.dispose();	
	}
	
	@Override
	public void setEnabled(boolean enabled)
	{
		// The children are updated before the combo itself, and the preview background marks the
		// disabled state.
		dropdownButton.setEnabled(enabled);
		previewComposite.setBackground(enabled ? ColorConstants.white : ColorConstants.button);
		super.setEnabled(enabled);
	}

	public boolean isMultipleColorSelection()
	{
		return multipleColorSelection;
	}
	
	public void setMultipleColorSelection(boolean multipleColorSelection)
	{
		// Triggers no repaint, so the change appears at the next paint of the preview.
		this.multipleColorSelection = multipleColorSelection;
	}
	
	public void setAllowMaterialSelection(boolean allowMaterialSelection)
	{
		// Takes effect at the next opening, when the picker is built.
		this.allowMaterialSelection = allowMaterialSelection;
	}
	
	private void disposePicker() {
		if (picker != null) {
			picker.dispose();
			picker = null;
		}
	}
}
