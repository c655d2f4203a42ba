package app.ui;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The main window: shows one of its screens at a time, and ends the program
 * when it is closed.
 */
public final class MainFrame extends Frame {
    private CardLayout cards = new CardLayout();

    public MainFrame(final String title) {
        super(title);
        // A card layout shows one added component at a time; showPanel picks it by the name given
        // to addPanel.
        this.setLayout(cards);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent event) {
                // Closing the window ends the whole JVM with status 0, not only this frame.
                System.exit(0);
            }
        });
    }

    /**
     * Adds a screen under a name, and sizes the window to show every screen
     * whole.
     */
    public final void addPanel(final Component panel, final String name) {
        this.add(panel, name);
        // Packing after each add sizes the frame to the largest screen added so far.
        this.pack();
    }

    /**
     * Shows the screen with the given name.
     */
    public final void showPanel(final String name) {
        cards.show(this, name);
    }
}
