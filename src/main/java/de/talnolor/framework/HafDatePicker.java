package de.talnolor.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import de.rendavia.mticket.response.BackHandler;
import de.rendavia.mticket.response.DatePickerListener;
import de.rendavia.mticket.response.ViewSavedState;
import de.talnolor.android.R.styleable;
import de.talnolor.android.qixxit.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A date picker composed of number pickers for day, month and year.
 * 
 * @see FrameLayout
 */
public class HafDatePicker extends FrameLayout implements BackHandler
{

    // Pickers for day, month and year.
    private final HafNumberPicker dayPicker;
    private final HafNumberPicker monthPicker;
    private final HafNumberPicker yearPicker;

    // Current values for day, month and year.
    private int day;
    private int month;
    private int year;

    // Listener for the date changes.
    private DatePickerListener dateListener;

    public HafDatePicker(Context context)
    {
        this(context, null);
    }

    public HafDatePicker(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HafDatePicker(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.haf_datepicker, this, true);

        dayPicker = (HafNumberPicker) findViewById(R.id.day);
        dayPicker.setFormatter(HafNumberPicker.DEFAULT_FORMATTER);
        dayPicker.setSpeed(100);
        dayPicker.setOnChangeListener(this);

        monthPicker = (HafNumberPicker) findViewById(R.id.month);
        monthPicker.setFormatter(HafNumberPicker.DEFAULT_FORMATTER);
        new DateFormatSymbols();
        monthPicker.setRange(1, 12);
        monthPicker.setSpeed(200);
        monthPicker.setOnChangeListener(this);

        yearPicker = (HafNumberPicker) findViewById(R.id.year);
        yearPicker.setSpeed(100);
        yearPicker.setOnChangeListener(this);

        TypedArray a = context.obtainStyledAttributes(attrs,
                        styleable.HafDatePicker);

        /*
         * The range has to be applied before a date to enforce validation. (Avoids having a set date before the range.)
         */
        Calendar c = Calendar.getInstance();
        // Only the current and the next year can be selected, and the picker does not wrap from
        // the last to the first.
        yearPicker.setRange(c.get(Calendar.YEAR), c.get(Calendar.YEAR) + 1);
        yearPicker.setWrapAround(false);
        a.recycle();

        // Starts at today without a listener, so no callback fires during construction.
        this.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH), null);

        // A disabled state from XML is passed down to the three pickers.
        if (!isEnabled())
        {
            setEnabled(false);
        }

    }

    /**
     * The pickers follow the frame's enabled state, so they stop taking input when it is disabled.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        dayPicker.setEnabled(enabled);
        monthPicker.setEnabled(enabled);
        yearPicker.setEnabled(enabled);
    }

    /**
     * Looks up the preferred date format of the current locale; the result is not applied.
     * 
     * @param monthNames
     *            The month names as single sign (digit) or three letter (string).
     */
    private void applyDateFormat(String[] monthNames)
    {
        SimpleDateFormat sdf;
        DateFormat dateFormat;
        boolean isDigit = monthNames[0].startsWith("1");
        if (isDigit)
        {
            // Get the preferred date format for the current locale (month as
            // number)
            dateFormat = android.text.format.DateFormat.getDateFormat(getContext());
        }
        else
        {
            // Get the preferred date format for the current locale (month as
            // three or four letter word).
            dateFormat = android.text.format.DateFormat.getMediumDateFormat(getContext());
        }
        if (dateFormat instanceof SimpleDateFormat)
        {
            sdf = (SimpleDateFormat) dateFormat;
            sdf.toPattern();
        }
        else
        {
            new String(android.text.format.DateFormat.getDateFormatOrder(getContext()));
        }
    }

    /**
     * Set the current date to day, month and year and notify the date change listener, if the date differs.
     * 
     * @param year
     *            The current year.
     * @param month
     *            The current month.
     * @param day
     *            The current day.
     */
    public void setDate(int year, int month, int day)
    {
        // Only an actual change updates the pickers and notifies the listener; setting the current
        // date again does nothing.
        if ((this.year != year)
                        || (this.month != month)
                        || (this.day != day))
        {
            this.year = year;
            this.month = month;
            this.day = day;
            updatePickers();
            DateFormatSymbols dfs = new DateFormatSymbols();
            String[] monthNames = dfs.getShortMonths();
            applyDateFormat(monthNames);
            notifyDateListener();
        }
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
    {
        // Only this view's own state is restored, so the children's saved values do not override
        // the restored date.
        dispatchThawSelfOnly(container);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onSaveInstanceState()
     */
    @Override
    protected Parcelable onSaveInstanceState()
    {
        Parcelable superState = super.onSaveInstanceState();
        // The saved-state slots are reused: year goes into position, month into offset and day
        // into count. onRestoreInstanceState reads them back the same way.
        return new ViewSavedState(superState, this.year, this.month, this.day, null);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onRestoreInstanceState(android.os.Parcelable)
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        ViewSavedState savedState = (ViewSavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.year = savedState.getPosition();
        this.month = savedState.getOffset();
        this.day = savedState.getCount();
        updatePickers();
    }

    /**
     * Set the current date to <tt>day</tt>, <tt>month</tt> and <tt>year</tt>.
     * 
     * @param year
     *            The current year.
     * @param month
     *            The current month.
     * @param day
     *            The current day.
     * @param listener
     *            The date change listener to set.
     */
    public void setDate(int year, int month, int day, DatePickerListener listener)
    {
        // Stores the date and the listener without notifying; the listener only hears about later
        // changes.
        this.year = year;
        this.month = month;
        this.day = day;
        this.dateListener = listener;
        updatePickers();
    }

    /**
     * Update the pickers according to the current date.
     */
    private void updatePickers()
    {
        // Update the day pickers override with correct max day according to
        // month, year and leap year.
        updateDayRange();
        yearPicker.setCurrent(year);
        // Month is stored 0-based like Calendar.MONTH, while the picker shows 1 to 12. March is
        // stored as 2 and shown as 3.
        monthPicker.setCurrent(month + 1);
    }

    /**
     * Update the day pickers override with correct max days according to month, year and leap year.
     */
    private void updateDayRange()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day);
        // The month's length, e.g. 29 for February 2024 and 28 for February 2023.
        int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] days = new String[maxDays];
        for (int i = 0; i < maxDays; i++)
        {
            cal.set(year, month, i + 1);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the -1 when indexing haf_weekdays.
            days[i] = getResources().getStringArray(R.array.haf_weekdays)[cal
                            .get(Calendar.DAY_OF_WEEK) - 1];
        }
        dayPicker.setRangeWithSubtext(1, maxDays, days);
        // The day range is replaced before the current day is set, so a day up to the new maximum
        // is accepted.
        dayPicker.setCurrent(day);
    }

    /**
     * Keep the set day in the allowed range, independent of the selected month, year or leap year.
     */
    private void clampDay()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Example: day 31 becomes 30 after switching to April.
        if (day > maxDays)
        {
            day = maxDays;
        }
    }

    /**
     * Notify an eventually existing date change listener due to a date changed event.
     */
    private void notifyDateListener()
    {
        if (dateListener != null)
        {
            // The listener receives the 0-based month.
            dateListener.onDateSet(this, this.year, this.month, this.day);
        }
    }

    @Override
    public void onPickerValueChanged(HafNumberPicker picker, int oldVal, int newVal)
    {
        if (picker == dayPicker)
        {
            // No clamping is needed, because the day picker's range already ends at the month's
            // last day.
            day = newVal;
            notifyDateListener();
        }
        else if (picker == monthPicker)
        {
            month = newVal - 1;
            // Clamping happens before notifying, so the listener never sees a day past the end of
            // the month.
            clampDay();
            notifyDateListener();
            // Rebuilt after the change so the maximum and weekday labels match the new month; this
            // also moves the picker to the clamped day.
            updateDayRange();
        }
        else if (picker == yearPicker)
        {
            year = newVal;
            // Clamping is needed for February, whose length depends on the year.
            clampDay();
            notifyDateListener();
            updateDayRange();
        }
    }

}
