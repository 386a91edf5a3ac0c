package de.talnolor.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import de.talnolor.android.qixxit.R;

/**
 * A ToggleButton that applies the typeface configured in its attributes.
 */
public class HafToggleButton extends ToggleButton {

  /**
   * Simply calls self with context and default values for attrs and defStyle.
   *
   * @param context The context.
   */
  public HafToggleButton(final Context context) {
    this(context, null);
  }

  /**
   * Simply calls self with context and attrs and default value for defStyle.
   *
   * @param context The context.
   * @param attrs   Attributes set by xml attributes.
   */
  public HafToggleButton(final Context context, final AttributeSet attrs) {
    this(context, attrs, R.attr.hafToggleButtonStyle);
  }

  /**
   * Basic constructor.
   *
   * @param context  The context to be used by this view.
   * @param attrs    The attributes which are configured with this view.
   * @param defStyle The default style to apply to this view.
   */
  public HafToggleButton(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    // In the layout editor the custom font is not applied.
    if (!isInEditMode()) {
      applyAttributes(context, attrs, defStyle);
    }
  }

  /**
   * Reads the font name as a string at styleable index 0. Only "0" to "9" give a custom font;
   * other values give a null typeface and so the default one.
   */
  private void applyAttributes(final Context pContext, final AttributeSet pAttrs,
      final int pDefStyle) {
    final TypedArray a = pContext.obtainStyledAttributes(pAttrs,
        de.talnolor.android.R.styleable.HafToggleButton, pDefStyle, 0);

    final String fontName = a.getString(0);

    a.recycle();

    if (fontName != null) {
      setTypeface(HafTextView.getTypeface(pContext, fontName));
    }
  }
}
