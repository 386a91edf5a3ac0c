package de.talnolor.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import de.talnolor.android.R.styleable;
import de.talnolor.android.qixxit.R;

/**
 * EditText with an error or correct drawable state and an optional font name taken from its
 * attributes.
 */
public class HafEditText extends EditText {

	private static final int[] errorStates;
	private static final int[] correctStates;

	static {
		errorStates = new int[] { R.attr.talnolor_state_error };
		correctStates = new int[] { R.attr.talnolor_state_correct };
	}

	private boolean error = false;
	private boolean correct = false;

	/**
	 * Creates a default edit text with a custom style from a style resource.
	 *
	 * @param context  The current context.
	 * @param attrs    The attributes of the XML tag that is inflating the edit
	 *                 text.
	 * @param defStyle The style to apply to this widget.
	 */
	public HafEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			applyAttributes(context, attrs, defStyle);
		}
	}

	/**
	 * Creates a default edit text with a default style.
	 *
	 * @param context The current context.
	 */
	public HafEditText(Context context) {
		this(context, null);
	}

	/**
	 * Creates a default edit text with a default style from a style attribute.
	 *
	 * @param context The current context.
	 * @param attrs   The attributes of the XML tag that is inflating the edit
	 *                text.
	 */
	public HafEditText(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.hafEditTextStyle);
	}

	private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
		TypedArray a = context.obtainStyledAttributes(attrs, styleable.HafEditText, defStyle, 0);

		// Index 2 is the font name, 0 the error flag and 1 the correct flag. All three are read
		// before recycle, since the TypedArray must not be used after that.
		final String fontName = a.getString(2);
		// These fields are assigned directly rather than through the setters, so XML can set both.
		// onCreateDrawableState then gives error precedence.
		error = a.getBoolean(0, false);
		correct = a.getBoolean(1, false);

		a.recycle();
		refreshDrawableState();

		// With no font attribute the inherited typeface stays.
		if (fontName != null) {
			setTypeface(HafTextView.getTypeface(context, fontName));
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState;

		if (!error && !correct) {
			drawableState = super.onCreateDrawableState(extraSpace);
		} else {
			// One extra slot holds the single merged state.
			drawableState = super.onCreateDrawableState(extraSpace + 1);
			if (error) {
				mergeDrawableStates(drawableState, errorStates);
			} else {
				mergeDrawableStates(drawableState, correctStates);
			}
		}
		return drawableState;
	}

	/**
	 * Set error mode.
	 * 
	 * @param error
	 *            If you set error state do not set correct state necseccarily
	 */
	public void setError(boolean error) {
		// Setting error clears correct, but setting it false leaves correct untouched.
		this.error = error;
		if (this.error) {
			correct = false;
		}
		refreshDrawableState();
	}

	/**
	 * Set correct mode.
	 * 
	 * @param correct
	 *            If you set correct state do not set error state necseccarily
	 */
	public void setCorrect(boolean correct) {
		this.correct = correct;
		if (this.correct) {
			error = false;
		}
		refreshDrawableState();
	}

}
