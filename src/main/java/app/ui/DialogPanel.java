package app.ui;

import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A very simple dialog panel.
 */
public final class DialogPanel extends Panel implements ActionListener, KeyListener {    
    private int buttonWidth = 70;
    private int margin = 40;
    /**
     * These three values are derived from the 200-pixel panel width. The constructor recomputes
     * them when there is no image, so keep the formulas matching.
     */
    private int textWidth = 200 - margin - 5;
    private int centerX = margin + textWidth / 2;
    private Button secondaryButton;
    private Button primaryButton;
    private Image image = null;
    private Vector listeners;
    private Label[] lines;
    private int result = 0;

    /**
     * Creates a new DialogPanel.
     * @param image An image to put to the left of the text. It will not resize.
     * @param type Unused.
     * @param primaryText The label of the primary button.
     * @param secondaryText The label of the secondary button, or null for none.
     */
    public DialogPanel(final Image image, final int type, final String primaryText, final String secondaryText) {
        listeners = new Vector();
        this.setLayout(null);
        this.setSize(200, 120);
        this.setBackground(new Color(0xEEEEEE));
        
        // Set up the image.
        this.image = image;
        
        if (this.image == null) {
            // With no image the text and buttons take the image's space: the margin drops to 5 and
            // the buttons grow by 20. For example, textWidth becomes 190 and centerX becomes 100.
            buttonWidth += 20;
            margin = 5;
            textWidth = 200 - margin - 5;
            centerX = margin + textWidth / 2;
        }
        
        // Set up the labels.
        lines = new Label[3];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new Label("", Label.CENTER);
            lines[i].setBounds(margin, 30 + i * 14, textWidth, 14);
            this.add(lines[i]);
        }
        
        // Set up the components.
        primaryButton = new Button(primaryText);
        primaryButton.addActionListener(this);
        primaryButton.addKeyListener(this);
        primaryButton.setSize(buttonWidth, 25);
        
        if (secondaryText != null) {
            secondaryButton = new Button(secondaryText);
            secondaryButton.addActionListener(this);
            secondaryButton.addKeyListener(this);
            secondaryButton.setSize(buttonWidth, 25);
            
            // Two buttons sit 10 pixels apart around centerX. A single button is centered on it.
            primaryButton.setLocation(centerX - buttonWidth - 5, 80);
            secondaryButton.setLocation(centerX + 5, 80);
            
            this.add(secondaryButton);
            // The secondary button gets focus first when both exist. reset later moves focus to
            // the primary button.
            secondaryButton.requestFocus();
            this.add(primaryButton);
        } else {
            primaryButton.setLocation(centerX - buttonWidth / 2, 80);
            
            this.add(primaryButton);
        }
    }
    
    /**
     * Gets which button the user pressed: 1 for the primary button, 2 for the
     * secondary button, 0 if none.
     */
    public final int getResult() {
        return this.result;
    }
    
    /**
     * Sets the body text, one line per label.
     */
    public final void setMessage(final String text) {
        for (int i = 0; i < lines.length; i++) {
            lines[i].setText("");
        }
        
        int i = 0;
        // Blank lines are dropped because StringTokenizer skips empty tokens. Lines past the third
        // are ignored.
        for (StringTokenizer tokens = new StringTokenizer(text, "\n");
                tokens.hasMoreTokens() && i < lines.length;) {
            lines[i++].setText(tokens.nextToken());
        }    
    }

    /**
     * Records the pressed button, hides the panel and raises an ActionEvent.
     */
    @Override
    public final void actionPerformed(final ActionEvent ae) {
        // A source that is neither button leaves the earlier result in place. This happens with
        // Enter from a key listener, whose source is the button and so matches, or with other
        // sources, which keep the value.
        if (ae.getSource() == primaryButton) {
            result = 1;
        } else if (ae.getSource() == secondaryButton) {
            result = 2;
        }
        
        ((ScreenPanel) this.getParent()).hideDialog();
        // The event is raised again with this panel as the source, which ScreenPanel uses to tell
        // dialog events apart from button events.
        ActionEvent event = new ActionEvent(this, ae.getID(), ae.getActionCommand());
        Enumeration listeners = this.listeners.elements();
        for ( ; listeners.hasMoreElements(); ) {
            ((ActionListener) listeners.nextElement()).actionPerformed(event);
        }
    }

    /**
     * Adds an ActionListener to the DialogPanel.
     */
    public final void addActionListener(ActionListener listener) {
        listeners.addElement(listener);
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
     * If the user hits Enter, the event is handled like a button press.
     */
    @Override
    public final void keyTyped(KeyEvent ke) {
        if (ke.getKeyChar() == KeyEvent.VK_ENTER
                || ke.getKeyChar() == '\n') {
            // The ActionEvent source is the focused button, so Enter records the same result as
            // clicking it.
            this.actionPerformed(new ActionEvent(ke.getSource(), 0, ""));
        }        
    }

    /**
     * Paints the DialogPanel.
     */
    @Override
    public final void paint(final Graphics graphics) {
        super.paint(graphics);
        
        if (image != null) {
            graphics.drawImage(image, 5, 45, this);
        }

        // Draws a one-pixel frame. The -1 keeps the right and bottom edges inside the panel.
        graphics.drawRect(0, 0, this.getSize().width - 1, this.getSize().height - 1);
    }

    /**
     * Resets the DialogPanel.
     */
    public final void reset() {
        result = 0;
        primaryButton.requestFocus();
    }
}
