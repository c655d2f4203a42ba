package app.ui;

/**
 * Listens for changes of a selected index.
 */
public interface IndexListener {
    /**
     * Handles a new item selection.
     */
    void indexChanged(int index);
}
