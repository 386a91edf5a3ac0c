package de.talnolor.framework;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.rendavia.mticket.response.BackHandler;
import de.rendavia.mticket.response.ClickListener;
import de.rendavia.mticket.response.DigitFilter;
import de.rendavia.mticket.response.PickerEditorActionListener;
import de.rendavia.mticket.response.PickerFocusChangeListener;
import de.rendavia.mticket.response.IncrementFilter;
import de.rendavia.mticket.response.IntFormatter;
import de.rendavia.mticket.response.LongClickListener;
import de.rendavia.mticket.response.RepeatRunnable;
import de.rendavia.mticket.response.TwoDigitFormatter;
import de.talnolor.android.qixxit.R;

/**
 * Number picker with increment and decrement buttons and a text input.
 */
public class HafNumberPicker extends LinearLayout {

    /**
     * Not applied by default: formatter stays null until setFormatter is called, so values are
     * shown with String.valueOf.
     */
    public static final IntFormatter DEFAULT_FORMATTER = new TwoDigitFormatter();

    /**
     * Digits accepted as input
     */
    private static final char[] DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

    /**
     * Repeats the value update while a button is held down
     */
    private final Runnable repeater = new RepeatRunnable(this);

    /**
     * Handler for repeating value updates while a button is held down
     */
    private final Handler updateHandler;

    /**
     * Button for the "minus" action
     */
    private HafNumberPickerButton decrementButton;
    /**
     * Button for the "plus" action
     */
    private HafNumberPickerButton incrementButton;
    /**
     * Text input
     */
    private final HafEditText inputField;
    /**
     * Receives (picker, previous value, new value) on each accepted change. When null, changes go
     * unreported.
     */
    private BackHandler onChangeListener;
    private IntFormatter formatter;
    private final InputFilter inputFilter;
    /*
     * The current content of the text field
     */
    private int currentValue;
    /**
     * Fields for processing hold-down events
     */
    private boolean incrementing;
    private boolean decrementing;

    /**
     * Beginning of the input range
     */
    private int minValue;

    /**
     * End of the input range
     */
    private int maxValue;
    /**
     * Updated only by setValueWithWrap and applyInput, not by setRange or setCurrent.
     */
    private int previousValue;
    /**
     * When non-null, this is indexed by currentValue - minValue, so it needs at least maxValue -
     * minValue + 1 entries.
     */
    private String[] displayedValues = null;

    private final HafTextView subtextView;
    /**
     * Same indexing rule as displayedValues. setRange leaves this array in place.
     */
    private String[] subtexts = null;

    /**
     * True: an out-of-range value jumps to the opposite end. False: it is clamped, and the button
     * at that end is disabled.
     */
    private boolean wrapAround = true;

    /**
     * Read by the listener classes through getSpeed.
     */
    private long speed = 300;

    // Accessors for the listener classes
    public static int getCurrentValue(HafNumberPicker picker) {
        return picker.currentValue;
    }

    public static int parseInput(HafNumberPicker picker, String str) {
        // Unlike the plain getters, the result depends on the current range and displayedValues.
        return picker.parseValue(str);
    }

    public static long getSpeed(HafNumberPicker picker) {
        return picker.speed;
    }

    public static Handler getUpdateHandler(HafNumberPicker picker) {
        return picker.updateHandler;
    }

    public static InputFilter getInputFilter(HafNumberPicker picker) {
        return picker.inputFilter;
    }

    public static HafEditText getInputField(HafNumberPicker picker) {
        return picker.inputField;
    }

    public static Runnable getRepeater(HafNumberPicker picker) {
        return picker.repeater;
    }

    public static void applyInputFrom(HafNumberPicker picker, View v) {
        picker.applyInputView(v);
    }

    public static boolean isIncrementing(HafNumberPicker picker) {
        return picker.incrementing;
    }

    public static boolean setIncrementing(HafNumberPicker picker, boolean incrementing) {
        picker.incrementing = incrementing;
        // Returns its argument so the call can be used inside an expression.
        return incrementing;
    }

    public static char[] getDigits() {
        // Returns the shared array itself, not a copy.
        return DIGITS;
    }

    public static String[] getDisplayedValues(HafNumberPicker picker) {
        return picker.displayedValues;
    }

    public static int getMaxValue(HafNumberPicker picker) {
        return picker.maxValue;
    }

    public static boolean isDecrementing(HafNumberPicker picker) {
        return picker.decrementing;
    }

    public static boolean setDecrementing(HafNumberPicker picker, boolean decrementing) {
        picker.decrementing = decrementing;
        return decrementing;
    }

    /**
     * @param context The application's environment.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public HafNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view lets the findViewById calls below find the increment, decrement,
        // picker_input and picker_subtext views in the layout.
        layoutInflater.inflate(R.layout.haf_number_picker, this, true);
        // Bound to the Looper of the constructing thread, so posted repeats run on that thread.
        updateHandler = new Handler();
        OnClickListener onClickListener = new de.rendavia.mticket.response.ClickListener(this);
        OnFocusChangeListener onFocusChangeListener = new de.rendavia.mticket.response.PickerFocusChangeListener(this);
        TextView.OnEditorActionListener onEditorActionListener = new de.rendavia.mticket.response.PickerEditorActionListener(this);
        OnLongClickListener onLongClickListener = new de.rendavia.mticket.response.LongClickListener(this);
        // The DigitFilter goes on the input field. The IncrementFilter is stored in the field and
        // only handed out through getInputFilter.
        InputFilter inputFilter = new DigitFilter(this);
        this.inputFilter = new IncrementFilter(this);

        incrementButton = (HafNumberPickerButton) findViewById(R.id.increment);

        incrementButton.setOnClickListener(onClickListener);
        incrementButton.setOnLongClickListener(onLongClickListener);
        // Must be set before the first touch or key release, because the button calls back into
        // the picker on release.
        incrementButton.setNumberPicker(this);

        decrementButton = (HafNumberPickerButton) findViewById(R.id.decrement);
        decrementButton.setOnClickListener(onClickListener);
        decrementButton.setOnLongClickListener(onLongClickListener);
        decrementButton.setNumberPicker(this);

        inputField = (HafEditText) findViewById(R.id.picker_input);
        inputField.setOnFocusChangeListener(onFocusChangeListener);
        inputField.setFilters(new InputFilter[] { inputFilter });
        // Brings up a numeric keyboard. The filter above still decides which characters are kept.
        inputField.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        inputField.setOnEditorActionListener(onEditorActionListener);

        subtextView = (HafTextView) findViewById(R.id.picker_subtext);

        // The buttons and input field exist only after inflation, so a disabled state from the
        // attributes is pushed down to them here.
        if (!isEnabled()) {
            setEnabled(false);
        }

    }

    public HafNumberPicker(Context context) {
        this(context, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        incrementButton.setEnabled(enabled);
        decrementButton.setEnabled(enabled);
        inputField.setEnabled(enabled);
    }

    public void setOnChangeListener(BackHandler onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    /**
     * Null falls back to String.valueOf. The change shows on the next updateView.
     */
    public void setFormatter(IntFormatter formatter) {
        this.formatter = formatter;
    }

    public void setRange(int minValue, int maxValue) {
        setRange(minValue, maxValue, null);
    }

    /**
     * Resets the value to minValue and redraws without notifying the listener. The bounds are not
     * checked against each other.
     */
    public void setRange(int minValue, int maxValue, String[] displayedValues) {
        this.displayedValues = displayedValues;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currentValue = minValue;
        updateView();
    }

    /**
     * Keeps any displayedValues set earlier. subtexts needs one entry per value in the range.
     */
    public void setRangeWithSubtext(int minValue, int maxValue, String[] subtexts) {
        this.subtexts = subtexts;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.currentValue = minValue;

        updateView();
    }

    /**
     * Redraws without notifying the listener and without updating previousValue.
     */
    public void setCurrent(int current) {
        if ((current < this.minValue) || (current > this.maxValue)) {
            throw new IllegalArgumentException("current should be >= start and <= end");
        }
        this.currentValue = current;
        updateView();
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    private String formatValue(int value) {
        return (formatter != null) ? formatter.format(value) : String.valueOf(value);
    }

    /**
     * Example for range 1..12: 13 becomes 1 with wrap or 12 without, and 0 becomes 12 or 1. The
     * listener is notified even when the result equals the current value.
     */
    public void setValueWithWrap(int value) {
        int next = (value > this.maxValue) ? (this.wrapAround ? this.minValue : this.maxValue) : (value < this.minValue) ? (this.wrapAround ? this.maxValue : this.minValue) : value;
        // previousValue must be saved before currentValue is overwritten, so the listener receives
        // both values.
        this.previousValue = this.currentValue;
        this.currentValue = next;
        notifyChange();
        updateView();
    }

    private void notifyChange() {
        if (this.onChangeListener != null) {
            this.onChangeListener.onPickerValueChanged(this, this.previousValue, this.currentValue);
        }
    }

    private void updateView() {

        /*
         * If we don't have displayed values then use the current number else find the correct value in the displayed values for the current number.
         */
        if (this.displayedValues == null) {
            this.inputField.setText(formatValue(this.currentValue));
        } else {
            // Example: with minValue 5 and currentValue 7, entry 2 is shown.
            this.inputField.setText(this.displayedValues[this.currentValue - this.minValue]);
        }
        // Puts the cursor at the end so that typing appends.
        this.inputField.setSelection(this.inputField.getText().length());

        // The subtext view is made visible here and is never hidden by this method.
        if (this.subtexts != null) {
            this.subtextView.setVisibility(VISIBLE);
            this.subtextView.setText(this.subtexts[this.currentValue - this.minValue]);
        }

        // With wrapAround on, the buttons' enabled state is left untouched.
        if (!this.wrapAround) {
            if (this.currentValue == this.minValue) {
                findViewById(R.id.decrement).setEnabled(false);
            } else {
                findViewById(R.id.decrement).setEnabled(true);
            }
            if (this.currentValue == this.maxValue) {
                findViewById(R.id.increment).setEnabled(false);
            } else {
                findViewById(R.id.increment).setEnabled(true);
            }
        }
    }

    /**
     * Parses typed text and redraws. The listener fires only for an in-range value that differs
     * from the current one.
     */
    private void applyInput(CharSequence chars) {
        int current = parseValue(chars.toString());
        // Only accept a changed value inside the range; otherwise the previous value is shown again.
        if ((current >= this.minValue) && (current <= this.maxValue) && this.currentValue != current) {

            this.previousValue = this.currentValue;
            this.currentValue = current;
            notifyChange();
        }
        updateView();
    }


    private void applyInputView(View v) {
        // v must be a TextView.
        String s = String.valueOf(((TextView) v).getText());
        if ("".equals(s)) {
            // Restore to the old value as we don't allow empty values
            updateView();
        } else {
            // Check the new value and ensure it's in range
            applyInput(s);
        }
    }


    public void stopIncrementing() {
        // Clears the flag that isIncrementing reports. Called by the increment button on release.
        this.incrementing = false;
    }

    public void stopDecrementing() {
        this.decrementing = false;
    }

    /**
     * Parses the passed String. If displayed values are set, the first one starting with the String (ignoring case) gives the value.
     * Otherwise the String is parsed as an int.
     *
     * @param str String representing a value.
     * @return the parsed value, or the start of the range if the String could not be parsed.
     */
    private int parseValue(String str) {
        int current = this.minValue;
        if (this.displayedValues == null) {
            try {
                current = Integer.parseInt(str);
            } catch (NumberFormatException ignored) {
            }
        } else {
            // Example: displayedValues {"Jan","Feb","Mar"} with minValue 1 gives 2 for "f" and 3
            // for "ma". An empty string matches the first entry. Text matching no entry is parsed
            // as a raw value, not as an index.
            for (int i = 0; i < this.displayedValues.length; i++) {
                str = str.toLowerCase();
                if (this.displayedValues[i].toLowerCase().startsWith(str)) {
                    return this.minValue + i;
                }
            }
            try {
                current = Integer.parseInt(str);
            } catch (NumberFormatException ignored) {
            }
        }
        return current;
    }

    /**
     * Returns the currently selected value.
     *
     * @return The currently selected value.
     */
    public int getCurrent() {
        return this.currentValue;
    }

    /**
     * Sets whether the picker wraps around when reaching the edge values (defaults to true).
     *
     * @param wrapAround Value indicating whether picker should wrap around when reaching the end values.
     */
    public void setWrapAround(boolean wrapAround) {
        this.wrapAround = wrapAround;
    }

}
