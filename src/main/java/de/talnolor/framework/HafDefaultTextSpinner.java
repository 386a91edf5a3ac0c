package de.talnolor.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import de.rendavia.mticket.response.SpinnerViewHandler;
import de.talnolor.android.R.styleable;
import de.talnolor.android.qixxit.R;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Ist ein Spinner-Widget, das Texte anzeigt und
 * verschiedene Zustände besitzt
 *
 */
public class HafDefaultTextSpinner extends Spinner {

	private static final int[] errorStates;
	private static final int[] correctStates;

	static {
		errorStates = new int[] { R.attr.talnolor_state_error };
		correctStates = new int[] { R.attr.talnolor_state_correct };
	}

	private boolean error = false;
	private boolean correct = false;

	/**
	 * Creates a default text spinner with a custom style from a style resource.
	 *
	 * @param context  The current context.
	 * @param attrs    Attributes inflated from resources.
	 * @param defStyle The style to apply to this widget.
	 */
	public HafDefaultTextSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Styled attributes are read only at runtime, not in the layout editor preview.
		if (!isInEditMode()) {
			applyAttributes(context, attrs, defStyle);
		}
	}

	/**
	 * Creates a default text spinner with a default style.
	 *
	 * @param context The current context.
	 */
	public HafDefaultTextSpinner(Context context) {
		this(context, null);
	}

	/**
	 * Creates a default text spinner with a default style from a style attribute.
	 *
	 * @param context The current context.
	 * @param attrs   Attributes inflated from resources.
	 */
	public HafDefaultTextSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.hafSpinnerStyle);
	}

	private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
		// Index 0 is the error flag and index 1 the correct flag. Because setCorrect runs second
		// and clears error, correct wins when XML sets both.
		TypedArray a = context.obtainStyledAttributes(attrs, styleable.HafDefaultTextSpinner, defStyle, 0);

		setError(a.getBoolean(0, false));
		setCorrect(a.getBoolean(1, false));

		a.recycle();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState;

		if (!error && !correct) {
			drawableState = super.onCreateDrawableState(extraSpace);
		} else {
			// One extra slot holds the single merged state. Error takes precedence, although the
			// setters already keep the two flags exclusive.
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
	 * @param error If you set error state do not set correct state necessarily
	 */
	public void setError(boolean error) {
		// Setting error clears correct, but setting it false leaves correct as it was.
		this.error = error;
		if (this.error) {
			correct = false;
		}

		// transmit the state also down to the selected textView
		try {
			HafTextView spinnerTextView = null;

			// Prefers the selected view and falls back to the first child when nothing is selected
			// yet.
			if (getSelectedView() != null) {
				spinnerTextView = (HafTextView) getSelectedView();
			} else {
				if (getChildCount() > 0) {
					spinnerTextView = (HafTextView) getChildAt(0);
				}
			}

			// If the shown view is not a HafTextView, the cast throws and only the spinner itself
			// changes state.
			if (spinnerTextView != null) {
				spinnerTextView.setError(error);
			}
		} catch (Exception ex) {
			// Could not cast. Is it a normal TextView?
		}

		refreshDrawableState();
	}

	/**
	 * Set correct mode.
	 *
	 * @param correct If you set correct state do not set error state necessarily
	 */
	public void setCorrect(boolean correct) {
		// Setting correct clears error, but setting it false leaves error as it was.
		this.correct = correct;
		if (this.correct) {
			error = false;
		}

		// transmit the state also down to the selected textView
		try {
			HafTextView spinnerTextView = null;

			if (getSelectedView() != null) {
				spinnerTextView = (HafTextView) getSelectedView();
			} else {
				if (getChildCount() > 0) {
					spinnerTextView = (HafTextView) getChildAt(0);
				}
			}

			if (spinnerTextView != null) {
				spinnerTextView.setCorrect(correct);
			}
		} catch (Exception ex) {
			// Could not cast. Is it a normal TextView?
		}

		refreshDrawableState();
	}

	public static boolean isError(HafDefaultTextSpinner spinner) {
		return spinner.error;
	}

	public static boolean isCorrect(HafDefaultTextSpinner spinner) {
		return spinner.correct;
	}

	@Override
	public void setSelection(int position) {
		// A negative position clears the selection instead of being passed to the superclass.
		if (position < 0) {
			clearSelectionPosition();
		} else {
			super.setSelection(position);
		}
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(wrapAdapter(adapter));
		// This must run after super.setAdapter so that it overrides any position the adapter
		// change selected.
		clearSelectionPosition();
	}

	/**
	 * Clears the current selection position.
	 */
	private void clearSelectionPosition() {
		try {
			// Hidden AdapterView setters are called by reflection to set both the next and the
			// current position to -1. Any reflection failure is rethrown unchecked.
			Method nextSelectedPositionInt = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
			nextSelectedPositionInt.setAccessible(true);
			nextSelectedPositionInt.invoke(this, -1);

			Method selectedPositionInt = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
			selectedPositionInt.setAccessible(true);
			selectedPositionInt.invoke(this, -1);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Wraps the given adapter in a view handling {@link SpinnerAdapter}.
	 *
	 * @param wrap the initial {@link SpinnerAdapter} to be wrapped
	 * @return a view handling {@link SpinnerAdapter} proxy for the given {@code wrap} adapter
	 */
	protected SpinnerAdapter wrapAdapter(final SpinnerAdapter wrap) {
		// The proxy implements only SpinnerAdapter, so the superclass sees none of the wrapped
		// adapter's other interfaces. Calls go through SpinnerViewHandler, which gets this spinner
		// and the original adapter.
		final ClassLoader classLoader = wrap.getClass().getClassLoader();
		Class[] interfaces = {SpinnerAdapter.class};

		final SpinnerViewHandler spinnerViewHandler = new SpinnerViewHandler(this, wrap);
		final Object wrapped = Proxy.newProxyInstance(classLoader, interfaces, spinnerViewHandler);
		return (SpinnerAdapter) wrapped;
	}

}
