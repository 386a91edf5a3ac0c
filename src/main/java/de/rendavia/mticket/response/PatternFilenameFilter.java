/*
 * Filename filter that accepts a name if the regex is found anywhere in it, since find() is used
 * rather than matches().
 */
package de.rendavia.mticket.response;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

final class PatternFilenameFilter implements FilenameFilter {

    final Pattern pattern;

    PatternFilenameFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean accept(
            File dir,
            String filename) {
        return pattern.matcher(filename).find();
    }
}
