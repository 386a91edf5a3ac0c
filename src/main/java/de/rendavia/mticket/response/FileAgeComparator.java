package de.rendavia.mticket.response;

import java.io.File;
import java.util.Comparator;

/**
 * Orders cache files oldest first, so a trim deletes the least recently written tiles.
 */
class FileAgeComparator implements Comparator<File> {
    final TileFileCache cache;

    FileAgeComparator(TileFileCache cache) {
        this.cache = cache;
    }

    @Override
    public int compare(File a, File b) {
        long ageA = a.lastModified();
        long ageB = b.lastModified();
        return (ageA < ageB) ? -1 : ((ageA == ageB) ? 0 : 1);
    }
}
