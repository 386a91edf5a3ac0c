package de.talnolor.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import de.talnolor.android.R.styleable;
import de.talnolor.android.qixxit.R;

/**
 * A custom button which allows to set a custom font.
 * 
 * @see Button
 * @see HafTextView
 */
public class HafButton extends Button
{

    public HafButton(Context context)
    {
        this(context, null);
    }

    public HafButton(Context context, AttributeSet attrs)
    {
        // The default style attribute lets a theme style all HafButtons at once.
        this(context, attrs, R.attr.hafButtonStyle);
    }

    public HafButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The layout editor skips attribute and typeface loading.
        if (!isInEditMode())
        {
            applyTypeface(context, attrs, defStyle);
        }
    }

    private void applyTypeface(Context context, AttributeSet attrs, int defStyle)
    {
        // Retrieve our custom attributes
        TypedArray ta = context.obtainStyledAttributes(attrs,
                        styleable.HafButton, defStyle, 0);
        // If no custom typeface is set, null is returned as true type.
        String tf = ta.getString(0);
        // The typeface is read before recycling, because the TypedArray must not be used
        // afterwards.
        ta.recycle();
        // And set the given true type if necessary.
        if (tf != null)
        {
            // Without the attribute, the button keeps the typeface from its style.
            setTypeface(HafTextView.getTypeface(context, tf));
        }
    }
}
