package de.rendavia.mticket.response;

import android.graphics.drawable.Drawable;

/**
 * Constant state of CrossfadeDrawable. 
 */
final class CrossfadeState extends Drawable.ConstantState 
{
    /**
     * The crossfade's own flags, set in getConstantState before the state is handed out.
     */
    int configFlags;
    
    /**
     * The union of both children's changing configurations.
     */
    int childConfigFlags;

    /**
     * Copies the configuration flags of another state.
     * @param orig state to copy from, may be null
     */
    CrossfadeState(final CrossfadeState orig) 
    {
        // A null source leaves both flag fields at zero.
        if (orig != null) 
        {
            this.configFlags = orig.configFlags;
            this.childConfigFlags = orig.childConfigFlags;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable.ConstantState#newDrawable()
     */
    @Override
    public Drawable newDrawable() 
    {
        // The new drawable gets only the flags copied from this state.
        return new CrossfadeDrawable(this);
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable.ConstantState#getChangingConfigurations()
     */
    @Override
    public int getChangingConfigurations() 
    {
        return this.configFlags | this.childConfigFlags;
    }
}
