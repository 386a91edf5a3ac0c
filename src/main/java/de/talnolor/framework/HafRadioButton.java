/*
 * Makes a radio button that takes its typeface from a font name in its styled attributes. By
 * default it uses the hafRadioButtonStyle theme attribute. The font lookup is skipped inside the
 * layout editor.
 */
package de.talnolor.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;

import de.talnolor.android.qixxit.R;

public class HafRadioButton extends RadioButton {

    public HafRadioButton(Context context) {
        this(context, null);
    }

    public HafRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hafRadioButtonStyle);
    }

    public HafRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            applyTypeface(context, attrs, defStyle);
        }
    }

    private void applyTypeface(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, de.talnolor.android.R.styleable.HafRadioButton, defStyle, 0);
        // The attributes are recycled right after the font name is read. The typeface changes only
        // when a name is set.
        String fontName = a.getString(0);
        a.recycle();

        if (fontName != null) {
            setTypeface(HafTextView.getTypeface(context, fontName));
        }
    }

}
