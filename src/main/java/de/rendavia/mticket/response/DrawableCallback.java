/*
 * Receives the drawable an image loader produced, which is null on failure.
 */
package de.rendavia.mticket.response;

import android.graphics.drawable.Drawable;

public abstract interface DrawableCallback
{
   public abstract void onDrawableLoaded(Drawable drawable);
}
