/*
 * Tests three screen parts with images made in the test rather than packaged art. Shuffling hot
 * spots must move buttons only among places buttons already hold. A map image that can't be
 * decoded must end loadMap with an error instead of a wait. A ScrollingLabel with no background
 * image must paint over its earlier, wider text.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/**
 * The screen parts the jobs rest on: the shuffled keypad, the color map's load and the label
 * text.
 */
public class ScreenPanelTest {
    @Test
    public void shuffleWithKeysThatHaveNoButtonKeepsEveryButtonOnTheArtOfAButton() {
        // Three regions, colors 1, 2 and 3; the other seven keys have no button.
        BufferedImage map = new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 30; ++x) {
            for (int y = 0; y < 10; ++y) {
                // The colour is 1 + x / 10, so x 0 to 9 gives colour 1, 10 to 19 colour 2 and 20
                // to 29 colour 3: three regions, each ten pixels wide.
                map.setRGB(x, y, 1 + x / 10);
            }
        }
        ScreenPanel panel = new ScreenPanel(map, map, map, map, map);
        panel.createHotSpots(new int[] {1, 2, 3}, true, true);
        Set<Point> places = places(panel);
        for (int run = 0; run < 20; ++run) {
            // Ten keys go to three buttons. After each of 20 shuffles, the set of button positions
            // must equal the set before shuffling.
            panel.shuffleHotSpots(2, new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
            assertEquals(places, places(panel));
        }
    }

    @Test(timeout = 10000, expected = IllegalArgumentException.class)
    public void mapImageThatFailsToLoadEndsTheLoadWithAnError() {
        // Three bytes decode to no image, so the load must throw. The timeout turns a load that
        // waits forever into a failure.
        ScreenPanel.loadMap(Toolkit.getDefaultToolkit().createImage(new byte[] {1, 2, 3}));
    }

    @Test
    public void labelWithNoBackgroundImageClearsTheOldLine() {
        Frame frame = new Frame();
        ScrollingLabel label = new ScrollingLabel("WWWW", 0, Label.LEFT, 0);
        label.setFont(new Font("dialog", Font.PLAIN, 20));
        label.setForeground(Color.WHITE);
        frame.add(label);
        frame.setSize(200, 80);
        frame.setVisible(true);
        try {
            BufferedImage updated = new BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB);
            BufferedImage fresh = new BufferedImage(200, 80, BufferedImage.TYPE_INT_RGB);
            label.update(updated.createGraphics());
            label.setFullText(".");
            label.update(updated.createGraphics());
            // Painting "WWWW" and then "." into one image must equal painting "." once into a
            // fresh image. That holds only if update clears the old, wider line.
            label.update(fresh.createGraphics());
            assertArrayEquals(fresh.getRGB(0, 0, 200, 80, null, 0, 200),
                    updated.getRGB(0, 0, 200, 80, null, 0, 200));
        } finally {
            frame.dispose();
        }
    }

    private static Set<Point> places(final ScreenPanel panel) {
        Set<Point> places = new HashSet<Point>();
        for (Component c : panel.getComponents()) {
            // The cast assumes that every child of the panel is an ImageButton.
            places.add(((ImageButton) c).getPosition());
        }
        return places;
    }
}
