package de.talnolor.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

import java.util.HashMap;

/**
 * A standard TextView with specific pre-applied styles and functionality.
 * @see TextView
 */
public class HafTextView extends TextView {
    /**
     * Asset paths, picked by the numeric names "0" to "9" in createTypeface.
     */
    private static String regularFontPath = "fonts/AvenirNextLTPro-Regular.otf";
    private static String mediumFontPath = "fonts/AvenirNextLTPro-Medium.otf";
    private static String demiFontPath = "fonts/AvenirNextLTPro-Demi.otf";
    private static String boldFontPath = "fonts/AvenirNextLTPro-Bold.otf";
    private static String condensedFontPath = "fonts/AvenirNextLTPro-Cn.otf";
    private static String demiCondensedFontPath = "fonts/AvenirNextLTPro-DemiCn.otf";

    private static String roundedRegularFontPath = "fonts/AvenirNextRoundedPro-Reg.otf";
    private static String roundedMediumFontPath = "fonts/AvenirNextRoundedPro-Med.otf";
    private static String roundedDemiFontPath = "fonts/AvenirNextRoundedPro-Demi.otf";
    private static String roundedBoldFontPath = "fonts/AvenirNextRoundedPro-Bold.otf";

    /**
     * Shared by every HafTextView and HafToggleButton and keyed by the name string, so each font
     * asset is loaded once per process.
     */
    public static HashMap<String, Typeface> typefaceCache =
            new HashMap<String, Typeface>();

    /**
     * Custom drawable states, so state-list drawables and colours can react to error and correct.
     */
    private final static int[] errorStateSet = { R.attr.talnolor_state_error };
    private final static int[] correctStateSet = { R.attr.talnolor_state_correct };
    private boolean error = false;
    private boolean correct = false;

    /**
     * Simply calls self with context, null for attrs and default value for defStyle.
     * @param context The context.
     */
    public HafTextView(Context context) {
        this(context, null);
    }

    /**
     * Simply calls self with context, attrs and default value for defStyle.
     * @param context The context.
     * @param attrs Attributes set by xml attributes.
     */
    public HafTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hafTextViewStyle);
    }

    /**
     * Basic constructor.
     *      @param context  The context to be used by this view.
     *      @param attrs    The attributes which are configured with this view.
     *      @param defStyle The default style to apply to this view.
     */
    public HafTextView(final Context context, final AttributeSet attrs,
                       final int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor styled attributes and asset fonts are skipped, so previews show the
        // default typeface and no error or correct state.
        if (!isInEditMode()) {
            applyAttributes(context, attrs, defStyle);
        }
    }

    /**
     * Applies defined attributes (font, error and correct state) from the
     * configured attribute set to the view.
     * @param context The context of the view.
     * @param attrs The configured attribute set.
     * @param defStyle The default style to apply to this view.
     *
     * @see #getTypeface(android.content.Context, java.lang.String)
     */
    private void applyAttributes(Context context, AttributeSet attrs,
            int defStyle) {

        TypedArray a = context.obtainStyledAttributes(attrs,
                de.talnolor.android.R.styleable.HafTextView, defStyle, 0);
        // Indices follow the order of the HafTextView styleable: 0 error, 1 correct, 2 typeface
        // enum; -1 means no typeface set.
        int typefaceID = a.getInt(2, -1);

        error = a.getBoolean(0, false);
        correct = a.getBoolean(1, false);
        refreshDrawableState();

        // All values are read before recycling; the TypedArray must not be touched afterwards.
        a.recycle();

        if (typefaceID != -1) {
            // The enum value becomes a string key, so e.g. 3 and HafToggleButton's "3" share one
            // cached bold typeface.
            setTypeface(getTypeface(context, String.valueOf(typefaceID)));
        }
    }

    /**
     * Gets the typeface with the given name. If there is no, it'll be created.
     * @param context The context of the view.
     * @param name Name of the typeface to use.
     * @return The typeface with name (or a new one).
     */
    public static Typeface getTypeface(final Context context,
            final String name) {

        //retrieve typeface from cache
        Typeface typeface = typefaceCache.get(name);

        //if there is no, create a new one
        if (typeface == null) {
            typeface = createTypeface(context, name);
            // An unknown name stores null, and the next get misses again, so it is retried on
            // every call. setTypeface(null) falls back to the default typeface.
            typefaceCache.put(name, typeface);

        }

        return typeface;
    }

    /**
     * Creates a new typeface.
     * @param context The context of the view.
     * @param name Name of the typeface to use.
     * @return New typeface object.
     */
    private static Typeface createTypeface(final Context context,
            final String name) {
        AssetManager assets = context.getAssets();
        Typeface typeface = null;

        // The name must be non-null, otherwise this throws NullPointerException.
        if (name.equalsIgnoreCase(String.valueOf(0))) {
            typeface = Typeface.createFromAsset(assets, regularFontPath);
        } else if (name.equalsIgnoreCase(String.valueOf(1))) {
            typeface = Typeface.createFromAsset(assets, mediumFontPath);
        } else if (name.equalsIgnoreCase(String.valueOf(2))) {
            typeface = Typeface.createFromAsset(assets, demiFontPath);
        } else if (name.equalsIgnoreCase(String.valueOf(3))) {
            typeface = Typeface.createFromAsset(assets, boldFontPath);
        } else if (name.equalsIgnoreCase(String.valueOf(4))) {
            typeface = Typeface.createFromAsset(assets, condensedFontPath);
        } else if (name.equalsIgnoreCase(String.valueOf(5))) {
            typeface = Typeface.createFromAsset(assets, demiCondensedFontPath);
        } else if (name.equalsIgnoreCase(String.valueOf(6))) {
            typeface = Typeface.createFromAsset(assets, roundedRegularFontPath);
        } else if (name.equalsIgnoreCase(String.valueOf(7))) {
            typeface = Typeface.createFromAsset(assets, roundedMediumFontPath);
        } else if (name.equalsIgnoreCase(String.valueOf(8))) {
            typeface = Typeface.createFromAsset(assets, roundedDemiFontPath);
        } else if (name.equalsIgnoreCase(String.valueOf(9))) {
            typeface = Typeface.createFromAsset(assets, roundedBoldFontPath);
        }

        return typeface;
    }

    /**
     * Generate the new {@link android.graphics.drawable.Drawable} state
     * for this view. This is called by the view
     * system when the cached Drawable state is determined to be invalid.  To
     * retrieve the current state, you should use {@link #getDrawableState}.
     *
     * @param extraSpace if non-zero, this is the number of extra entries you
     * would like in the returned array in which you can place your own
     * states.
     */
    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        final int[] drawableState;

        // If view in error or correct state need to add that state at end
        // of states array.
        if (error || correct) {
            // Reserves one extra slot for the single custom state. Only one is ever merged, and
            // error wins if both flags are set.
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState,
                    error ? errorStateSet : correctStateSet);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }

        return drawableState;
    }

    /**
     * Sets the error state.
     * @param pError True when the view should be set to error state.
     */
    public void setError(final boolean pError) {
        // Error and correct are mutually exclusive: setting one clears the other, while clearing
        // one leaves the other unchanged.
        this.error = pError;

        if (this.error) {
            this.correct = false;
        }

        // Triggers onCreateDrawableState to apply the new state.
        refreshDrawableState();
    }

    /**
     * Sets the correct state.
     * @param pCorrect True when the view should be set to correct state.
     */
    public void setCorrect(final boolean pCorrect) {
        this.correct = pCorrect;

        if (this.correct) {
            this.error = false;
        }

        // Triggers onCreateDrawableState to apply the new state.
        refreshDrawableState();
    }
}
