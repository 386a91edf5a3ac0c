/*
 * Callbacks that deliver an image for a MapMarker, either as a BitmapHolder or as an Android
 * Drawable.
 */
package de.rendavia.mticket.response;

import android.graphics.drawable.Drawable;

public interface ImageLoadListener
{
    public void onImageReady(MapMarker marker, BitmapHolder holder);
    
    public void onDrawableReady(MapMarker marker, Drawable drawable);
}
