package app.ui;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * Test helper: clicks keys of a ScreenPanel with mouse events, as a user would.
 */
public final class Keypad {
    /**
     * Clicks the key that now fires the given action id; shuffled digit keys
     * are found by their action id, not by their place.
     */
    public static void press(final ScreenPanel panel, final int actionId) {
        for (Component c : panel.getComponents()) {
            if (c instanceof ImageButton && ((ImageButton) c).getActionId() == actionId) {
                // Clicks at the middle of the key, in the key's own coordinates.
                int x = c.getWidth() / 2, y = c.getHeight() / 2;
                // The same sequence a pointer makes: move onto the key, press, then release.
                for (int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                    c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
                }
                return;
            }
        }
        // Fails when no key has the action id, rather than clicking nothing.
        throw new AssertionError("no key fires " + actionId);
    }
}
