package de.talnolor.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;

import de.talnolor.android.R.styleable;
import de.talnolor.android.qixxit.R;

/**
 * A custom CheckBox which extends the normal {@link CheckBox} widget to allow more states.
 * 
 * @see CheckBox
 */
public class HafCheckBox extends CheckBox
{
    // The state error drawable state.
    private static final int[] errorState = {R.attr.talnolor_state_error};
    // The state correct drawable state.
    private static final int[] correctState = {R.attr.talnolor_state_correct};

    // Whether the error state is shown.
    private boolean error = false;
    // Whether the correct state is shown.
    private boolean correct = false;

    public HafCheckBox(Context context)
    {
        this(context, null);
    }

    public HafCheckBox(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.hafCheckBoxStyle);
    }

    public HafCheckBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        if (!isInEditMode())
        {
            applyAttributes(context, attrs, defStyle);
        }
        
    }

    /**
     * Attribute indices are 0 for error, 1 for correct and 2 for typeface. XML may set both flags;
     * onCreateDrawableState then favours error.
     */
    private void applyAttributes(Context context, AttributeSet attrs, int defStyle)
    {
        // Retrieve our custom attributes
        TypedArray ta = context.obtainStyledAttributes(attrs,
                        styleable.HafCheckBox, defStyle, 0);
        
        String tf = ta.getString(2);
        this.error = ta.getBoolean(0, false);
        this.correct = ta.getBoolean(1, false);
        ta.recycle();
        refreshDrawableState();

        if (tf != null)
        {
            setTypeface(HafTextView.getTypeface(context, tf));
        }
    }

    /**
     * One extra slot is reserved only when a state is shown. Error wins over correct, so at most
     * one of them is merged.
     */
    @Override
    protected int[] onCreateDrawableState(int extraSpace)
    {
        int[] drawableState = null;
        if (error || correct)
        {
            // The extra slot is needed because mergeDrawableStates writes into free space in the
            // array.
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            // Set the state error if neccessary
            mergeDrawableStates(drawableState, error ? errorState
                            : correctState);
        }
        else
        {
            drawableState = super.onCreateDrawableState(extraSpace);
        }

        return drawableState;
    }

    /**
     * Set the error state
     * 
     * @param error
     *            The error state
     */
    public void setError(boolean error)
    {
        // Setting error clears correct, but clearing error leaves correct unchanged.
        this.error = error;
        if (this.error)
        {
            this.correct = false;
        }
        // This makes the view rebuild its drawable state through onCreateDrawableState.
        refreshDrawableState();
    }

    /**
     * Set the correct state
     * 
     * @param correct
     *            The correct state
     */
    public void setCorrect(boolean correct)
    {
        // Setting correct clears error, but clearing correct leaves error unchanged.
        this.correct = correct;
        if (this.correct)
        {
            this.error = false;
        }
        refreshDrawableState();
    }
}
