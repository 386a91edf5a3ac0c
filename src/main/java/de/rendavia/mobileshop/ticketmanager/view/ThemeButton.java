/*
 * Tints a button with the themeColor value from its XML attributes, using gray when that attribute
 * is absent. Each constructor applies the color after the superclass has set up the background.
 * The color then multiplies over an existing background drawable, or becomes a flat background
 * when there is none. A button built in code without attributes keeps its default look.
 */
package de.rendavia.mobileshop.ticketmanager.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import de.talnolor.android.qixxit.R;

/**
 * {@link Button} with background color configurable via styles.
 */
public class ThemeButton extends Button {


    public ThemeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyThemeColor(attrs);
    }

    public ThemeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyThemeColor(attrs);
    }

    public ThemeButton(Context context) {
        super(context);
        applyThemeColor(null);
    }

    private void applyThemeColor(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ThemeButton);
            int color = array.getColor(R.styleable.ThemeButton_themeColor, Color.GRAY);

            // tint the background drawable if there is one, otherwise use the color as background
            Drawable bg = getBackground();
            if (bg != null) {
                // MULTIPLY keeps the drawable's shape and shading and shifts its color; white
                // areas take the theme color exactly.
                bg.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            } else {
                setBackgroundColor(color);
            }

            // The typed array from obtainStyledAttributes must be recycled once its values are
            // read.
            array.recycle();
        }
    }
}
