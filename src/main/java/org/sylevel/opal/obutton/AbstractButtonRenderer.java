/*
 * Paints an OButton in one of five states and measures it, leaving the colors, fonts, corner
 * radius and gradient of each state to subclasses through five factory methods the constructor
 * calls once. Each drawButton entry point stores the GC, the button, that state's configuration
 * and a vertical offset in fields, then paintButton runs background, border, image and text in
 * that order, each helper reading those fields. Content is laid out as an optional image, padding,
 * then text, with its start x chosen by the button's alignment. A disabled button shows a greyed
 * copy of its image, cached until the source image changes and released when the button is
 * disposed.
 */
package org.sylevel.opal.obutton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.sylevel.opal.utils.AdvancedPath;

public abstract class AbstractButtonRenderer implements ButtonRenderer {

    /**
     * One configuration per state, filled by initConfigurations and never reassigned afterwards.
     */
    private ButtonConfiguration normalConfiguration;
    private ButtonConfiguration hoverConfiguration;
    private ButtonConfiguration disabledConfiguration;
    private ButtonConfiguration selectedConfiguration;
    private ButtonConfiguration onClickConfiguration;

    /**
     * Set by each draw entry point before painting; the paint helpers read gc,
     * currentConfiguration, offsetY and parent instead of taking parameters, so none of them may
     * run before those four are set.
     */
    private GC gc;

    /** Current button configuration (normal, hover ...)
     */
    private ButtonConfiguration currentConfiguration;

    /** Vertical offset of the painted area
     */
    private int offsetY;

    /** The button being painted or measured
     */
    protected OButton parent;

    /** The greyed copy of disabledSource drawn for a disabled button
     */
    private Image disabledImage;
    /**
     * The button image disabledImage was made from; a reference comparison tells getImageToDraw
     * when the button's image has changed and the copy must be rebuilt.
     */
    private Image disabledSource;

    private static final int PADDING = 3; // pixels around the content and between image and text

    /**
     * Zero, used in every offset and size sum below, so those terms currently add or subtract
     * nothing.
     */
    private static final int INITIAL_VALUE = 0;

    /**
     * Configurations are created eagerly, so the subclass's create methods run while this
     * constructor executes.
     */
    protected AbstractButtonRenderer() {
        this.initConfigurations();
    }

    /** Creates the configurations for every button state
     */
    private void initConfigurations() {
        this.normalConfiguration = this.createNormalConfiguration();
        this.hoverConfiguration = this.createHoverConfiguration();
        this.disabledConfiguration = this.createDisabledConfiguration();
        this.selectedConfiguration = this.createSelectedConfiguration();
        this.onClickConfiguration = this.createOnClickConfiguration();
    }

    protected abstract ButtonConfiguration createNormalConfiguration();

    protected abstract ButtonConfiguration createHoverConfiguration();

    protected abstract ButtonConfiguration createDisabledConfiguration();

    protected abstract ButtonConfiguration createSelectedConfiguration();

    protected abstract ButtonConfiguration createOnClickConfiguration();

    /**
     * Nothing to release here; the greyed image is freed by the Dispose listener that
     * getImageToDraw adds to the button.
     */
    @Override
    public void dispose() {
    }

    @Override
    public void drawButtonWhenMouseHover(final GC gc_,
                                         final OButton parent_) {

        this.gc = gc_;
        this.currentConfiguration = this.hoverConfiguration;
        this.offsetY = INITIAL_VALUE;
        this.parent = parent_;
        this.paintButton();
    }

    private void paintButton() {
        // Path clipping in paintBackground needs the advanced graphics mode, and antialiasing
        // smooths the rounded corners.
        this.gc.setAdvanced(true);
        this.gc.setAntialias(SWT.ON);
        this.paintBackground();
        this.paintBorder();
        // textX is where content starts; drawImageAt returns the image width plus PADDING, or 0
        // with no image, so their sum is the text x. Example: left alignment with a 16-pixel image
        // gives 3 + 16 + 3 = 22.
        final int textX = this.computeContentX();
        int imgW = this.drawImageAt(textX);
        imgW += textX;
        // Only a null text is skipped; an empty string still reaches drawText, though
        // computeContentSize measured it as absent.
        if (this.parent.getText() != null) {
            this.drawText(imgW);
        }
    }

    private void paintBackground() {
        final AdvancedPath path = this.createBackgroundPath();
        // Clipping to the rounded path keeps the rectangular fill from painting past the rounded
        // corners.
        this.gc.setClipping(path);
        // A non-zero gradient direction selects a fill from the background to the second
        // background color, vertical when it equals SWT.VERTICAL and horizontal otherwise; zero
        // gives a solid fill.
        if (this.currentConfiguration.getGradientDirection() != 0) {
            this.gc.setForeground(this.currentConfiguration.getBackgroundColor());
            this.gc.setBackground(this.currentConfiguration.getSecondBackgroundColor());
            this.gc.fillGradientRectangle(0, this.offsetY,
                                          this.parent.getWidth(),
                                          this.parent.getHeight() - INITIAL_VALUE,
                                          this.currentConfiguration.getGradientDirection() == SWT.VERTICAL);
        } else {
            this.gc.setBackground(this.currentConfiguration.getBackgroundColor());
            this.gc.fillRectangle(INITIAL_VALUE, this.offsetY, this.parent.getWidth(),
                                  this.parent.getHeight() - INITIAL_VALUE);
        }
        // Clipping is cleared and the path disposed before the border is drawn, so the border is
        // not clipped and the native path is released.
        this.gc.setClipping((Rectangle) null);
        path.dispose();
    }

    private void paintBorder() {
        this.gc.setForeground(this.currentConfiguration.getBorderColor());
        this.gc.drawRoundRectangle(INITIAL_VALUE, INITIAL_VALUE, this.parent.getWidth() - 2,
                                   this.parent.getHeight() - 2,
                                   this.currentConfiguration.getCornerRadius(),
                                   this.currentConfiguration.getCornerRadius());
    }

    private AdvancedPath createBackgroundPath() {
        final AdvancedPath path = new AdvancedPath(this.parent.getDisplay());
        path.addRoundRectangle(INITIAL_VALUE, this.offsetY,
                               this.parent.getWidth() - 1,
                               this.parent.getHeight() - INITIAL_VALUE - 1,
                               this.currentConfiguration.getCornerRadius(),
                               this.currentConfiguration.getCornerRadius());
        return path;
    }

    /**
     * Example: button width 100 with content 59 wide gives (100 - 59) / 2 = 20 when centered and
     * 100 - 59 - 3 = 38 when right-aligned; any other alignment starts at PADDING.
     */
    private int computeContentX() {
        final int contentWidth = this.computeContentSize().x;
        switch (this.parent.alignment) {
        case SWT.CENTER:
            return (this.parent.getWidth() - contentWidth  ) / 2;
        case SWT.RIGHT:
            return this.parent.getWidth() - contentWidth - PADDING;
        default:
            return PADDING;
        }
    }

    private int drawImageAt(final int x) {
        final Image image = this.getImageToDraw();
        if (image == null) {
            return 0;
        }

        // Centers the image vertically; a 16-pixel-high image in a 24-pixel button lands at y = 4
        // before offsetY is added.
        final int y_ = (this.parent.getHeight() - image.getBounds().height - INITIAL_VALUE) / 2;
        this.gc.drawImage(image, x, y_ + this.offsetY);

        // The returned width includes the gap before the text, which paintButton adds to the start
        // x.
        return image.getBounds().width + PADDING;
    }


    private Image getImageToDraw() {
        if (this.parent.getImage() == null) {
            return null;
        }
        final Image image;
        // disabledSource is compared first, so on the first disabled paint, while disabledSource
        // is still null, isDisposed is never called on the not-yet-created copy.
        if (!this.parent.isEnabled()) {
            // The greyed copy is made once for each button image and reused. The Dispose listener
            // on parent releases it with the button, and the isDisposed check prevents a second
            // dispose.
            if (this.disabledSource != this.parent.getImage() || this.disabledImage.isDisposed()) {
                // A copy made from an earlier source image is dropped here at once rather than
                // waiting for the button to be disposed.
                if (this.disabledImage != null) this.disabledImage.dispose();
                this.disabledSource = this.parent.getImage();
                final Image copy = new Image(this.parent.getDisplay(), this.disabledSource, SWT.IMAGE_DISABLE);
                // Each new copy gets its own Dispose listener, and each listener captures only
                // that copy.
                this.parent.addListener(SWT.Dispose, new Listener() {
                    @Override
                    public void handleEvent(final Event event) {
                        if (!copy.isDisposed()) copy.dispose();
                    };
                });
                this.disabledImage = copy;
            }
            image = this.disabledImage;

        } else {
            image = this.parent.getImage();
        }
        return image;
    }

    /**
     * Text is centered vertically from its extent measured in the state's font and drawn with a
     * transparent background so the painted fill shows through.
     */
    private void drawText(final int x) {
        this.gc.setFont(this.currentConfiguration.getFont());
        this.gc.setForeground(this.currentConfiguration.getFontColor());
        final Point point = this.gc.stringExtent(this.parent.getText());
        final int y_ = (this.parent.getHeight() - point.y - INITIAL_VALUE) / 2;
        this.gc.drawText(this.parent.getText(), x,
                         y_ + this.offsetY, true);
    }

    @Override
    public void drawButtonWhenDisabled(final GC gc_,
    final OButton parent_) {

        this.gc = gc_;
        this.currentConfiguration = this.disabledConfiguration;
        this.offsetY = INITIAL_VALUE;
        this.parent = parent_;
        this.paintButton();
    }

    @Override
    public void drawButtonWhenSelected(final GC gc_,
                                       final OButton parent_) {

        this.gc = gc_;
        this.currentConfiguration = this.selectedConfiguration;
        this.offsetY = INITIAL_VALUE;
        this.parent = parent_;
        this.paintButton();
    }

    @Override
    public void drawButton(final GC gc_,
                           final OButton parent_) {

        this.gc = gc_;
        this.currentConfiguration = this.normalConfiguration;
        this.offsetY = INITIAL_VALUE;
        this.parent = parent_;
        this.paintButton();
    }

    @Override
    public void drawButtonWhenClicked(final GC gc_,
                                      final OButton parent_) {
        this.gc = gc_;
        this.currentConfiguration = this.onClickConfiguration;
        this.offsetY = INITIAL_VALUE;
        this.parent = parent_;
        this.paintButton();
    }

    /**
     * The size hints and changed flag are ignored; the result is the content size plus PADDING on
     * each side. Example: 40 by 15 text beside a 16 by 16 image gives content 59 by 16 and a
     * result of 65 by 22.
     */
    @Override
    public Point computeSize(final OButton parent_,
                             final int w,
                             final int h,
                             final boolean changed) {
        this.parent = parent_;
        final Point point = this.computeContentSize();
        return new Point(2 * PADDING + point.x, 2 * PADDING + point.y + INITIAL_VALUE);
    }

    private Point computeContentSize() {
        int width = 0;
        int height = 0;
        final boolean hasText = this.parent.getText() != null && !this.parent.getText().equals("");
        if (hasText) {
            // A temporary GC on the button is used only to measure the text and is disposed right
            // after, apart from the GC being painted on.
            final GC gc_ = new GC(this.parent);
            // Before any paint currentConfiguration is null, so measuring falls back to the
            // button's own font; afterwards it uses the font of whichever state was painted last.
            if (this.currentConfiguration == null) {
                gc_.setFont(this.parent.getFont());
            } else {
                gc_.setFont(this.currentConfiguration.getFont());
            }
            final Point point = gc_.stringExtent(this.parent.getText());

            gc_.dispose();

            width += point.x;
            height = point.y;
        }

        // -1 marks no image; growToImage only raises the values, so any image, even zero pixels
        // wide, moves point.x off -1.
        final Point point = new Point(-1, -1);

        growToImage(this.getImageToDraw(), point);

        if (point.x != -1) {
            width += point.x;

            height = Math.max(point.y, height);

            // The PADDING between image and text is counted only when both are present.
            if (hasText) {
                width += PADDING;
            }
        }
        return new Point(width, height);
    }

    /**
     * Raises box to at least the image bounds in each dimension; a null image leaves box
     * unchanged.
     */
    private static void growToImage(final Image img, final Point box) {
        if (img == null)
            return;

        final Rectangle imageBox = img.getBounds();

        box.x = Math.max(imageBox.width, box.x);
        box.y = Math.max(imageBox.height, box.y);
    }

}
