package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Random;

/**
 * A panel that draws a background image and places buttons, labels and
 * progress bars over the regions of a color map.
 */
public final class ScreenPanel extends Panel implements ActionListener,
        FocusListener, KeyListener, MouseListener {
    private Hashtable dialogs;
    private Image background, upImage, downImage, disabledImage;
    private PixelMap map;
    private MediaTracker tracker = null;
    private KeypadListener listener = null;
    private DialogPanel activeDialog = null;
    private ImageButton[] hotSpots;
    private ScrollingLabel[] labels;
    private ProgressBar[] progressBars;
    
    /**
     * Creates a new ScreenPanel.
     * @param background Background artwork.
     * @param upImage Normal button image, also the empty part of progress bars.
     * @param downImage Pressed button image, also the filled part of progress bars.
     * @param disabledImage Disabled button image.
     * @param colorMap Color map that defines the component regions.
     */
    public ScreenPanel(final Image background, final Image upImage,
        final Image downImage, final Image disabledImage, final Image colorMap) {
        // A plain Label is used as the tracker's component because the panel has not been shown
        // yet.
        this.tracker = new MediaTracker(new Label());
        
        tracker.addImage(background, MediaTracker.LOADING);
        tracker.addImage(upImage, MediaTracker.LOADING);
        tracker.addImage(downImage, MediaTracker.LOADING);
        tracker.addImage(disabledImage, MediaTracker.LOADING);
        
        dialogs = new Hashtable();

        this.background = background;
        this.upImage = upImage;
        this.downImage = downImage;
        this.disabledImage = disabledImage;

        this.setLayout(null);
        this.addKeyListener(this);
        this.addMouseListener(this);
        
        // loadMap blocks until the color map's size is known, and the panel takes the map's size.
        this.map = loadMap(colorMap);
        this.setSize(map.getSize());

        try {
            // Waits for all artwork so the first paint has full images. Interrupts and errors are
            // ignored.
            tracker.waitForAll();
        } catch (Exception e) {}
    }
    
    /**
     * Sets the text of a label.
     * @param labelId The label to approach.
     * @param text The new text.
     */
    public final void setLabelText(final int labelId, final String text) {
        // Every label matching the id is updated, not only the first one. This throws
        // NullPointerException if createLabels has not run yet.
        for (int i = 0; i < labels.length; ++i) {
            if (labels[i] != null && labels[i].getIndex() == labelId) {
                labels[i].setFullText(text);
            }
        }
    }
    
    /**
     * Updates a progress bar.
     * @param progressId
     * @param progress
     */
    public final void setProgress(final int progressId, final int progress) {
        for (int i = 0; i < progressBars.length; ++i) {
            if (progressBars[i] != null && progressBars[i].getIndex() == progressId) {
                progressBars[i].setProgress(progress);
            }
        }
    }
    
    /**
     * Sets the listener of the panel.
     */
    public final void setListener(KeypadListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies the listener of a pressed button, or shows the active dialog.
     */
    @Override
    public final void actionPerformed(final ActionEvent ae) {
        // Get the ImageButton that raised the event, and pass the information
        // to the listener.
        if (ae.getSource() instanceof DialogPanel) {
            this.requestFocus();
            return;
        } else if (activeDialog != null) {
            activeDialog.setVisible(true);
            return;
        }
        
        // Notify the listener.
        ImageButton button = (ImageButton) ae.getSource();
        if (listener != null) {
            this.listener.handleKey(button.getActionId());
        }
    }

    /**
     * Adds a DialogPanel with the specified name.
     */
    public final void addDialog(final String name, final DialogPanel dialog) {
        this.dialogs.put(name, dialog);
        // Centers the dialog using the panel's current size, which the constructor has already set
        // from the map.
        dialog.setLocation((this.getSize().width - dialog.getSize().width) / 2,
            (this.getSize().height - dialog.getSize().height) / 2);
        dialog.addActionListener(this);
    }

    /**
     * Forces an image to load before converting into a PixelMap.
     */
    public final static PixelMap loadMap(final Image map) {
        int width = -1, height = -1;

        // Polls every 200 ms until the image reports its size, and stops with an error once the
        // image has failed to load or the thread is interrupted.
        while (width == -1 || height == -1) {
            if ((Toolkit.getDefaultToolkit().checkImage(map, -1, -1, null)
                    & ImageObserver.ERROR) != 0 || Thread.currentThread().isInterrupted()) {
                throw new IllegalArgumentException("The map image was not loaded");
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }

            width = map.getWidth(null);
            height = map.getHeight(null);
        }

        return new PixelMap(map, new Dimension(width, height));
    }
    
    /**
     * Gets the ImageButton that maps to a particular colorKey on the hotSpots
     * image.
     */
    public final ImageButton findHotSpot(final int colorKey) {
        for (int i = 0; i < this.hotSpots.length; i++) {
            if (hotSpots[i] != null
                && hotSpots[i].getColorKey() == colorKey) {
                return hotSpots[i];
            }
        }
        
        return null;
    }

    /**
     * Sets whether a hot spot is disabled.
     * @param colorKey The hot spot's colorKey mapping.
     * @param locked Whether it should be locked.
     */
    public final void setHotSpotLocked(final int colorKey, final boolean locked) {
        try {
            // A color key with no button is quietly ignored.
            this.findHotSpot(colorKey).setDisabled(locked);
        } catch (NullPointerException npe) {}
    }
    
    /**
     * Creates a set of hot spots from a pixel map, mapping the default upped
     * state to up, depressed state to down, and the disabled state to the disabled image.
     * Colors that are not found in the map get no button.
     * @param colorKeys The RGB values of the hot spot regions.
     * @param controlsMedia Ignored.
     * @param hideBackground Whether the buttons do not draw the background.
     */
    public final void createHotSpots(final int[] colorKeys,
        final boolean controlsMedia,
        final boolean hideBackground) {
        this.hotSpots = new ImageButton[colorKeys.length];

        for (int i = 0; i < hotSpots.length; i++) {
            Rectangle hotSpotBounds = this.map.findBounds(colorKeys[i]);
            if (hotSpotBounds.width > 0
                && hotSpotBounds.height > 0) {
                this.hotSpots[i] = new ImageButton(map, colorKeys[i],
                    true, hideBackground);
                hotSpots[i].addFocusListener(this);
                // Bounds must be set before setImages so the artwork position starts at the
                // region's origin.
                this.hotSpots[i].setBounds(hotSpotBounds);
                this.hotSpots[i].addActionListener(this);
                this.hotSpots[i].addKeyListener(this);
                this.add(this.hotSpots[i]);
                hotSpots[i].setImages(background, upImage, downImage, disabledImage);
            }
        }
    }

    /**
     * Creates a set of scrolling labels from a pixel map. Sizes the labels to
     * fit the pixel map regions, applies delay, alignment, and color details.
     * @param labelIds The RGB values of the label regions.
     * @param alignments The alignments.
     * @param scrollDelays The scroll delays.
     * @param fontSizes The amounts to subtract from the region height for the
     * font size.
     * @param colors The foreground colors of the labels.
     */
    public final void createLabels(final int[] labelIds, final int[] alignments,
            final int[] scrollDelays, final int[] fontSizes,
            final int[] colors) {
        this.labels = new ScrollingLabel[labelIds.length];
        
        for (int i = 0; i < labelIds.length; ++i) {
            Rectangle hotSpotBounds = this.map.findBounds(labelIds[i]);

            if (hotSpotBounds.width > 0
                    && hotSpotBounds.height > 0) {
                labels[i] = new ScrollingLabel("", labelIds[i], alignments[i],
                        scrollDelays[i]);
                labels[i].addFocusListener(this);
                labels[i].setBackgroundImage(background);
                labels[i].setBounds(hotSpotBounds);

                // The font size is the region height minus the given amount. For example, a
                // 20-pixel region with 6 gives 14-point text.
                labels[i].setFont(new Font("dialog", Font.PLAIN, hotSpotBounds.height - fontSizes[i]));
                labels[i].addKeyListener(this);
                labels[i].setForeground(new Color(colors[i]));
                this.add(labels[i]);
            }
        }
    }
    
    /**
     * Creates a set of progress bars.
     * @param progressIds
     */
    public final void createProgressBars(final int[] progressIds) {
        this.progressBars = new ProgressBar[progressIds.length];
        
        for (int i = 0; i < progressIds.length; ++i) {
            Rectangle hotSpotBounds = this.map.findBounds(progressIds[i]);
            
            if (hotSpotBounds.width > 0
                    && hotSpotBounds.height > 0) {
                this.progressBars[i] = new ProgressBar(upImage, downImage,
                        progressIds[i]);
                this.progressBars[i].addFocusListener(this);
                this.progressBars[i].setBounds(hotSpotBounds);
                this.add(this.progressBars[i]);
            }
        }
    }

    /**
     * Takes the focus back to the panel.
     */
    @Override
    public final void focusGained(final FocusEvent fe) {
        // Focus is always pulled back to the panel, so keys reach keyTyped here and go to the
        // listener.
        this.requestFocus();
    }

    /**
     * Empty.
     */
    @Override
    public final void focusLost(final FocusEvent fe) {}
    
    /**
     * Hides the active dialog.
     */
    public final void hideDialog() {
        if (activeDialog != null) {
            this.remove(activeDialog);
            activeDialog = null;
        }
    }
    
    /**
     * Empty.
     */
    @Override
    public final void keyPressed(KeyEvent ke) {}

    /**
     * Empty.
     */
    @Override
    public final void keyReleased(KeyEvent ke) {}

    /**
     * Will show the active dialog if any, or pass the character on to the
     * listener.
     */
    @Override
    public final void keyTyped(KeyEvent ke) {
        if (this.activeDialog != null) {
            this.activeDialog.setVisible(true);
        } else if (this.listener != null) {
            this.listener.keyTyped(ke);
        }
    }
    
    /**
     * Will show the active dialog if any, or transfer focus to the
     * ScreenPanel itself.
     */
    @Override
    public final void mouseClicked(MouseEvent me) {
        if (activeDialog != null) {
            activeDialog.setVisible(true);
        } else {
            this.requestFocus();
        }
    }

    /**
     * Empty.
     */
    @Override
    public final void mouseEntered(MouseEvent me) {}

    /**
     * Empty.
     */
    @Override
    public final void mouseExited(MouseEvent me) {}

    /**
     * Empty.
     */
    @Override
    public final void mousePressed(MouseEvent me) {}
    
    /**
     * Empty.
     */
    @Override
    public final void mouseReleased(MouseEvent me) {}    

    /**
     * Paints the background.
     * @param graphics The media to paint upon.
     */
    @Override
    public final void paint(final Graphics graphics) {
        graphics.drawImage(background, 0, 0, null);
    }

    /**
     * Shuffles the ImageButtons with the given color keys by swapping their
     * artwork positions and action ids.
     * @param size Unused.
     * @param colorKeys The color keys of the buttons to shuffle.
     */
    public final synchronized void shuffleHotSpots(final int size,
        final int[] colorKeys) {
        int[] order = new int[colorKeys.length];
        Point[] positions = new Point[colorKeys.length];
        int[] actionIds = new int[colorKeys.length];

        // Initialize the array with the identity permutation.
        for (int i = 0; i < order.length; ++i) {
            order[i] = i;
        }

        Random random = new SecureRandom();
        // Take a random offset index.
        int offset = (random.nextInt() & 0xFFFFFF) % order.length;

        // Swap 100 pairs of numbers.
        for (int i = 0; i < 100; ++i) {
            // Makes 100 random transpositions. This is not a uniform shuffle, and small sets may
            // be left unchanged.
            int left = (random.nextInt() & 0xFFFFFF) % order.length;
            int right = (random.nextInt() & 0xFFFFFF) % order.length;

            // Swap the numbers.
            int temp = order[left];
            order[left] = order[right];
            order[right] = temp;
        }

        // Get the ActionIDs and positions.
        for (int i = 0; i < colorKeys.length; ++i) {
            for (int j = 0; j < hotSpots.length; ++j) {
                if (hotSpots[j] != null
                        && hotSpots[j].getColorKey() == colorKeys[i]) {
                    actionIds[i] = hotSpots[j].getActionId();
                    positions[i] = hotSpots[j].getPosition();
                }
            }
        }

        // Set up the hot spots.
        for (int i = 0; i < colorKeys.length; ++i) {
            // Adding offset rotates the permutation further. Keys with no button have no
            // position, so the permutation is followed on until it reaches a key with a button.
            int hotSpotIndex = order[(i + offset) % order.length];
            while (positions[i] != null && positions[hotSpotIndex] == null) {
                hotSpotIndex = order[(hotSpotIndex + offset) % order.length];
            }
            for (int j = 0; j < hotSpots.length; ++j) {
                if (hotSpots[j] != null
                        && hotSpots[j].getColorKey() == colorKeys[i]) {
                    hotSpots[j].setPosition(positions[hotSpotIndex]);
                    hotSpots[j].setActionId(actionIds[hotSpotIndex]);
                    hotSpots[j].repaint();
                }
            }
        }
    }

    /**
     * Shows the given DialogPanel, if it was added before.
     */
    public final void showDialog(final DialogPanel dialog) {
        this.hideDialog();

        // Hashtable.contains checks values, so only dialogs registered with addDialog are shown.
        if (dialogs.contains(dialog)) {
            dialog.reset();
            this.activeDialog = dialog;
            // Index 0 puts the dialog on top of the hot spots in the panel's z-order.
            this.add(activeDialog, 0);
            this.validate();
        }
    }
    
    /**
     * Repaints the ScreenPanel.
     */
    @Override
    public final void repaint() {
        // Children are repainted explicitly because their update methods draw the background
        // without clearing.
        super.repaint();
        if (hotSpots != null) {
            for (int i = 0; i < hotSpots.length; ++i) {
                if (hotSpots[i] != null) {
                    hotSpots[i].repaint();
                }
            }
        }

        if (labels != null) {
            for (int i = 0; i < labels.length; ++i) {
                if (labels[i] != null) {
                    labels[i].repaint();
                }
            }
        }
        
        if (progressBars != null) {
            for (int i = 0; i < progressBars.length; ++i) {
                if (progressBars[i] != null) {
                    progressBars[i].repaint();
                }
            }
        }
    }    
}
