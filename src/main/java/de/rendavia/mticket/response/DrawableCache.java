/*
 * An LruCache of drawables keyed by width and height, holding at most 10 entries.
 */
package de.rendavia.mticket.response;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

public final class DrawableCache extends LruCache<SizeKey, Drawable> 
{
    public DrawableCache() 
    {
        super(10);
    }
}
