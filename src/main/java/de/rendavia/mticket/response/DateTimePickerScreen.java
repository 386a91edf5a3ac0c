/*
 * Lets the user pick a date, a time and whether it is a departure or an arrival, then reports the
 * choice to a JourneyListener. Picker callbacks write straight into selectedTime, and
 * updatePickers pushes selectedTime and the departing flag back into the widgets. prepareContent
 * must run createView before updatePickers, because the latter uses the views the former looks up.
 * Accept reports the edited time, abort reports null with the screen's mode, and the back command
 * reports null with mode 0.
 */
package de.rendavia.mticket.response;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafDatePicker;
import de.talnolor.framework.HafTimePicker;

import java.util.Calendar;

public class DateTimePickerScreen extends BaseScreenFragment implements View.OnClickListener, ActionListener, DatePickerListener,
        HafTimePicker.OnTimeChangedListener {

    public static final ActionItem BACK_COMMAND = new ActionItem(TalnolorTexts.getText("CMD_BACK"), ActionItem.ACTION_MOVE, 1);
    private int mode;
    private View layoutView;
    private ToggleButton arrivalButton;
    private ToggleButton departButton;
    private HafDatePicker datePicker;
    /**
     * When the constructor is given a time, that same object replaces this default, so picker
     * edits change the caller's object directly.
     */
    private DateTimeUtil selectedTime = new DateTimeUtil();
    private boolean departing = true;
    private JourneyListener listener = null;
    /**
     * True only when the current-time button was the last change; any picker edit resets it, and
     * accept passes it on to the listener.
     */
    private boolean timeEdited = false;
    private HafTimePicker timePicker;

    public DateTimePickerScreen(TalnolorContext context, JourneyListener cl, int mode, DateTimeUtil selTime, boolean departing) {
        super(context);
        if (selTime != null) {
            selectedTime = selTime;
        }
        this.departing = departing;
        listener = cl;
        this.mode = mode;
        addMenuItem(BACK_COMMAND);
        setMenuListener(this);
        // Modes 3, 2 and 1 pick the outward, return and travel-time titles; any other mode sets no
        // title.
        if (this.mode == 3){
            setTitle(context.getContext().getResources().getString(R.string.haf_outwardtime));
        }else if(this.mode == 2){
            setTitle(context.getContext().getResources().getString(R.string.haf_returntime));
        }
        else if(this.mode == 1){
            setTitle(context.getContext().getResources().getString(R.string.haf_traveltime));
        }
        setIconResId(R.drawable.haf_action_home_req);
    }

    private void createView() {
        LayoutInflater li = talnolorContext.getApp().getLayoutInflater();
        layoutView = li.inflate(R.layout.haf_datetime_screen, null);
        timePicker = (HafTimePicker) layoutView.findViewById(R.id.time);
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);
        datePicker = (HafDatePicker) layoutView.findViewById(R.id.date);
        // Calendar months are zero-based (January is 0), and onDateSet writes the picker's month
        // back into the same field, so no conversion is made in either direction.
        datePicker.setDate(selectedTime.getField(Calendar.YEAR), selectedTime.getField(Calendar.MONTH), selectedTime
                .getField(Calendar.DAY_OF_MONTH), this);
        departButton = (ToggleButton) layoutView.findViewById(R.id.depart_button);
        arrivalButton = (ToggleButton) layoutView.findViewById(R.id.arrival_button);
        departButton.setOnClickListener(this);
        arrivalButton.setOnClickListener(this);
        Button acceptButton = (Button) layoutView.findViewById(R.id.datetime_accept_button);
        acceptButton.setOnClickListener(this);
        Button abortButton = (Button) layoutView.findViewById(R.id.datetime_abort_button);
        abortButton.setOnClickListener(this);
        View currentTimeButton = layoutView.findViewById(R.id.datetime_current_time_button);
        currentTimeButton.setOnClickListener(this);
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.datetime_accept_button) {
            listener.onJourneyChosen(selectedTime, departing, mode, timeEdited);
        }
        else if (v.getId() == R.id.datetime_abort_button) {
            // Abort keeps the screen's mode but passes a null time and a false edit flag, so the
            // listener can tell it apart from accept.
            listener.onJourneyChosen(null, departing, mode, false);
        }
        else if (v == departButton) {
            departing = true;
            updatePickers();
        }
        else if (v == arrivalButton) {
            departing = false;
            updatePickers();
        }
        else if (v.getId() == R.id.datetime_current_time_button) {
            selectedTime = new DateTimeUtil();
            updatePickers();
            // Set after updatePickers so that the flag still ends up true even if refreshing the
            // widgets fires onTimeChanged or onDateSet, which clear it.
            timeEdited = true;
        }
    }

    private void updatePickers() {
        DateTimeUtil date = new DateTimeUtil(selectedTime);
        timePicker.setCurrentMinute(date.getField(Calendar.MINUTE));
        timePicker.setCurrentHour(date.getField(Calendar.HOUR_OF_DAY));
        datePicker.setDate(date.getField(Calendar.YEAR), date.getField(Calendar.MONTH), date.getField(
                Calendar.DAY_OF_MONTH));
        departButton.setChecked(departing);
        arrivalButton.setChecked(!departing);
    }

    /**
     * The date and time chosen on this screen.
     */
    public DateTimeUtil getTimeValues() {
        return selectedTime;
    }

    @Override
    public View getContentView() {
        return layoutView;
    }

    @Override
    public void prepareContent() {
        createView();
        // createView must come first, because updatePickers dereferences the pickers and toggle
        // buttons it looks up.
        updatePickers();
    }

    @Override
    public void onTimeChanged(HafTimePicker view, int hourOfDay, int minute) {
        timeEdited = false;
        selectedTime.setField(Calendar.HOUR_OF_DAY, hourOfDay);
        selectedTime.setField(Calendar.MINUTE, minute);
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void onDateSet(HafDatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
        timeEdited = false;
        selectedTime.setField(Calendar.DAY_OF_MONTH, dayOfMonth);
        selectedTime.setField(Calendar.MONTH, monthOfYear);
        selectedTime.setField(Calendar.YEAR, year);
    }

    @Override
    public void onAction(ActionItem re, BaseScreenFragment pe) {
        if (re == BACK_COMMAND) {
            // Back reports no time and mode 0 rather than the screen's own mode.
            listener.onJourneyChosen(null, departing, 0, false);
        }
    }
}
