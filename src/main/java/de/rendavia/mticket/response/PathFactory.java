package de.rendavia.mticket.response;

import android.graphics.Path;

/**
 * Creates a path for the given width and height.
 */
public interface PathFactory 
{   
    /**
     * @param width the width
     * @param height the height
     * @return the created path
     */
    public Path createPath(final int width, final int height);
}
