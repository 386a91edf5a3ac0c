/*
 * Filename filter that accepts only names ending in ".001", the first chunk of a split file.
 */
package de.rendavia.mticket.response;

import java.io.File;
import java.io.FilenameFilter;

final class Part001Filter implements FilenameFilter {
    @Override
    public boolean accept(
            File dir,
            String filename) {
        return filename.endsWith(".001");
    }
}
