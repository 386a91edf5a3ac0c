package de.rendavia.mticket.response;

import java.io.File;

/**
 * Told when a file has been fetched or failed to be.
 */
public interface FileCallback {

    void onFileReady(boolean success, File file);
}
