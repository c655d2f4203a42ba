package com.lanlenix.mid.clients.mobileid;

import java.io.File;

/**
 * Supplies a file and allows the source to be emptied.
 */
public interface FileSource
{
    /**
     * Get the file.
     *
     * @return The file
     */
    File getFile();

    /**
     * Clear the source.
     */
    void clear();
}
