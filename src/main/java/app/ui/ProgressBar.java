package app.ui;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * A linear progress indicator.
 */
public final class ProgressBar extends Canvas {
    private Image emptyImage;
    private Image filledImage;
    private int index = 0;
    private int progress = 0;

    public ProgressBar(final Image emptyImage, final Image filledImage, final int index) {
        this.emptyImage = emptyImage;
        this.filledImage = filledImage;
        this.index = index;
    }

    /**
     * Gets this ProgressBar's index.
     */
    public final int getIndex() {
        return this.index;
    }

    /**
     * Sets the percentage complete of the indicator.
     * @param newProgress The percentage complete, between 0 and 100.
     */
    public final void setProgress(final int newProgress) {
        // The value is not clamped. Values outside 0 to 100 make x negative or larger than the
        // width.
        this.progress = newProgress;
        // Paints at once rather than through repaint, so the progress shows even while the event
        // thread is busy. Nothing is drawn until the component has a graphics context.
        Graphics graphics = this.getGraphics();
        if (graphics != null) {
            this.paint(graphics);
            graphics.dispose();
        }
    }

    @Override
    public final void paint(final Graphics graphics) {
        if (graphics == null) {
            return;
        }

        // The filled width is scaled from the percentage. For example, a width of 150 at 40 gives
        // x = 60.
        int w = this.getSize().width, h = this.getSize().height, x = w * progress
                / 100;
        Rectangle bounds = this.getBounds();

        // Draw the progress so far.
        graphics.drawImage(filledImage, 0, 0, x, h, bounds.x, bounds.y,
                bounds.x + x, bounds.y + h, null);

        // Draw the "empty" portion.
        graphics.drawImage(emptyImage, x, 0, w, h, bounds.x + x, bounds.y,
                bounds.x + w, bounds.y + h, null);
    }
}
