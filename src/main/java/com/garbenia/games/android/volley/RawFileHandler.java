package com.garbenia.games.android.volley;

import java.io.File;

/**
 * A local file that a RawFileRequestVolley fills with the bytes it downloads.
 */
public interface RawFileHandler {

    boolean existsFile();

    /**
     * Stores the downloaded bytes; dateTime is the server's date for the file, or null.
     * Returns true when the file was saved.
     */
    boolean createFile(Long dateTime, byte[] data);

    void delete();

    File getFile();

    /**
     * Date of the local file, or null when there is none.
     */
    Long getFileDate();
}
