/*
 * Shows a modal color dialog. One tab holds 140 palette swatches. The other holds a hue/saturation
 * area, a lightness bar and red, green and blue spinners. All of these, plus a transparency slider
 * paired with an alpha spinner, edit one packed color held in currentColor. setColor pushes a
 * packed color out to every control, while onSpinnerChanged and syncSpinnersFromSpectrum convert
 * between spinner RGB and the spectrum position through HSL. The spectrum position and lightness
 * are static, so all instances share them and a new dialog opens where the last one left them.
 * Registered listeners receive the color only on OK or on a swatch double-click.
 */
package com.miremex.components.swtcolorpicker;

import com.miremex.components.ComponentUtils;
import com.miremex.components.swtmaterialpicker.SWTMaterialPicker;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.internal.components.resources.ComponentsMessages;
import com.miremex.internal.util.ColorTextUtils;
import com.miremex.internal.util.PlatformUtils;
import com.miremex.util.ColorTools;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Subclasses the JFace Dialog but builds its own OK and Cancel buttons inside the dialog area, so
 * the standard button bar stays empty. Callers construct it, set the parent combo and listeners,
 * then open it, which is when createDialogArea builds the widgets.
 */
public class SWTAdvancedColorPicker extends Dialog {

    /**
     * The spectrum area is 192 by 153 pixels; the lightness bar and its pointer column reuse the
     * 153-pixel height so their rows line up with the area.
     */
    public static final int SPECTRUM_CONTROL_SIZE_X = 192;
    public static final int SPECTRUM_CONTROL_SIZE_Y = 153;
    /**
     * Multiplying a column by 8 maps the 192-pixel width onto 1536 = 6 × 256 steps, so each of the
     * six hue sectors in positionToRgb spans 32 columns; column 32 starts sector 1, column 64
     * sector 2.
     */
    public static final int SPECTRUM_CONTROL_X_CONVERSION_STEP = 8;

    /**
     * Set through setParentWidget; handed to every palette swatch and put in the widget field of
     * each event sent to listeners.
     */
    private SWTColorPickerCombo parentCombo;
    /**
     * Created by SWTMaterialPicker and may or may not be a CTabFolder, so the tab builders test
     * with instanceof before using CTabFolder-only calls.
     */
    private Composite tabFolder;
    private Item standardTab;
    private Item spectrumTab;
    /**
     * Built once per dialog before any control exists and released by disposeImages on each close
     * path.
     */
    private Image spectrumImage;
    /**
     * Replaced by updateLightnessImage on every spectrum or spinner change, which disposes the
     * previous image before building the new one.
     */
    private Image lightnessImage;
    private Composite standardTabPalette;
    private Composite spectrumTabContent;
    private Composite spectrumArea;
    private Composite lightnessBar;
    private Composite lightnessPointer;
    private Composite currentSwatch;
    private Composite originalSwatch;
    /**
     * Filled from the combo or by addSWTColorPickerListener; each entry gets one event per OK
     * press or swatch double-click.
     */
    private List<SWTColorPickerListener> listeners = new ArrayList<SWTColorPickerListener>();
    /**
     * The palette swatch currently under the mouse, or null; the swatch paint listeners compare
     * against it to decide on the highlight.
     */
    private Composite hoveredSwatch = null;
    /**
     * Last clicked palette swatch, or the first one matching the initial color; it is highlighted
     * only while its color also equals currentColor.
     */
    private Composite selectedSwatch = null;
    /**
     * True from the constructor until the palette loop finds a swatch equal to initialColor, so
     * only the first of equal palette entries becomes selected.
     */
    private boolean selectionPending = false;

    /**
     * Packed color built by ColorTools.convertRGBColor from RGB plus alpha; null until setColor
     * runs for an initial color or the first edit sets it.
     */
    private Integer currentColor = null;
    /**
     * Color given to the constructor; when null the original swatch keeps its default background,
     * no palette swatch starts selected and the alpha spinner starts at 255.
     */
    private Integer initialColor = null;

    /**
     * Crosshair position in area pixels; static, so every dialog instance reads and writes the
     * same position.
     */
    private static int spectrumX = 0;
    private static int spectrumY = 0;
    /**
     * HSL lightness on a 0..255 scale; the default 128 divides to about 0.502.
     */
    private static int lightness = 128;
    /**
     * Pointer row for the lightness, row 0 for 255 and row 153 for 0; for the default 128 it is
     * 153 - 19584 / 255 = 153 - 76 = 77.
     */
    private static int lightnessY = SPECTRUM_CONTROL_SIZE_Y - ((lightness * SPECTRUM_CONTROL_SIZE_Y) / 255);
    private Combo colorModelCombo;
    private Spinner redSpinner;
    private Spinner greenSpinner;
    private Spinner blueSpinner;
    /**
     * Both alpha listeners keep it at 255 minus the alpha spinner, so alpha 200 places the slider
     * at 55 and full opacity at 0.
     */
    private Scale alphaSlider; // inverted
    private Spinner alphaSpinner;
    /**
     * Read-only text for currentColor, produced by ColorTextUtils; the copy button takes its
     * content from here.
     */
    private Text colorText;

    /**
     * Attached to the tab folder, spinners, combo, text and copy button so Escape cancels from any
     * of them, going through cancelPressed and thus disposing the images.
     */
    KeyListener keyHandler = new KeyListener() {
        @Override
        public void keyReleased(KeyEvent e) {
        }

        @Override
        public void keyPressed(KeyEvent e) {
            if (e.character == (char) SWT.ESC)
                cancelPressed();
        }
    };
    /**
     * One instance serves both the lightness bar and its pointer column, so a drag may start on
     * either and the dragging flag is shared.
     */
    private LightnessDragHandler lightnessHandler = new LightnessDragHandler();
    private SpectrumDragHandler spectrumHandler = new SpectrumDragHandler();
    /**
     * Shared by the three RGB spinners; SWT sends selection events only for user changes, not for
     * setSelection calls, so setColor and syncSpinnersFromSpectrum do not re-enter
     * onSpinnerChanged.
     */
    private SelectionListener spinnerListener = new SelectionListener() {
        @Override
        public void widgetSelected(SelectionEvent e){
            onSpinnerChanged();
        }

        public void widgetDefaultSelected(SelectionEvent e) {}
    };


    /**
     * Only stores the color; no widget exists until JFace builds the dialog area. selectionPending
     * starts true so the palette loop can mark the swatch matching initColor.
     */
    public SWTAdvancedColorPicker(Shell parentShell, Integer initColor) {
        super(parentShell);
        this.selectionPending = true;
        initialColor = initColor;
    }

    /**
     * Left empty so JFace creates no button bar; OK and Cancel are built in
     * createButtonsAndDetails.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        return buildDialogArea(parent);
    }

    /**
     * spectrumImage is created before createControls because createSpectrumTab installs it as the
     * spectrum area's background.
     */
    private Control buildDialogArea(Composite parent) {
        // Three columns: the tab folder fills the first two, the buttons and the new/current
        // swatch panel sit in the third.
        GridLayout gridLayout = new GridLayout(3, false);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        Composite mainRoot = new Composite(parent, SWT.NONE);
        mainRoot.setLayout(gridLayout);
        mainRoot.setLayoutData(gridData);
        spectrumImage = createSpectrumImage();
        createControls(mainRoot);
        return mainRoot;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell (newShell);
        newShell.setText(ComponentsMessages.colors);
    }

    /**
     * Copies the combo's listeners into this dialog's list; duplicates are not filtered, so a
     * listener present twice is notified twice.
     */
    public void addSWTColorPickerListeners(List<SWTColorPickerListener> listenersFromCombo){
        if (listenersFromCombo.isEmpty()) return;
        for (SWTColorPickerListener listenerFromCombo : listenersFromCombo)
            listeners.add(listenerFromCombo);
    }

    public void addSWTColorPickerListener(SWTColorPickerListener listener){
        listeners.add(listener);
    }

    /**
     * List.remove drops only the first equal entry, so a listener added twice stays registered
     * once.
     */
    public void removeSWTColorPickerListener(SWTColorPickerListener listener){
        this.listeners.remove(listener);
    }

    /**
     * Order matters: tab items before their content, spectrumTabContent before the spinners placed
     * in it, and the swatches, spinners and spectrum before createButtonsAndDetails, whose final
     * setColor call touches all of them.
     */
    private void createControls (Composite mainRoot) {
        createTabs(mainRoot);
        createStandardSwatches();
        createSpectrumTab();
        createRgbSpinners();
        createButtonsAndDetails(mainRoot);
    }

    /**
     * Fills the third column and the rows under the tab folder: OK and Cancel, the new/current
     * swatch panel, the color text with its copy button, and the transparency slider with its
     * spinner, then loads the initial color.
     */
    private void createButtonsAndDetails(Composite mainRoot) {
        Display display = getShell().getDisplay();

        GridData gridDataOkButton = new GridData();
        gridDataOkButton.widthHint = 75;
        gridDataOkButton.verticalAlignment = GridData.BEGINNING;
        Button okButton = new Button(mainRoot, SWT.NONE);
        okButton.setText(ComponentsMessages.ok);
        okButton.setLayoutData(gridDataOkButton);
        okButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                // Listeners are told before okPressed disposes the images and closes the dialog.
                notifyColorChanged(event);
                okPressed();
            }
            public void widgetDefaultSelected(SelectionEvent event) {}

            // Builds one event per listener with the combo as widget. If no edit has set
            // currentColor yet, it is first derived from the RGB spinners and the alpha spinner;
            // colorRepresentation is filled only in the branch where currentColor was already set.
            private void notifyColorChanged(SelectionEvent event) {
                if (listeners.isEmpty()) return;
                for (SWTColorPickerListener l : listeners){
                    Event e = new Event();
                    e.widget = parentCombo;
                    e.display = event.display;
                    e.time = (int) System.currentTimeMillis();
                    SWTColorEvent colorEvent = new SWTColorEvent(e);
                    if(currentColor == null) {
                        RGB alteredRgb = new RGB(redSpinner.getSelection(), greenSpinner.getSelection(), blueSpinner.getSelection());
                        currentColor = ColorTools.convertRGBColor(alteredRgb, alphaSpinner.getSelection());
                    } else {
                        colorEvent.colorData.colorRepresentation = UtilitiesColor.intColorConstantToString(currentColor);
                    }
                    colorEvent.colorData.color = currentColor;
                    colorEvent.colorData.alpha = ColorTools.getAlpha(currentColor);
                    colorEvent.colorData.rgb = ColorTools.getRGB(currentColor);
                    l.colorChanged(colorEvent);
                }
            }
        });

        GridData gridDataCancelButton = new GridData();
        gridDataCancelButton.widthHint = 75;
        Button cancelButton = new Button(mainRoot, SWT.NONE);
        cancelButton.setText(ComponentsMessages.cancel);
        cancelButton.setLayoutData(gridDataCancelButton);
        cancelButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                cancelPressed();
            }
            public void widgetDefaultSelected(SelectionEvent event) {}
        });

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        GridData gridDataRightPanels = new GridData();
        // Spans rows three to seven of the third column, beside the tab folder's last row and the
        // chosen-color label, text, transparency label and slider rows on the left.
        gridDataRightPanels.verticalSpan = 5;
        gridDataRightPanels.horizontalAlignment = GridData.CENTER;
        gridDataRightPanels.verticalAlignment = GridData.END;
        Composite detailsFolder = new Composite(mainRoot, SWT.NONE);
        detailsFolder.setLayout(gridLayout);
        detailsFolder.setLayoutData(gridDataRightPanels);
        GridData gridDataColorText = new GridData();
        gridDataColorText.horizontalAlignment = GridData.CENTER;
        gridDataColorText.grabExcessVerticalSpace = true;
        gridDataColorText.verticalAlignment = GridData.END;
        Label newLabel = new Label(detailsFolder, SWT.NONE);
        newLabel.setText(ComponentsMessages.new_);
        newLabel.setLayoutData(gridDataColorText);
        GridLayout swatchesLayout = new GridLayout();
        swatchesLayout.marginHeight = 1;
        swatchesLayout.marginWidth = 1;
        swatchesLayout.verticalSpacing = 0;
        // 60 by 60 with 1-pixel margins and no row spacing: two stacked 58 by 29 swatches fill 58
        // by 58 inside the border drawn by the paint listener.
        GridData gridDataSwatches = new GridData();
        gridDataSwatches.heightHint = 60;
        gridDataSwatches.widthHint = 60;
        gridDataSwatches.horizontalAlignment = GridData.CENTER;
        Composite swatches = new Composite(detailsFolder, SWT.NONE);
        swatches.setLayout(swatchesLayout);
        swatches.setLayoutData(gridDataSwatches);
        swatches.addPaintListener(new PaintListener() {

            @Override
            public void paintControl(PaintEvent event) {
                Point size =((Composite) event.widget).getSize();
                // Width and height minus one keep the right and bottom edges inside the control,
                // because drawRectangle covers width + 1 pixels.
                event.gc.drawRectangle(0, 0, size.x-1, size.y-1);
            }

        });
        // Upper swatch, under the new label, shows the color being edited; the lower one shows the
        // initial color.
        GridData currentSwatchData = new GridData();
        currentSwatchData.heightHint = 29;
        currentSwatchData.widthHint = 58;
        currentSwatch = new Composite(swatches, SWT.NONE);
        currentSwatch.setLayoutData(currentSwatchData);
        // Changes nothing yet unless currentColor is already set; the setColor call at the end of
        // this method refreshes it.
        updateCurrentSwatch();
        GridData originalSwatchData = new GridData();
        originalSwatchData.heightHint = 29;
        originalSwatchData.widthHint = 58;
        originalSwatch = new Composite(swatches, SWT.NONE);
        originalSwatch.setLayoutData(originalSwatchData);
        updateOriginalSwatch();
        GridData currentLabelData = new GridData();
        currentLabelData.horizontalAlignment = GridData.CENTER;
        Label currentLabel = new Label(detailsFolder, SWT.NONE);
        currentLabel.setText(ComponentsMessages.current);
        currentLabel.setLayoutData(currentLabelData);

        GridData chosenColorLabelData = new GridData();
        chosenColorLabelData.horizontalSpan = 2;
        Label chosenColorLabel = new Label(mainRoot, SWT.NONE);
        chosenColorLabel.setText(ComponentsMessages.chosenColor);
        chosenColorLabel.setLayoutData(chosenColorLabelData);
        GridData hexTextData = new GridData();
        hexTextData.grabExcessHorizontalSpace = true;
        hexTextData.horizontalAlignment = GridData.FILL;
        colorText = new Text(mainRoot, SWT.SINGLE | SWT.BORDER);
        colorText.setEditable(false);
        colorText.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
        colorText.setLayoutData(hexTextData);
        colorText.addKeyListener(keyHandler);
        GridData copyButtonData = new GridData();
        copyButtonData.horizontalIndent = 5;
        copyButtonData.grabExcessHorizontalSpace = true;
        copyButtonData.horizontalAlignment = GridData.FILL;
        Button copyButton = new Button(mainRoot, SWT.NONE);
        copyButton.setText(ComponentsMessages.copy);
        copyButton.setLayoutData(copyButtonData);
        copyButton.addKeyListener(keyHandler);
        copyButton.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent event) {
                // Nothing is copied while the text is empty.
                if (colorText.getText().equals("")) return;
                // A Clipboard holds native resources, so one is created per copy and disposed
                // right after setContents.
                Clipboard clipboard = new Clipboard(event.display);
                TextTransfer textTransfer = TextTransfer.getInstance();
                clipboard.setContents(new String[]{colorText.getText()}, new Transfer[]{textTransfer});
                clipboard.dispose();
            }
            public void widgetDefaultSelected(SelectionEvent event) {}
        });

        GridData alphaLabelData = new GridData();
        alphaLabelData.horizontalSpan = 2;
        Label alphaLabel = new Label(mainRoot, SWT.NONE);
        alphaLabel.setText(ComponentsMessages.transparency);
        alphaLabel.setLayoutData(alphaLabelData);
        GridData alphaSliderData = new GridData();
        alphaSliderData.grabExcessHorizontalSpace = true;
        alphaSliderData.horizontalAlignment = GridData.FILL;
        // Range 0..255 to mirror the alpha spinner; a page step moves 16 alpha units.
        alphaSlider = new Scale(mainRoot, SWT.HORIZONTAL);
        alphaSlider.setMinimum(0);
        alphaSlider.setMaximum(255);
        alphaSlider.setPageIncrement(16);
        alphaSlider.setLayoutData(alphaSliderData);
        GridData alphaSpinnerData = new GridData();
        alphaSpinnerData.horizontalIndent = 5;
        alphaSpinner = new Spinner(mainRoot, SWT.BORDER);
        alphaSpinner.setMinimum(0);
        alphaSpinner.setMaximum(255);
        alphaSpinner.setLayoutData(alphaSpinnerData);
        alphaSpinner.addKeyListener(keyHandler);
        alphaSlider.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e){
                // Slider and spinner run in opposite directions: slider 55 gives alpha 200. The
                // color is then rebuilt from the RGB spinners with that alpha and the text
                // refreshed.
                alphaSpinner.setSelection(255 - alphaSlider.getSelection());
                RGB altRgb = new RGB(redSpinner.getSelection(), greenSpinner.getSelection(), blueSpinner.getSelection());
                currentColor = ColorTools.convertRGBColor(altRgb, alphaSpinner.getSelection());
                updateHexText(currentColor);
                // Redrawing re-runs that swatch's paint check, which compares its color with
                // currentColor and can change once alpha changes.
                if (selectedSwatch != null) selectedSwatch.redraw();
            }
            public void widgetDefaultSelected(SelectionEvent e) {}
        });
        alphaSpinner.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e){
                // Same update from the spinner side; setSelection on the slider fires no selection
                // event, so the two listeners do not loop.
                alphaSlider.setSelection(255 - alphaSpinner.getSelection());
                RGB altRgb = new RGB(redSpinner.getSelection(), greenSpinner.getSelection(), blueSpinner.getSelection());
                currentColor = ColorTools.convertRGBColor(altRgb, alphaSpinner.getSelection());
                updateHexText(currentColor);
                if (selectedSwatch != null) selectedSwatch.redraw();
            }
            public void widgetDefaultSelected(SelectionEvent e) {}
        });

        // Runs last, because setColor touches the spinners, the spectrum and the swatches created
        // above. With no initial color, the dialog starts opaque: alpha 255, slider 0.
        if (initialColor != null) setColor(initialColor);
        else alphaSpinner.setSelection(255);
    }

    /**
     * Adds a model selector and the red, green and blue spinners below the spectrum, seeded from
     * the shared crosshair and lightness so a dialog opened without a color matches the crosshair.
     */
    private void createRgbSpinners() {
        GridData lblModelGD = new GridData();
        lblModelGD.verticalIndent = 5;
        Label colorModelLabel = new Label(spectrumTabContent, SWT.NONE);
        colorModelLabel.setText(ComponentsMessages.colorModel);
        // Width hint is the label's natural width plus 5 pixels.
        lblModelGD.widthHint = colorModelLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 5;
        colorModelLabel.setLayoutData(lblModelGD);

        GridData cmbModelGD = new GridData();
        // macOS gets a wider combo and, in the palette, larger vertical spacing.
        cmbModelGD.widthHint = (PlatformUtils.getPlatform() == PlatformUtils.MACOSX) ? 80 : 60;
        cmbModelGD.verticalIndent = 5;
        // Read-only, with RGB as its only entry.
        colorModelCombo = new Combo(spectrumTabContent, SWT.READ_ONLY);
        colorModelCombo.setLayoutData(cmbModelGD);
        colorModelCombo.add("RGB");
        colorModelCombo.select(0);
        colorModelCombo.addKeyListener(keyHandler);
        // Empty labels spanning two columns fill the rest of each 4-column row, so the next label
        // starts a new row.
        GridData modelSeparatorData = new GridData();
        modelSeparatorData.horizontalSpan = 2;
        Label modelSeparator = new Label(spectrumTabContent, SWT.NONE);
        modelSeparator.setLayoutData(modelSeparatorData);
        // Color at the shared crosshair and lightness, used as the spinners' starting values.
        RGB rgb = getSelectedRgb(spectrumX, spectrumY, lightness);

        GridData redLblData = new GridData();
        redLblData.verticalIndent = 5;
        Label redLabel = new Label(spectrumTabContent, SWT.NONE);
        redLabel.setText(ComponentsMessages.red);
        redLabel.setLayoutData(redLblData);
        GridData redSpinnerData = new GridData();
        redSpinnerData.verticalIndent = 5;
        redSpinner = new Spinner(spectrumTabContent, SWT.BORDER);
        redSpinner.setMinimum(0);
        redSpinner.setMaximum(255);
        redSpinner.setSelection(rgb.red);
        redSpinner.setLayoutData(redSpinnerData);
        redSpinner.addSelectionListener(spinnerListener);
        redSpinner.addKeyListener(keyHandler);
        GridData redSeparatorData = new GridData();
        redSeparatorData.horizontalSpan = 2;
        Label redSeparator = new Label(spectrumTabContent, SWT.NONE);
        redSeparator.setLayoutData(redSeparatorData);
        GridData greenLblData = new GridData();
        greenLblData.verticalIndent = 5;
        Label greenLabel = new Label(spectrumTabContent, SWT.NONE);
        greenLabel.setText(ComponentsMessages.green);
        greenLabel.setLayoutData(greenLblData);
        GridData greenSpinnerData = new GridData();
        greenSpinnerData.verticalIndent = 5;
        greenSpinner = new Spinner(spectrumTabContent, SWT.BORDER);
        greenSpinner.setMinimum(0);
        greenSpinner.setMaximum(255);
        greenSpinner.setSelection(rgb.green);
        greenSpinner.setLayoutData(greenSpinnerData);
        greenSpinner.addSelectionListener(spinnerListener);
        greenSpinner.addKeyListener(keyHandler);
        GridData greenSeparatorData = new GridData();
        greenSeparatorData.horizontalSpan = 2;
        Label greenSeparator = new Label(spectrumTabContent, SWT.NONE);
        greenSeparator.setLayoutData(greenSeparatorData);
        GridData blueLblData = new GridData();
        blueLblData.verticalIndent = 5;
        Label blueLabel = new Label(spectrumTabContent, SWT.NONE);
        blueLabel.setText(ComponentsMessages.blue);
        blueLabel.setLayoutData(blueLblData);
        GridData blueSpinnerData = new GridData();
        blueSpinnerData.verticalIndent = 5;
        blueSpinner = new Spinner(spectrumTabContent, SWT.BORDER);
        blueSpinner.setMinimum(0);
        blueSpinner.setMaximum(255);
        blueSpinner.setSelection(rgb.blue);
        blueSpinner.setLayoutData(blueSpinnerData);
        blueSpinner.addSelectionListener(spinnerListener);
        blueSpinner.addKeyListener(keyHandler);
    }

    /**
     * Builds the palette tab: a ten-column grid of 140 swatches, one per palette index, each with
     * click, double-click, hover and paint behavior.
     */
    private void createStandardSwatches() {
        GridLayout layout = new GridLayout();
        layout.numColumns = 10;
        layout.horizontalSpacing = 4;
        layout.verticalSpacing = (PlatformUtils.getPlatform() == PlatformUtils.MACOSX) ? 3 : 2;

        standardTabPalette = new Composite(tabFolder, SWT.NONE);
        // With a CTabFolder the palette takes the selected tab's background; INHERIT_FORCE passes
        // that background down to every swatch.
        if (tabFolder instanceof CTabFolder) {
            standardTabPalette.setBackground(((CTabFolder) tabFolder).getSelectionBackground());
        }
        standardTabPalette.setBackgroundMode(SWT.INHERIT_FORCE);
        standardTabPalette.setLayout(layout);

// create 'standard' colors tab...
        for (int i=0; i<140; i++) {
            // Palette index to packed color; the index is also stored as widget data so the
            // handlers can recompute the color.
            int intSwatch = UtilitiesColor.indexToIntColorConstant(i);
            final ColorItemComposite swatch = new ColorItemComposite(standardTabPalette, SWT.NONE, intSwatch, false, 255);
            swatch.setParentWidget(parentCombo);
            swatch.setData(i);
            // The first palette entry equal to the initial color becomes selected; clearing
            // selectionPending stops later equal entries from taking over.
            if ((initialColor != null) && selectionPending && (intSwatch == initialColor)) {
                selectedSwatch = swatch;
                selectionPending = false;
            }
            swatch.addMouseListener(new MouseListener(){
                // Set by mouseDoubleClick and never reset; the mouseUp that follows a double-click
                // finds it true, notifies the listeners and closes the dialog.
                boolean doubleClicked;
                @Override
                public void mouseUp(MouseEvent e) {
                    if (doubleClicked) {
                        notifyColorChanged(e);
                        okPressed();
                    }
                }
                @Override
                public void mouseDown(MouseEvent e) {
                    // Only the swatch's RGB is taken and combined with the alpha spinner, so a
                    // color at alpha 128 stays at 128 after another swatch is picked.
                    int intColor = UtilitiesColor.indexToIntColorConstant((int) swatch.getData());
                    RGB newRgb = ColorTools.getRGB(intColor);
                    SWTAdvancedColorPicker.this.setColor(ColorTools.convertRGBColor(newRgb, alphaSpinner.getSelection()));
                    // Both the old and the new selected swatch are redrawn so the highlight moves
                    // from one to the other.
                    Composite previousSwatch = selectedSwatch;
                    selectedSwatch = swatch;
                    if (previousSwatch != null) previousSwatch.redraw();
                    swatch.redraw();
                }
                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    doubleClicked = true;
                }
                // Same reporting as the OK button's, with the combo as the event widget.
                private void notifyColorChanged(MouseEvent event) {
                    if (listeners.isEmpty()) return;
                    for (SWTColorPickerListener l : listeners){
                        Event e = new Event();
                        e.widget = parentCombo;
                        e.display = event.display;
                        e.time = (int) System.currentTimeMillis();
                        SWTColorEvent colorEvent = new SWTColorEvent(e);
                        if(currentColor == null) {
                            RGB rgb = new RGB(redSpinner.getSelection(), greenSpinner.getSelection(), blueSpinner.getSelection());
                            currentColor = ColorTools.convertRGBColor(rgb, alphaSpinner.getSelection());
                        } else {
                            colorEvent.colorData.colorRepresentation = UtilitiesColor.intColorConstantToString(currentColor);
                        }
                        colorEvent.colorData.color = currentColor;
                        colorEvent.colorData.alpha = ColorTools.getAlpha(currentColor);
                        colorEvent.colorData.rgb = ColorTools.getRGB(currentColor);
                        l.colorChanged(colorEvent);
                    }
                }
            });
            swatch.addMouseTrackListener(new MouseTrackListener() {
                @Override public void mouseHover(MouseEvent e) {}
                @Override
                public void mouseExit(MouseEvent e) {
                    // Only one swatch is hovered at a time; leaving clears it and redraws so its
                    // highlight drops.
                    hoveredSwatch = null;
                    swatch.redraw();
                }
                @Override
                public void mouseEnter(MouseEvent e) {
                    hoveredSwatch = swatch;
                    swatch.redraw();
                }
            });
            swatch.addPaintListener(new PaintListener() {
                @Override
                public void paintControl(PaintEvent event) {
                    // Highlighted when hovered, or when selected and its color still equals
                    // currentColor, otherwise reset to the default background. isCurrentColor is
                    // reached only for the selected swatch, which exists only after a click's
                    // setColor or the initial setColor, so currentColor is set by then.
                    if(!(hoveredSwatch == swatch) && !((selectedSwatch == swatch) && isCurrentColor((int)swatch.getData()))) {
                        ((Composite) event.widget).setBackground (null);
                    } else {
                        ((Composite) event.widget).setBackground (SWTColorPicker.selectionBackColor);
                    }
                }
            });
            // Tooltip shows the palette color's string form.
            swatch.setToolTipText(UtilitiesColor.intColorConstantToString(intSwatch));
        }

        // The item type follows the folder type, so both CTabItem and TabItem are handled.
        if (standardTab instanceof CTabItem) {
            ((CTabItem) standardTab).setControl(standardTabPalette);
        } else if (standardTab instanceof TabItem) {
            ((TabItem) standardTab).setControl(standardTabPalette);
        }
    }

    /**
     * Does nothing without an initial color.
     */
    private void updateOriginalSwatch() {
        if (initialColor != null) {
            Color c = ColorTools.getColor(initialColor);
            originalSwatch.setBackground(c);
            c.dispose();
        }
    }

    private void updateCurrentSwatch() {
        if (currentColor != null) {
            Color c = ColorTools.getColor(currentColor);
            currentSwatch.setBackground(c);
            c.dispose();
        }
    }

    /**
     * Frees the previous gradient, then builds one for the current hue and saturation and sets it
     * as the bar's background.
     */
    private void updateLightnessImage() {
        if (ComponentUtils.okToUse(lightnessImage)) {
            lightnessImage.dispose();
            lightnessImage = null;
        }
        lightnessImage = createLightnessImage(spectrumX, spectrumY);
        lightnessBar.setBackgroundImage(lightnessImage);
    }

    private void updateHexText(int i) {
        colorText.setText(ColorTextUtils.toText(i));
    }

    /**
     * Pushes a packed color to every control: RGB spinners, alpha spinner and inverted slider,
     * then the crosshair and lightness through HSL, the gradient, the swatch and the text. Used
     * for the initial color and on each swatch click.
     */
    private void setColor(int intColor) {
        this.currentColor = intColor;
        RGB rgb = ColorTools.getRGB(intColor);
        redSpinner.setSelection(rgb.red);
        greenSpinner.setSelection(rgb.green);
        blueSpinner.setSelection(rgb.blue);
        alphaSpinner.setSelection(ColorTools.getAlpha(intColor));
        alphaSlider.setSelection(255 - alphaSpinner.getSelection());
        // For 255,0,0 the HSL is 0, 1, 0.5: crosshair at 0,0, lightness 128 and pointer row 77.
        setSpectrumFromRgb(rgb);
        clampSpectrumPosition();
        lightnessPointer.redraw();
        spectrumArea.redraw();
        updateLightnessImage();
        updateCurrentSwatch();
        updateHexText(intColor);
    }

    /**
     * Reverse of onSpinnerChanged: the crosshair and lightness produce the RGB, the spinners
     * follow, and the current alpha is kept in currentColor.
     */
    private void syncSpinnersFromSpectrum() {
        RGB rgb = getSelectedRgb(spectrumX, spectrumY, lightness);
        redSpinner.setSelection(rgb.red);
        greenSpinner.setSelection(rgb.green);
        blueSpinner.setSelection(rgb.blue);
        currentColor = ColorTools.convertRGBColor(rgb, alphaSpinner.getSelection());
        updateHexText(currentColor);
    }

    /**
     * Spinner RGB plus the current alpha become currentColor, then the crosshair, pointer and
     * gradient move to match. For 0,255,0 the hue is one third, so the crosshair goes to x =
     * (int)(0.333 × 192) = 64 on row 0.
     */
    private void onSpinnerChanged() {
        RGB rgb = new RGB(redSpinner.getSelection(), greenSpinner.getSelection(), blueSpinner.getSelection());
        currentColor = ColorTools.convertRGBColor(rgb, alphaSpinner.getSelection());
        setSpectrumFromRgb(rgb);
        clampSpectrumPosition();
        updateLightnessImage();
        updateCurrentSwatch();
        lightnessPointer.redraw();
        spectrumArea.redraw();
        updateHexText(currentColor);
    }

    /**
     * Takes a palette index, not a color, and compares its packed color with currentColor as ints.
     */
    private boolean isCurrentColor(int color) {
        if (UtilitiesColor.indexToIntColorConstant(color).intValue() == currentColor.intValue()) return true;
        else return false;
    }

    /**
     * Builds the spectrum tab's top rows in a 4-column grid without spacing: a label, the 192 by
     * 153 hue/saturation area, the 10-pixel lightness gradient and the pointer column beside it.
     */
    private void createSpectrumTab() {
        GridLayout gridLayout = new GridLayout();
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.numColumns = 4;

        spectrumTabContent = new Composite(tabFolder, SWT.NONE);
        if (tabFolder instanceof CTabFolder) {
            spectrumTabContent.setBackground(((CTabFolder) tabFolder).getSelectionBackground());
        }
        spectrumTabContent.setBackgroundMode(SWT.INHERIT_FORCE);
        spectrumTabContent.setLayout(gridLayout);

        GridData gridDataSpectrumArea = new GridData();
        gridDataSpectrumArea.widthHint = SPECTRUM_CONTROL_SIZE_X;
        gridDataSpectrumArea.heightHint = SPECTRUM_CONTROL_SIZE_Y;
        gridDataSpectrumArea.verticalIndent = 5;
        gridDataSpectrumArea.horizontalSpan = 2;
        GridData colorsLabelGD = new GridData();
        colorsLabelGD.horizontalSpan = 3;
        Label colorsLabel = new Label(spectrumTabContent, SWT.NONE);
        colorsLabel.setText(ComponentsMessages.colorsWithColon);
        colorsLabel.setLayoutData(colorsLabelGD);
        spectrumArea = new Composite(spectrumTabContent, SWT.NONE);
        spectrumArea.setLayoutData(gridDataSpectrumArea);
        spectrumArea.setBackgroundImage(spectrumImage);
        // One handler receives press, release and motion, which together give drag behavior.
        spectrumArea.addMouseListener(spectrumHandler);
        spectrumArea.addMouseMoveListener(spectrumHandler);
        spectrumArea.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent event) {
                // The crosshair is painted over the background image at the shared position.
                if (spectrumX >= 0 && spectrumY >= 0) {
                    drawCrosshair(event, event.display.getSystemColor(SWT.COLOR_WHITE));
                }
            }
        });
        GridData gridDataLightness = new GridData();
        gridDataLightness.verticalIndent = 5;
        gridDataLightness.horizontalIndent = 10;
        gridDataLightness.heightHint = SPECTRUM_CONTROL_SIZE_Y;
        gridDataLightness.widthHint = 10;
        lightnessBar = new Composite(spectrumTabContent, SWT.NONE);
        lightnessBar.setLayoutData(gridDataLightness);
        lightnessBar.addMouseListener(lightnessHandler);
        lightnessBar.addMouseMoveListener(lightnessHandler);
        GridData gridDataLightnessPointer = new GridData();
        gridDataLightnessPointer.verticalIndent = 5;
        gridDataLightnessPointer.heightHint = SPECTRUM_CONTROL_SIZE_Y;
        gridDataLightnessPointer.widthHint = 10;
        lightnessPointer = new Composite(spectrumTabContent, SWT.NONE);
        lightnessPointer.setLayoutData(gridDataLightnessPointer);
        lightnessPointer.addMouseListener(lightnessHandler);
        lightnessPointer.addMouseMoveListener(lightnessHandler);
        lightnessPointer.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent e) {
                e.gc.setBackground(e.display.getSystemColor(SWT.COLOR_BLACK));
                drawLightnessPointer(e.gc);
            }
        });

        if (spectrumTab instanceof CTabItem) {
            ((CTabItem) spectrumTab).setControl(spectrumTabContent);
        } else if (spectrumTab instanceof TabItem) {
            ((TabItem) spectrumTab).setControl(spectrumTabContent);
        }
    }

    /**
     * Paints a 10 by 153 gradient around c, the current hue and saturation at lightness 128: the
     * top half fades from white to c, the bottom half from c toward black. For a channel of 200
     * the top row is 255, row 76 is 201 and the last row 1.
     */
    private Image createLightnessImage(int x, int y) {
        Display display = getShell().getDisplay();
        Image image = new Image(display, 10, SPECTRUM_CONTROL_SIZE_Y);
        GC gc = new GC(image);

        final RGB initialRgb = getSelectedRgb(x, y, 128);
        double reverseRDiff = 2.0 * ((255.0 - initialRgb.red)/SPECTRUM_CONTROL_SIZE_Y);
        double reverseGDiff = 2.0 * ((255.0 - initialRgb.green)/SPECTRUM_CONTROL_SIZE_Y);
        double reverseBDiff = 2.0 * ((255.0 - initialRgb.blue)/SPECTRUM_CONTROL_SIZE_Y);
        // Rows 0 to 76: each channel drops by 2 × (255 - c) / 153 per row, reaching about c by row
        // 76.
        for (int i = 0; i <= SPECTRUM_CONTROL_SIZE_Y/2; i++) {
            Color c = new Color(display, 255 - (int)(i * reverseRDiff), 255 - (int)(i * reverseGDiff), 255 - (int)(i * reverseBDiff));
            gc.setForeground(c);
            gc.drawLine(0, i, 10, i);
            c.dispose();
        }
        double rDiff = 2.0 * ((double)initialRgb.red/SPECTRUM_CONTROL_SIZE_Y);
        double gDiff = 2.0 * ((double)initialRgb.green/SPECTRUM_CONTROL_SIZE_Y);
        double bDiff = 2.0 * ((double)initialRgb.blue/SPECTRUM_CONTROL_SIZE_Y);
        // Rows 76 to 152 (i plus 76): each channel drops from c by 2c / 153 per row, ending near
        // 0; row 76 is drawn by both loops and this one wins.
        for (int i=0; i <= SPECTRUM_CONTROL_SIZE_Y/2; i++){
            int r = (int)(initialRgb.red - (i * rDiff));
            int g = (int)(initialRgb.green - (i * gDiff));
            int b = (int)(initialRgb.blue - (i * bDiff));
            Color c = new Color(display, r, g, b);
            gc.setForeground(c);
            gc.drawLine(0, i + SPECTRUM_CONTROL_SIZE_Y/2, 10, i + SPECTRUM_CONTROL_SIZE_Y/2);
            c.dispose();
        }

        gc.dispose();
        return image;
    }

    /**
     * Color of a spectrum column at the given level, built from positionToRgb.
     */
    private static Color hueColorAt(Display display, int step, int lightness){
        return new Color(display, positionToRgb(step, lightness));
    }

    /**
     * Color at row i of a column: the origin minus i steps of the per-row difference; returns null
     * past the area height.
     */
    private static Color spectrumPixelColor(Display display, int originR, int originG, int originB,
            double reverseDiffR, double reverseDiffG, double reverseDiffB, double i){
        if (i > SPECTRUM_CONTROL_SIZE_Y) return null;
        int r = originR - (int)(i * reverseDiffR);
        int g = originG - (int)(i * reverseDiffG);
        int b = originB - (int)(i * reverseDiffB);
        return new Color(display, r, g, b);
    }

    /**
     * Draws every pixel of the hue/saturation area: each column starts at its hue from
     * positionToRgb at level 128 and moves row by row toward gray 128. Column 0 starts at 255,0,0
     * with steps 127/153 and -128/153, so row 76 is 192,63,63.
     */
    private Image createSpectrumImage() {
        Display display = getShell().getDisplay();
        Image image = new Image(display, SPECTRUM_CONTROL_SIZE_X, SPECTRUM_CONTROL_SIZE_Y);
        GC gc = new GC(image);
        for(int i = 0; i <= SPECTRUM_CONTROL_SIZE_X; i++){
            Color initialColor = hueColorAt(display, i, 128);
            int originR = initialColor.getRed();
            int originG = initialColor.getGreen();
            int originB = initialColor.getBlue();
            initialColor.dispose();
            double reverseDiffR = (double)(originR - 128) / (SPECTRUM_CONTROL_SIZE_Y);
            double reverseDiffG = (double)(originG - 128) / (SPECTRUM_CONTROL_SIZE_Y);
            double reverseDiffB = (double)(originB - 128) / (SPECTRUM_CONTROL_SIZE_Y);
            for (int j = 0; j < SPECTRUM_CONTROL_SIZE_Y; j++){
                Color color = spectrumPixelColor(display, originR, originG, originB, reverseDiffR, reverseDiffG, reverseDiffB, j);
                gc.setForeground(color);
                gc.drawPoint(i, j);
                color.dispose();
            }
        }
        gc.dispose();
        return image;
    }

    /**
     * The folder spans two columns and three rows of the main grid; its two items get their
     * controls later in createStandardSwatches and createSpectrumTab.
     */
    private void createTabs(Composite mainRoot) {
        GridData tabFolderData = new GridData();
        tabFolderData.verticalSpan = 3;
        tabFolderData.horizontalSpan = 2;
        tabFolder = SWTMaterialPicker.createTabFolder(mainRoot, false);
        tabFolder.addKeyListener(keyHandler);
        tabFolder.setLayoutData(tabFolderData);
        standardTab = SWTMaterialPicker.createTabItem(tabFolder);
        standardTab.setText(ComponentsMessages.standard);
        spectrumTab = SWTMaterialPicker.createTabItem(tabFolder);
        spectrumTab.setText(ComponentsMessages.spectrum);
    }

    @Override
    protected void cancelPressed() {
        // Images are released on every close path, because the dialog creates them and owns them.
        disposeImages();
        super.cancelPressed();
    }

    /**
     * Closing through the window frame takes this path instead of cancelPressed.
     */
    @Override
    protected void handleShellCloseEvent() {
        disposeImages();
        super.handleShellCloseEvent();
    }

    @Override
    protected void okPressed() {
        disposeImages();
        super.okPressed();
    }

    /**
     * Each image is disposed only when ComponentUtils.okToUse accepts it, and the field is nulled
     * afterwards.
     */
    private void disposeImages(){
        if (ComponentUtils.okToUse(lightnessImage)) {
            lightnessImage.dispose();
            lightnessImage = null;
        }
        if (ComponentUtils.okToUse(spectrumImage)) {
            spectrumImage.dispose();
            spectrumImage = null;
        }
    }

    /**
     * Filled triangle pointing left at the bar: tip at x 2 on lightnessY, base at x 9 from 5 rows
     * above to 5 below, within the 10-pixel pointer column.
     */
    private static void drawLightnessPointer(GC gc){
        gc.setAntialias(SWT.ON);
        gc.fillPolygon(new int[] {2, lightnessY, 9, lightnessY - 5, 9, lightnessY + 5});
    }

    /**
     * Four 3-pixel-wide arms from 4 to 9 pixels out on each side, leaving the centre open so the
     * color under the crosshair stays visible.
     */
    private static void drawCrosshair(PaintEvent event, Color color) {
        event.gc.setForeground(color);
        event.gc.setLineWidth(3);
        event.gc.drawLine(spectrumX - 9, spectrumY, spectrumX - 4, spectrumY);
        event.gc.drawLine(spectrumX + 4, spectrumY, spectrumX + 9, spectrumY);
        event.gc.drawLine(spectrumX, spectrumY - 9, spectrumX, spectrumY - 4);
        event.gc.drawLine(spectrumX, spectrumY + 4, spectrumX, spectrumY + 9);
    }

    /**
     * The palette loop reads parentCombo while the dialog area is built, so swatches see it only
     * if this runs before open; the notify paths read it when they fire.
     */
    public void setParentWidget (SWTColorPickerCombo parent) {
        parentCombo = parent;
    }

    /**
     * Hue is spectrumX over the area width and saturation the share of height above spectrumY,
     * both from the static fields; lightness is the given value over 255. Crosshair 0,0 with
     * lightness 128 gives h 0, s 1, l about 0.502, a red.
     */
    private static RGB getSelectedRgb(int x, int y, int lightness) {
        double h = (double)spectrumX / SPECTRUM_CONTROL_SIZE_X;
        double s = (double)(SPECTRUM_CONTROL_SIZE_Y - spectrumY) / SPECTRUM_CONTROL_SIZE_Y;
        double l = (double)lightness / 255;
        return hslToRgb(h, s, l);
    }

    // maps a horizontal spectrum position (hue sector) and a level to an RGB color
    private static RGB positionToRgb(int x, int y) {
        int r = 0;
        int g = 0;
        int b = 0;
        // Past the right edge there is no color; x of 192 itself gives sector 6.
        if (x > SPECTRUM_CONTROL_SIZE_X) return null;
        // Example x 16: i is 128, sector k 0 and diff 128, so at level 128 this yields 255,128,0.
        int i = x * SPECTRUM_CONTROL_X_CONVERSION_STEP;
        int k = i / 256;
        int diff = i % 256;
        // From level 128 up, the leading channel stays 255, the lowest channel becomes (y mod 128)
        // × 2, and the ramping channel is scaled into the range between them. Below 128, the
        // leading channel is y × 2 and the ramping channel scales from zero.
        if (y >= 128) {
            switch (k) {
            case 0:
                r = 255;
                b = (y % 128) * 2;
                double towardMax = (256.0 - b)/256.0;
                g = (int)(b + towardMax * diff);
                break;
            case 1:
                g = 255;
                b = (y % 128) * 2;
                double diff2 = 255 - diff;
                double towardMax2 = (256.0 - b)/256.0;
                r = (int)(b + towardMax2 * diff2);
                break;
            case 2:
                g = 255;
                r = (y % 128) * 2;
                double towardMax3 =(256.0 - r)/256.0;
                b = (int)(r + towardMax3 * diff);
                break;
            case 3:
                b = 255;
                r = (y % 128) * 2;
                double diff3 = 255 - diff;
                double towardMax4 = (256.0 - r)/256.0;
                g = (int)(r + towardMax4 *diff3);
                break;
            case 4:
                b = 255;
                g = (y % 128) * 2;
                double towardMax5 = (256.0 - g)/256.0;
                r = (int)(g + towardMax5 * diff);
                break;
            case 5:
                r = 255;
                g = (y % 128) * 2;
                double diff6 = 255 - diff;
                double towardMax6 = (256.0 - g)/256.0;
                b = (int)(g + towardMax6 * diff6);
                break;
            // Sector 6 exists only in this branch, reached at x 192, where the hue wraps back to
            // red; below 128 that sector matches no case and yields 0,0,0.
            case 6:
                r = 255;
                g = 0;
                b = 0;
                break;
            }
        } else {
            switch (k) {
            case 0:
                r = y * 2;
                b = 0;
                g = (int)(r / 256.0 * diff);
                break;
            case 1:
                g = y * 2;
                b = 0;
                r = (int)(g / 256.0 * (255.0-diff));
                break;
            case 2:
                g = y * 2;
                b = (int)(g / 256.0 * diff);
                r = 0;
                break;
            case 3:
                b = y * 2;
                g = (int)(b / 256.0 * (255.0-diff));
                r = 0;
                break;
            case 4:
                b = y * 2;
                r = (int)(b / 256.0 * diff);
                g = 0;
                break;
            case 5:
                r = y * 2;
                b = (int)(r / 256.0 * (255.0-diff));
                g = 0;
                break;
            }
        }
        return new RGB(r, g, b);
    }

    /**
     * Hue scales to x, full saturation maps to row 0 and none to row 153, and HSL lightness
     * becomes 0..255 with its pointer row. Gray 128,128,128 has s 0, so the crosshair goes to
     * 0,153 with lightness 128.
     */
    private static void setSpectrumFromRgb(RGB rgb) {
        double[] doubleHsl = rgbToHsl(rgb.red, rgb.green, rgb.blue);
        spectrumX = (int)(doubleHsl[0] * SPECTRUM_CONTROL_SIZE_X);
        spectrumY = SPECTRUM_CONTROL_SIZE_Y - (int)(doubleHsl[1] * SPECTRUM_CONTROL_SIZE_Y);
        lightness = (int)Math.round(doubleHsl[2]*255);
        lightnessY = SPECTRUM_CONTROL_SIZE_Y - (lightness * SPECTRUM_CONTROL_SIZE_Y / 255);
    }

    /**
     * Keeps the pointer inside the 0..153 bar height.
     */
    private static void clampLightnessY() {
        if (lightnessY > SPECTRUM_CONTROL_SIZE_Y) lightnessY = SPECTRUM_CONTROL_SIZE_Y;
        if (lightnessY < 0) lightnessY = 0;
    }

    /**
     * Drag positions can fall outside the area; they are pinned to its edges, 0..192 and 0..153.
     */
    private static void clampSpectrumPosition() {
        if (spectrumX > SPECTRUM_CONTROL_SIZE_X) spectrumX = SPECTRUM_CONTROL_SIZE_X;
        if (spectrumX < 0) spectrumX = 0;
        if (spectrumY > SPECTRUM_CONTROL_SIZE_Y) spectrumY = SPECTRUM_CONTROL_SIZE_Y;
        if (spectrumY < 0) spectrumY = 0;
    }

    /**
     * RGB to HSL with each of h, s and l in 0..1. For 255,0,0: min 0, max 1, l 0.5; s is 1 / (2 -
     * 1 - 0) = 1; deltaB and deltaG are both 2/3, so h is 0.
     */
    private static double[] rgbToHsl(int red, int green, int blue) {
        double h = 0.0;
        double s = 0.0;
        double l = 0.0;
        double rr = red/255F;
        double gg = green/255F;
        double bb = blue/255F;
        double minOfRgb = Math.min(Math.min(rr, gg), bb);
        double maxOfRgb = Math.max(Math.max(rr, gg), bb);
        double maxMinusMinOfRgb = maxOfRgb - minOfRgb;
        l = (minOfRgb + maxOfRgb) / 2;
        // Grays have no hue or saturation; taking this branch also avoids dividing by the zero
        // range below.
        if (maxMinusMinOfRgb == 0) {
            h = 0;
            s = 0;
        } else {
            if (l < 0.5) {
                s = maxMinusMinOfRgb / (maxOfRgb + minOfRgb );
            } else {
                s = maxMinusMinOfRgb / (2 - maxOfRgb - minOfRgb);
            }
            double deltaR;
            double deltaG;
            double deltaB;
            deltaR = (((maxOfRgb - rr) / 6F) + (maxMinusMinOfRgb / 2F)) / maxMinusMinOfRgb;
            deltaG = (((maxOfRgb - gg) / 6F) + (maxMinusMinOfRgb / 2F)) / maxMinusMinOfRgb;
            deltaB = (((maxOfRgb - bb) / 6F) + (maxMinusMinOfRgb / 2F)) / maxMinusMinOfRgb;
            if( rr == maxOfRgb) {
                h = deltaB - deltaG;
            } else if (gg == maxOfRgb) {
                h = (1.0f/3.0f) + deltaR - deltaB;
            } else if (bb == maxOfRgb) {
                h = (2.0f/3.0f) + deltaG -deltaR ;
            }
            // Wraps hue back into 0..1; the red-maximum formula goes negative when blue exceeds
            // green.
            if ( h < 0 ) h += 1;
            if ( h > 1 ) h -= 1;
        }
        return new double[] { h, s, l };
    }

    /**
     * Inverse of rgbToHsl. With h 0, s 1, l 0.5: q is 1 and p 0; red gets t 1/3 and returns q,
     * giving 255; green gets t 0 and returns p, giving 0; blue gets t -1/3, wrapped to 2/3, and
     * returns p, giving 0. The result is 255,0,0.
     */
    private static RGB hslToRgb(double h, double s, double l) {
        int r;
        int g;
        int b;
        if (s == 0) {
            // No saturation: all three channels equal lightness times 255, truncated.
            r = (int)(l * 255.0f);
            g = (int)(l * 255.0f);
            b = (int)(l * 255.0f);
        } else {
            double q;
            if (l < 0.5) q = l * (1 + s);
            else q = (l + s) - (s * l);
            double p = 2 * l - q;
            r = (int)(255.0*hue2rgb(p, q, h + (1.0/3.0)));
            g = (int)(255.0*hue2rgb(p, q, h));
            b = (int)(255.0*hue2rgb(p, q, h - (1.0/3.0)));
        }
        return new RGB(r,g,b);
    }

    /**
     * Piecewise ramp for t wrapped into 0..1: rises from p to q over the first sixth, stays at q
     * until one half, falls back to p by two thirds, then stays at p.
     */
    private static double hue2rgb(double p, double q, double t) {
        if (t < 0) t += 1;
        if (t > 1) t -= 1;
        if (6.0 * t < 1.0) return p + ((q - p) * 6.0 * t);
        if (2.0 * t < 1.0) return q;
        if (3.0 * t < 2.0) return p + ((q - p) * (2.0f/3.0f - t) * 6.0);
        return p;
    }

    /**
     * Follows the mouse from a press on the spectrum area until release; each position moves the
     * crosshair and updates spinners, gradient and swatch.
     */
    private class SpectrumDragHandler extends MouseAdapter implements MouseMoveListener {
        private boolean dragging;

        private SpectrumDragHandler() {
            dragging = false;
        }

        public void mouseMove(MouseEvent event) {
            if (dragging) {
                moveSpectrumPointer(event.x, event.y);
            }
        }
        public void mouseUp(MouseEvent e) {
            dragging = false;
        }
        public void mouseDown(MouseEvent e) {
            dragging = true;
            moveSpectrumPointer(e.x, e.y);
        }

        /**
         * The lightness pointer is not redrawn, because only hue and saturation change here.
         */
        private void moveSpectrumPointer(int x, int y) {
            spectrumX = x;
            spectrumY = y;
            clampSpectrum();
            // Spinners are synced first because that sets currentColor, which updateCurrentSwatch
            // then reads.
            syncSpinnersFromSpectrum();
            updateLightnessImage();
            updateCurrentSwatch();
            spectrumArea.redraw();
        }
    }

    // drag listener for the lightness bar and its pointer
    private class LightnessDragHandler extends MouseAdapter implements MouseMoveListener {
        private boolean dragging;

        private LightnessDragHandler() {
            dragging = false;
        }

        public void mouseMove(MouseEvent event) {
            if (dragging) {
                moveLightnessPointer(event.y);
            }
        }
        public void mouseUp(MouseEvent e) {
            dragging = false;
        }
        public void mouseDown(MouseEvent e) {
            dragging = true;
            moveLightnessPointer(e.y);
        }

        /**
         * Row to lightness: 255 - (int)(255 / 153 × y); row 0 gives 255 and row 77 gives 255 - 128
         * = 127.
         */
        private void moveLightnessPointer(int y) {
            lightnessY = y;
            clampLightness();
            setLightness(255 - (int)((255.0/SPECTRUM_CONTROL_SIZE_Y) * lightnessY));
            syncSpinnersFromSpectrum();
            updateCurrentSwatch();
            // Neither the spectrum area nor the gradient is refreshed, as the crosshair and the
            // gradient depend only on hue and saturation.
            lightnessPointer.redraw();
        }
    }

    /**
     * Static entry points used by the drag handlers.
     */
    static void clampLightness() {
        clampLightnessY();
    }

    /**
     * Only stores the value; lightnessY keeps whatever the caller set.
     */
    static void setLightness(int lightness) {
        SWTAdvancedColorPicker.lightness = lightness;
    }

    static void clampSpectrum() {
        clampSpectrumPosition();
    }
}
