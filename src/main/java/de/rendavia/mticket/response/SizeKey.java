/*
 * Value key holding a width and a height, compared and hashed by both fields. Two keys of the same
 * size therefore find the same DrawableCache entry.
 */
package de.rendavia.mticket.response;

import java.util.Arrays;

public final class SizeKey 
{
    public final int width;
    
    public final int height;

    /**
     * @param width the width
     * @param height the height
     */
    public SizeKey(final int width, final int height) 
    {
        this.width = width;
        this.height = height;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object o) 
    {
        final boolean result;
        if (!(o instanceof SizeKey))
        {
            result = false;
        } 
        else
        {
            // After the identity check, keys are equal only when both fields match: (100, 50)
            // equals another (100, 50) but not (50, 100).
            result = this == o || (((SizeKey) o).width == this.width && ((SizeKey) o).height == this.height); 
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() 
    {
        // Hashes the same two fields that equals compares, so equal keys always get equal hashes.
        return Arrays.hashCode(new Object[]{Integer.valueOf(this.width), Integer.valueOf(this.height)});
    }
}
