package de.rendavia.mticket.response;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Draws the first drawable and fades the second in on top of it over a set duration. It is the
 * callback of both children, so their invalidation and scheduling requests reach the host under
 * this drawable's identity.
 */
public final class CrossfadeDrawable extends Drawable implements Drawable.Callback 
{
    private static final int ANIMATION_STATE_NONE = 0;
    
    private static final int ANIMATION_STATE_STARTING = 1;
    
    private static final int ANIMATION_STATE_RUNNING = 2;
    
    /**
     * Moves from NONE to STARTING in startTransition, from STARTING to RUNNING on the next draw,
     * and from RUNNING back to NONE once the elapsed time reaches the duration.
     */
    private int state = ANIMATION_STATE_NONE;    

    /**
     * Configuration flags shared through the constant state.
     */
    private CrossfadeState layerState;
    private Drawable first;
    private Drawable second;
    private boolean mutated;

    private long startTime;
    /** Duration of crossfade in milliseconds */
    private int duration;

    /** Overall alpha of this drawable. */
    private int alpha = 0xFF;

    /** Whether the first drawable is faded out while the second fades in. */
    private boolean crossFade = true;
    
    private int startAlpha;
    private int endAlpha;
    /** Alpha of the second drawable at the current point of the crossfade. */
    private int currentAlpha = 0;

    /**
     * Constructor initialises image properties.
     * @param first Image to be shown/displayed first before cross fading to the second image.
     * @param second Image to be shown/displayed second, after cross fading from the first image.
     */
    public CrossfadeDrawable(Drawable first, Drawable second) 
    {
        // Passing null leaves both config flag fields of the new state at zero before the children
        // add theirs.
        this((CrossfadeState) null);

        // A null child is replaced by the shared empty drawable, so drawing, sizing and opacity
        // never need a null check.
        if (first == null) 
        {
            first = EmptyDrawables.EMPTY;
        }
        this.first = first;
        // The child's invalidations now come through this drawable's callback methods.
        first.setCallback(this);
        // Accumulated so that getChangingConfigurations also reports what the children react to.
        this.layerState.childConfigFlags |= first.getChangingConfigurations();

        if (second == null) 
        {
            second = EmptyDrawables.EMPTY;
        }
        this.second = second;
        second.setCallback(this);
        this.layerState.childConfigFlags |= second.getChangingConfigurations();
    }

    /**
     * Constructor to initialise params from the current Constant State of a LayerDrawable.
     * @param layerState Previous Constant State of CrossFadeDrawable
     */
    CrossfadeDrawable(final CrossfadeState layerState) 
    {
        // Only the flags are copied; first, second and the alpha values are not set here.
        this.layerState = new CrossfadeState(layerState);
    }

    /**
     * Returns second image, relating to the drawable shown after cross fading.
     * @return Second Image instance, shown after cross fading.
     */
    public Drawable getSecondDrawable() 
    {
        return this.second;
    } 

    /**
     * Begin the second layer on top of the first layer.
     * @param durationMillis The length of the crossfade, in milliseconds
     */
    public void startTransition(final int durationMillis) 
    {
        // The fade always starts from a fully transparent second layer and ends at the overall
        // alpha set at this moment. A later setAlpha does not change endAlpha.
        this.startAlpha = 0;
        this.endAlpha = this.alpha;
        this.currentAlpha = 0;
        this.duration = durationMillis;
        // The start time is taken on the next draw rather than here, so the wait before the first
        // frame does not shorten the fade.
        this.state = ANIMATION_STATE_STARTING;    
        invalidateSelf();
    }

    /**
     * Whether both child drawables provide a constant state; the result is cached.
     */
    public boolean hasConstantState() 
    {
        // Checked once and then cached.
        if (!this.constantStateChecked) 
        {
            this.constantStatePresent = this.first.getConstantState() != null && this.second.getConstantState() != null;
            this.constantStateChecked = true;
        }
        
        return this.constantStatePresent;
    }
    
    private boolean constantStateChecked;
    
    private boolean constantStatePresent;
    
    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(final Canvas canvas) 
    {    
        boolean done = true;
        switch (this.state) 
        {
            case ANIMATION_STATE_STARTING:
                // This frame still has currentAlpha 0, so only the first layer shows, and the
                // not-done path asks for the next frame.
                this.startTime = SystemClock.uptimeMillis();
                done = false;
                this.state = ANIMATION_STATE_RUNNING;
                break;

            case ANIMATION_STATE_RUNNING:
                if (this.startTime >= 0) 
                {
                    // The elapsed fraction of the duration. For example, 100 ms into a 400 ms fade
                    // gives 0.25. Past the end it is clamped to 1 below.
                    final float normalized = (float) (SystemClock.uptimeMillis() - this.startTime) / this.duration;
                    done = normalized >= 1.0f;
                    if (done) 
                    {
                        this.state = ANIMATION_STATE_NONE;
                    }

                    // Calculate current alpha.
                    final float min = Math.min(normalized, 1.0f);
                    // The cast truncates. 0.25 * 255 = 63.75 becomes alpha 63.
                    this.currentAlpha = (int) (this.startAlpha + (min * (this.endAlpha - this.startAlpha)));
                }
                break;
        }

        final int alpha = this.currentAlpha;
        final boolean crossFade = this.crossFade;

        final Drawable d1 = this.first;
        final Drawable d2 = this.second;

        // When idle, the first layer is drawn only if it is not faded out or the second is still
        // invisible. The second layer is drawn only if its alpha equals the overall alpha. Before
        // any transition, with alpha 0 against 255, only the first layer shows.
        if (done) 
        {    
            // no transition running
            if (!crossFade || alpha == 0) 
            {
                d1.draw(canvas);
            }
            if (alpha == this.alpha) 
            {
                d2.setAlpha(this.alpha);
                d2.draw(canvas);
            }
        } 
        else 
        {
            if (crossFade) 
            {
                // The first layer fades out as the second fades in, and their alphas add up to the
                // overall alpha.
                d1.setAlpha(this.alpha - alpha);
            }
            d1.draw(canvas);
            if (crossFade) 
            {
                // Restored so that the child keeps the full alpha outside this frame.
                d1.setAlpha(this.alpha);
            }
            if (alpha > 0) 
            {
                d2.setAlpha(alpha);
                d2.draw(canvas);
                d2.setAlpha(this.alpha);
            }

            // Requests another frame until the elapsed time reaches the duration.
            invalidateSelf();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getChangingConfigurations()
     */
    @Override
    public int getChangingConfigurations() 
    {
        final int ccp = super.getChangingConfigurations();
        return ccp | this.layerState.configFlags | this.layerState.childConfigFlags;
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getConstantState()
     */
    @Override
    public ConstantState getConstantState() 
    {
        // Return the constant state only if all layers have it.
        final CrossfadeState state;
        if (hasConstantState())
        {
            // The combined flags are stored in the shared state before it is handed out.
            this.layerState.configFlags = getChangingConfigurations();
            state = this.layerState;
        }
        else
        {
            state = null;
        }
        return state;
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getIntrinsicHeight()
     */
    @Override
    public int getIntrinsicHeight() 
    {
        // The larger of the two, so both children fit.
        return Math.max(this.first.getIntrinsicHeight(), this.second.getIntrinsicHeight());
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getIntrinsicWidth()
     */
    @Override
    public int getIntrinsicWidth() 
    {
        return Math.max(this.first.getIntrinsicWidth(), this.second.getIntrinsicWidth());
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable#getOpacity()
     */
    @Override
    public int getOpacity() 
    {
        if (!this.opacityResolved) 
        {
            // Resolved once from both children and cached.
            this.opacity = Drawable.resolveOpacity(this.first.getOpacity(), this.second.getOpacity());
            this.opacityResolved = true;
        }
        return this.opacity;
    }

    private int opacity;

    private boolean opacityResolved;

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable.Callback#invalidateDrawable(android.graphics.drawable.Drawable)
     */
    @Override
    public void invalidateDrawable(final Drawable who) 
    {
        // Forwarded only while CallbackGate is enabled. This drawable is passed on, not the child,
        // so the host invalidates the whole crossfade.
        if (CallbackGate.isEnabled()) 
        {
            final Callback callback = getCallback();
            if (callback != null) 
            {
                callback.invalidateDrawable(this);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable#mutate()
     */
    @Override
    public Drawable mutate() 
    {
        // The children are mutated only once. If a child has no constant state, an
        // IllegalStateException is thrown instead.
        if (!this.mutated && super.mutate() == this) 
        {
            if (hasConstantState()) 
            {
                this.first.mutate();
                this.second.mutate();
                this.mutated = true;
            } 
            else 
            {
                throw new IllegalStateException(
                           "One or more children of this LayerDrawable does not have constant state; this drawable cannot be mutated.");
            }
        }
        return this;
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable#onBoundsChange(android.graphics.Rect)
     */
    @Override
    protected void onBoundsChange(final Rect bounds) 
    {
        // Both children are laid out over the same bounds.
        this.first.setBounds(bounds);
        this.second.setBounds(bounds);
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable.Callback#scheduleDrawable(android.graphics.drawable.Drawable, java.lang.Runnable, long)
     */
    @Override
    public void scheduleDrawable(final Drawable who, final Runnable what, final long when) 
    {
        if (CallbackGate.isEnabled()) 
        {
            final Callback callback = getCallback();
            if (callback != null) 
            {
                callback.scheduleDrawable(this, what, when);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable#setAlpha(int)
     */
    @Override
    public void setAlpha(final int alpha) 
    {
        // If the second layer sits at the full alpha, it follows the new value. This keeps the
        // idle check in draw matching, so the finished second layer stays visible.
        if (this.currentAlpha == this.alpha) 
        {
            this.currentAlpha = alpha;
        }
        this.alpha = alpha;
        invalidateSelf();
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
     */
    @Override
    public void setColorFilter(final ColorFilter cf) 
    {
        this.first.setColorFilter(cf);
        this.second.setColorFilter(cf);
    }

    /*
     * (non-Javadoc)
     * @see android.graphics.drawable.Drawable.Callback#unscheduleDrawable(android.graphics.drawable.Drawable, java.lang.Runnable)
     */
    @Override
    public void unscheduleDrawable(final Drawable who, final Runnable what) 
    {
        if (CallbackGate.isEnabled()) 
        {
            final Callback callback = getCallback();
            if (callback != null) 
            {
                callback.unscheduleDrawable(this, what);
            }
        }
    }
}
