package app.ui;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A user interface component that can be clicked like a button, and raises an
 * ActionEvent when it is. To use it, call setImages(Image background, Image
 * normal, Image pressed, Image disabled) to set the various images, then
 * addActionListener(ActionListener a) to set a listener.
 *
 * The clickable area is the region of the PixelMap that has the button's
 * color key.
 */

public final class ImageButton extends Canvas implements MouseListener, MouseMotionListener {
    /**
     * Only one listener is kept; each call to addActionListener replaces the previous one.
     */
    private ActionListener listener = null;
    private Image backgroundImage = null;
    private Image pressedImage = null;
    private Image disabledImage = null;
    /**
     * What is shown when the button is neither toggled nor being pressed.
     */
    private Image normalImage = null;
    private PixelMap map = null;
    /**
     * Top-left of the artwork inside the shared images. setBounds sets it to the bounds origin,
     * and shuffling may later point it at another button's artwork.
     */
    private Point position = null;
    private boolean hovered = false;
    private boolean toggled = false;
    private boolean hideBackground = false;
    private boolean toggleable = false;
    private boolean pressed = false;
    private boolean disabled = false;
    private boolean invertedPress;
    private int actionId;
    private int colorKey;

    /**
     * Creates a new ImageButton.
     * @param map The pixel map to use for the button.
     * @param colorKey The color of the button's region in the pixel map; also
     * the initial action id.
     * @param invertedPress Whether the other image is shown while pressed.
     * @param hideBackground Whether the background image is not drawn.
     */
    public ImageButton(final PixelMap map,
        final int colorKey,
        final boolean invertedPress, final boolean hideBackground) {
        // The button is built as never toggleable, so toggled stays false and the toggle branch in
        // mouseReleased is never taken.
        this(map, colorKey, invertedPress, hideBackground, false);
    }

    /**
     * Creates a new ImageButton. The toggleable argument is ignored; the
     * button is never toggleable.
     */
    private ImageButton(final PixelMap map,
        final int colorKey,
        final boolean invertedPress, final boolean hideBackground,
        final boolean toggleable) {
        this.hideBackground = hideBackground;
        // This is forced to false whatever is passed in, so toggled can never change.
        this.toggleable = false;
        this.map = map;
        this.invertedPress = invertedPress;
        this.colorKey = colorKey;
        // The action id starts equal to the color key; ScreenPanel.shuffleHotSpots can change it
        // later while the color key stays fixed.
        this.actionId = this.colorKey;

        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }

    /**
     * Sets the location and dimensions of the canvas.
     */
    @Override
    public final void setBounds(final Rectangle rectangle) {
        super.setBounds(rectangle);
        // This must come after super.setBounds. It resets any position that setPosition set
        // earlier, so shuffling has to happen after bounds are assigned.
        this.position = new Point(rectangle.x, rectangle.y);
    }

    /**
     * Sets the images for the button to display. They are masked by the
     * ImageButton's PixelMap.
     * 
     * @param background The background image.
     * @param normal The button's normal image.
     * @param pressed The image shown while the button is held down.
     * @param disabled The button's disabled image.
     */
    public final void setImages(final Image background, final Image normal,
        final Image pressed, final Image disabled) {
        this.backgroundImage = background;
        // With toggled false, "normal" is drawn at rest and "pressed" while pressed.
        this.normalImage = normal;
        this.pressedImage = pressed;
        this.disabledImage = disabled;

        this.repaint();
    }

    /**
     * Turns the button off or back on.
     * 
     * @param disabled Whether the button is disabled.
     */
    public final void setDisabled(final boolean disabled) {
        boolean wasDisabled = this.disabled;
        this.disabled = disabled;
        if (this.disabled != wasDisabled) {
            this.repaint();
        }
    }

    /**
     * Sets the position of the artwork on the button. Useful for rotating
     * ImageButtons.
     * 
     * @param position The new position.
     */
    public final void setPosition(final Point position) {
        this.position = position;
    }

    /**
     * Gets the current position of the artwork on the button.
     * 
     * @return The current position.
     */
    public final Point getPosition() {
        return this.position;
    }

    /**
     * Sets the ActionListener of the button. The ActionListener is notified
     * each time the button is clicked.
     * 
     * @param listener The ActionListener.
     */
    public final void addActionListener(final ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Sets whether the user's mouse is over the button or passes over it, and
     * repaints as necessary.
     */
    @Override
    public final void mouseMoved(final MouseEvent event) {
        boolean newOver;
        // The button repaints only when the hover state changes during a press, because the
        // artwork differs only while it is pressed. The assignment inside the condition runs
        // whether or not the repaint happens.
        if ((newOver = this.hitTest(event.getX(), event.getY())) != this.hovered
            && pressed && !disabled) {
            this.repaint();
        }

        this.hovered = newOver;
    }

    /**
     * Empty.
     */
    @Override
    public final void mouseClicked(final MouseEvent event) {}

    /**
     * Sets whether the dragging pointer is over the button.
     */
    @Override
    public final void mouseDragged(final MouseEvent event) {
        // Drags have to update the hover state too, so that releasing outside the region does not
        // fire an action.
        this.mouseMoved(event);
    }

    /**
     * Sets whether the mouse pointer is over the button.
     */
    @Override
    public final void mouseEntered(final MouseEvent event) {
        this.mouseMoved(event);
    }

    /**
     * Sets whether the mouse pointer is over the button.
     */
    @Override
    public final void mouseExited(final MouseEvent event) {
        this.mouseMoved(event);
    }

    /**
     * Notifies the button that the mouse is down, and repaints.
     */
    @Override
    public final void mousePressed(final MouseEvent event) {
        // hitTest already returns false while the button is disabled, so the !disabled check here
        // is a second guard.
        if (this.hitTest(event.getX(), event.getY()) && !disabled) {
            pressed = true;
            this.repaint();
        }
    }

    /**
     * Notifies the button that the mouse has been released, and repaints or
     * notifies listeners as necessary.
     */
    @Override
    public final void mouseReleased(final MouseEvent event) {
        boolean wasPressed = pressed;
        // The pressed state is cleared on every release, even one that started outside the button,
        // so a press never carries over to the next click.
        pressed = false;
        this.repaint();
        // The action fires only when the press started on the button, the pointer is still over
        // its color region, and the button is enabled.
        if (wasPressed && hovered && !disabled) {
            if (toggleable) {
                toggled = !toggled;
            }

            if (listener != null) {
                // Fires the current action id, which may differ from the color key after a
                // shuffle. The command string is null.
                listener.actionPerformed(new ActionEvent(this, this.actionId, null));
            }
        }
    }

    /**
     * Paints the button.
     * 
     * @param graphics The graphics context to draw with.
     */
    @Override
    public final void paint(final Graphics graphics) {
        Rectangle bounds = this.getBounds();
        Image image;

        if (!disabled) {
            // invertedPress is passed as true by ScreenPanel, so the pressed image is shown only
            // while the pointer stays over the region.
            if (pressed && hovered && invertedPress) {
                image = toggled ? normalImage : pressedImage;
            } else {
                image = toggled ? pressedImage : normalImage;
            }
        } else {
            image = disabledImage;
        }

        if (backgroundImage != null && !hideBackground) {
            // Copies the part of the background under this component so the button blends into the
            // panel. It uses bounds rather than position, so the background never moves when
            // artwork is shuffled.
            graphics.drawImage(backgroundImage, 0, 0, bounds.width,
                bounds.height, bounds.x, bounds.y,
                bounds.x + bounds.width, bounds.y + bounds.height, null);
        }

        if (image != null) {
            // Takes the artwork from position rather than bounds. After a shuffle, this draws
            // another button's art in this button's place.
            graphics.drawImage(image, 0, 0,
                bounds.width, bounds.height,
                position.x, position.y,
                position.x + bounds.width, position.y + bounds.height, null);
        }
    }

    /**
     * Paints without clearing, if the button is showing.
     */
    @Override
    public final void update(final Graphics g) {
        // Does not clear first, which avoids flicker; paint covers the area with the background
        // and artwork instead.
        if (this.isShowing()) {
            this.paint(g);
        }
    }

    /**
     * Sets the actionID to be raised when fired.
     */
    protected final void setActionId(final int actionId) {
        this.actionId = actionId;
    }

    /**
     * Returns the actionID that is raised when the button is pressed.
     */
    protected final int getActionId() {
        return this.actionId;
    }

    /**
     * Returns this canvas's ColorKey mapping.
     */
    protected final int getColorKey() {
        return this.colorKey;
    }

    /**
     * Returns whether the user's mouse maps to a point within the button's
     * active area.
     */
    private boolean hitTest(final int x, final int y) {
        // The range check keeps the map lookup inside this component. The map index itself is not
        // bounds-checked.
        if (!disabled && x >= 0 && x < this.getSize().width && y >= 0
            && y < this.getSize().height) {
            // Canvas coordinates are turned into map coordinates by adding the component's
            // location, because the map covers the whole panel.
            if (this.map.getPixel(this.getLocation().x + x, this.getLocation().y + y) == colorKey) {
                return true;
            }
        }

        return false;
    }
}
