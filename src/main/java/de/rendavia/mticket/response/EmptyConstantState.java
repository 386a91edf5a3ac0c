package de.rendavia.mticket.response;

import android.graphics.drawable.Drawable;

/**
 * Constant state that always yields the shared empty drawable.
 */
final class EmptyConstantState extends Drawable.ConstantState 
{
    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable.ConstantState#getChangingConfigurations()
     */
    @Override
    public int getChangingConfigurations() 
    {
        // No configuration change affects the empty drawable.
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable.ConstantState#newDrawable()
     */
    @Override
    public Drawable newDrawable() 
    {
        // Returns the shared instance rather than a new drawable.
        return EmptyDrawables.EMPTY;
    }
}
