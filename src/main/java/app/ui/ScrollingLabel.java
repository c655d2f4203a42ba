package app.ui;

import java.awt.AWTError;
import java.awt.Canvas;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Rectangle;

/**
 * A multi-line ScrollingLabel. Lines are broken up using the \n character, and
 * the full text is scrolled one line at a time.
 */
public final class ScrollingLabel extends Canvas implements Runnable {
    private String text = "";
    private String fullText = "";
    private int alignment;
    private int index = 0;
    private int delay;
    private int lineOffset;
    private Image backgroundImage;

    /**
     * Creates a new ScrollingLabel.
     * @param fullText The text to display.
     * @param index The label's index.
     * @param alignment The text alignment.
     * @param delay How long each part of the text should sit on screen. Will
     * not automatically scroll if the delay is 0.
     */
    public ScrollingLabel(final String fullText, final int index,
                final int alignment, final int delay) {
        this.index = index;
        this.alignment = alignment;
        // Shows the first line before the scroll thread starts.
        this.setFullText(fullText);
        
        this.delay = delay;
        if (delay > 0) {
            // The thread runs while the label is enabled and never stops on its own once started.
            new Thread(this).start();
        }
    }
    
    /**
     * Sets the ScrollingLabel's background image, drawn behind the text.
     */
    public final void setBackgroundImage(final Image backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
    
    /**
     * Gets this ScrollingLabel's index.
     */
    public final int getIndex() {
        return this.index;
    }
    
    /**
     * Sets the full text and shows its first line.
     */
    public final synchronized void setFullText(final String fullText) {
        this.fullText = fullText;
        this.advanceLine(true);
    }

    /**
     * Paints the ScrollingLabel.
     */
    @Override
    public final void paint(final Graphics graphics) {
        if (graphics == null) {
            return;
        }
        
        if (backgroundImage != null) {
            Rectangle bounds = this.getBounds();
            graphics.drawImage(backgroundImage, 0, 0, bounds.width,
                    bounds.height, bounds.x, bounds.y,
                    bounds.x + bounds.width, bounds.y + bounds.height, null);
        }
        
        graphics.setFont(this.getFont());
        graphics.setColor(this.getForeground());
        try {
            FontMetrics fontMetrics = this.getFontMetrics( this.getFont() );
            // The baseline is placed so the font's size is vertically centered in the label, then
            // raised by the descent.
            int vCenter = ( this.getFont().getSize() + this.getSize().height ) / 2
                - fontMetrics.getDescent();
            int x = 0;
            
            // Any alignment other than CENTER or RIGHT draws from x = 0.
            switch (alignment) {
                case Label.CENTER:
                    x = (this.getSize().width -
                        fontMetrics.stringWidth(text)) / 2;
                    break;
                
                case Label.RIGHT:
                    x = this.getSize().width - fontMetrics.stringWidth(text);
                    break;
            }
            
            graphics.drawString(text, x, vCenter);
        } catch (AWTError e) {
            e.printStackTrace();
        }
    }

    /**
     * Cycles through scroll messages.
     */
    @Override
    public final void run() {
        // Sleep errors are ignored; a delay of 0 means the thread was never started.
        while (this.isEnabled()) {
            try {
                Thread.sleep(delay);
            } catch (Exception e) {}

            this.advanceLine(false);
        }
    }

    /**
     * Paints, if the label is showing, clearing first only when there is no
     * background image to draw over the old text.
     */
    @Override
    public final void update(final Graphics g) {
        if (this.isShowing()) {
            if (backgroundImage == null) {
                g.clearRect(0, 0, this.getWidth(), this.getHeight());
            }
            this.paint(g);
        }
    }

    /**
     * Raises the next line to update.
     */
    private synchronized void advanceLine(final boolean reset) {
        if (reset) {
            lineOffset = 0;
        }
        
        int index;
        String newText;
        
        // After the last line lineOffset wraps to 0, so the text cycles. Text with no newline
        // always shows the whole string.
        if ((index = fullText.indexOf('\n', lineOffset)) == -1) {
            newText = fullText.substring(lineOffset);
            lineOffset = 0;
        } else {
            newText = fullText.substring(lineOffset, index);
            lineOffset = index + 1;
        }

        // Repaints only on a change, so single-line text does not redraw on every tick.
        if (!newText.equals(text)) {
            text = newText;
            this.repaint();
        }
    }
}
