package de.talnolor.framework;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;

import de.rendavia.mticket.response.BackHandler;
import de.rendavia.mticket.response.NoOpItemListener;
import de.rendavia.mticket.response.AmPmClickListener;
import de.rendavia.mticket.response.TimePickerSavedState;
import de.talnolor.android.qixxit.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * A new custom spinner-like number picker for selecting time (hour + minute).
 */
public class HafTimePicker extends FrameLayout implements BackHandler {
    /** Told when the user changes the time. */
    public interface OnTimeChangedListener {
        void onTimeChanged(HafTimePicker view, int hourOfDay, int minute);
    }

    /** No-op listener to handle nullability gracefully. */
    private final static OnTimeChangedListener NO_OP_LISTENER = new NoOpItemListener();

    /** Number picker of hours. */
    private final HafNumberPicker hourPicker;
    /** Number picker of minutes. */
    private final HafNumberPicker minutePicker;
    /** Button for changing between am and pm. */
    private final Button amPmButton;

    /** Listener for changes in time (hour/minute). */
    private OnTimeChangedListener timeChangedListener;

    /** Localized am and pm strings. */
    private final String amString;
    /**
     * Both strings come from the default locale's DateFormatSymbols: index 0 is AM and index 1 is
     * PM.
     */
    private final String pmString;

    /** True when time is am, else pm. */
    private boolean isAm;

    /** Current hour selected in the number picker. */
    private int hour = 0;
    /** Current minute selected in the number picker. */
    private int minute = 0;

    /** True when 24h view is active, else am/pm view. */
    private Boolean is24HourView = false;


    /**
     * Simply calls self with context and null for attrs.
     * @param context The context to be used for the view.
     */
    public HafTimePicker(Context context) {
        this(context, null);
    }

    /**
     * Simply calls self with context and attrs.
     * @param context The context to be used for the view.
     * @param attrs Attributes set by xml attributes.
     */
    public HafTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Basic constructor.
     *      @param context  The context to be used by this view.
     *      @param attrs    The attributes which are configured with this view.
     *      @param defStyle The default style to apply to this view.
     */
    public HafTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.haf_timepicker, this, true);

        // Hook up hour
        this.hourPicker = (HafNumberPicker) findViewById(R.id.hour);
        // Both pickers report to onPickerValueChanged, which tells them apart by reference.
        this.hourPicker.setOnChangeListener(this);

        // Hook up minutes
        this.minutePicker = (HafNumberPicker) findViewById(R.id.minute);
        // Minutes 0 to 59, always shown with two digits, e.g. "05".
        this.minutePicker.setRange(0, 59);
        this.minutePicker.setSpeed(100);
        this.minutePicker.setFormatter(HafNumberPicker.DEFAULT_FORMATTER);
        this.minutePicker.setOnChangeListener(this);

        // Hook up am/pm button
        this.amPmButton = (Button) findViewById(R.id.amPm);

        // Must run before setCurrentHour, so the picker already has the 1 to 12 range (default 12
        // hour mode) when the converted value is set.
        configureHourPicker();

        // update hour and minute to current time
        Calendar calendar = Calendar.getInstance();
        // The setters below notify the listener, which is still null at this point; the no-op
        // listener avoids a NullPointerException.
        setOnTimeChangedListener(NO_OP_LISTENER);
        setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        setCurrentMinute(calendar.get(Calendar.MINUTE));

        this.isAm = this.hour < 12;
        // initialize am and pm strings
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] amPmStrings = dfs.getAmPmStrings();
        amString = amPmStrings[0];
        pmString = amPmStrings[1];
        // The earlier updateHourDisplay ran while amString and pmString were still null, so the
        // button text has to be set again here.
        amPmButton.setText(isAm ? amString : pmString);
        amPmButton.setOnClickListener(new AmPmClickListener(this));

        // disable view, if not "enabled"
        if (!isEnabled()) {
            // Pushes a disabled state from XML down to the pickers and the AM/PM button.
            setEnabled(false);
        }
    }

    /**
     * Disables/Enables components of this view.
     * @param enabled True when the view should be enabled, else disabled.
     */
    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        minutePicker.setEnabled(enabled);
        hourPicker.setEnabled(enabled);
        amPmButton.setEnabled(enabled);
    }

    /**
     * Called when the instance state should be saved.
     * @return The saved state as parcelable.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable minePs = super.onSaveInstanceState();
        // Only hour and minute are saved; the 24 hour mode and the listener are not.
        return new TimePickerSavedState(minePs, hour, minute);
    }

    /**
     * Called when the instance state should be restored.
     * @param state A Parcelable containing the state to apply to the view.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState above; any other Parcelable throws
        // ClassCastException. Restoring notifies the listener through the setters.
        TimePickerSavedState ps = (TimePickerSavedState) state;
        super.onRestoreInstanceState(ps.getSuperState());
        setCurrentHour(ps.getHour());
        setCurrentMinute(ps.getMinute());
    }

    /**
     * Set the callback that indicates the time has been adjusted by the user.
     * @param callback the callback, should not be null.
     */
    public void setOnTimeChangedListener(OnTimeChangedListener callback) {
        // Passing null makes the next notification throw NullPointerException.
        timeChangedListener = callback;
    }

    /**
     * @return The current hour in the spinner (0-23).
     */
    public Integer getCurrentHour() {
        return hour;
    }

    /**
     * Set the current hour.
     * @param currentHour The current hour (0-23).
     */
    public void setCurrentHour(Integer currentHour) {
        // No range check; the value is expected to be 0 to 23. The listener is notified.
        hour = currentHour;
        updateHourDisplay();
    }

    /**
     * Set whether this widget displays time in 24 hour or 12 hour format.
     * @param is24HourView True for 24 hour mode, false for 12 hour mode.
     */
    public void setIs24HourView(Boolean is24HourView) {
        // Reconfigures only on an actual change, avoiding a redundant range reset and listener
        // call.
        if (this.is24HourView != is24HourView) {
            this.is24HourView = is24HourView;
            configureHourPicker();
            updateHourDisplay();
        }
    }

    /**
     * @return The current minute.
     */
    public Integer getCurrentMinute() {
        return minute;
    }

    /**
     * Set the current minute (0-59).
     * @param currentMinute The current minute (0-59).
     */
    public void setCurrentMinute(Integer currentMinute) {
        minute = currentMinute;
        updateMinuteDisplay();
    }

    /**
     * Overwritten, because the features of this picker (e.g. hiding) changes
     * the baseline of the number pickers.
     *
     * @return number of pixels below the original top of the widget which
     *         matches the first baseline of the native selector wheel.
     */
    @Override
    public int getBaseline() {
        return hourPicker.getBaseline();
    }

    /**
     * Refresh view and notify listener.
     */
    private void updateHourDisplay() {
        int currentHour = hour;
        // 12 hour display: 0 shows 12, 13 shows 1, 12 stays 12.
        if (!is24HourView) {
            // convert [0,23] ordinal to wall clock display
            if (currentHour > 12) currentHour -= 12;
            else if (currentHour == 0) currentHour = 12;
        }
        hourPicker.setCurrent(currentHour);

        // update am/pm button
        isAm = hour < 12;
        amPmButton.setText(isAm ? amString : pmString);

        notifyTimeChanged();
    }

    /**
     * Configures the hour picker with either 24 h or 12 h view active.
     */
    private void configureHourPicker() {
        if (is24HourView) {
            hourPicker.setRange(0, 23);
            hourPicker.setFormatter(HafNumberPicker.DEFAULT_FORMATTER);
            // GONE also removes the button's space from the layout.
            amPmButton.setVisibility(GONE);
        } else {
            hourPicker.setRange(1, 12);
            hourPicker.setFormatter(null);
            amPmButton.setVisibility(VISIBLE);
        }
    }


    /**
     * Notify listener about the current time.
     */
    private void notifyTimeChanged() {
        timeChangedListener.onTimeChanged(this, getCurrentHour(),
                getCurrentMinute());
    }

    /**
     * Set current minute and notify listeners.
     */
    private void updateMinuteDisplay() {
        // Notifies the listener just like notifyTimeChanged.
        minutePicker.setCurrent(minute);
        timeChangedListener.onTimeChanged(this, getCurrentHour(),
                getCurrentMinute());
    }

    /**
     * Called on changes in the pickers.
     * @param picker The changed picker.
     * @param oldVal The old value.
     * @param newVal The new value.
     */
    @Override
    public void onPickerValueChanged(HafNumberPicker picker, int oldVal, int newVal) {
        // In 12 hour mode the displayed value is mapped back to 0 to 23 using the current isAm,
        // e.g. PM and 12 give 12, AM and 12 give 0, PM and 3 give 15. Turning the hour picker
        // never changes AM/PM.
        if (picker == hourPicker) {
            hour = newVal;
            if (!is24HourView) {
                // convert 12 hour view to [0,23] range
                if (hour == 12) hour = 0;
                if (!isAm) hour += 12;
            }

            notifyTimeChanged();
        } else if (picker == minutePicker) {
            minute = newVal;
            notifyTimeChanged();
        }
    }
}
