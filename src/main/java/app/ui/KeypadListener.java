package app.ui;

import java.awt.event.KeyEvent;

/**
 * Receives the keys of a ScreenPanel: the action id of a pressed hot spot, and typed keys.
 */
public interface KeypadListener {
    /**
     * Handles a pressed hot spot.
     */
    void handleKey(int button);

    /**
     * Handles a typed key.
     */
    void keyTyped(KeyEvent event);
}
