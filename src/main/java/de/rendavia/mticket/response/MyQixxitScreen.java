/*
 * Builds a settings screen that loads the current cloud profile's journey preferences into
 * checkboxes, spinners, radio groups, step pickers and a product filter, then writes the widget
 * state back into those preferences when the save button is pressed. prepareContent must run
 * setupScreen before the screen is shown, because setupScreen inflates rootView and assigns every
 * field that the listener callbacks use. Most spinners pair a display string array with a parallel
 * value array, so a position i stands for value i both when loading and when saving. Each picker's
 * current value is an index into its own string array, and the entry at that index is both the
 * label shown and the value saved. On save, a logged-in user's preferences are persisted and
 * pushed into the open connection request; otherwise they are handed to a login/register screen.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafButton;
import de.talnolor.framework.HafEditText;
import de.talnolor.framework.HafNumberPicker;
import de.talnolor.framework.HafTextView;

import java.util.Map;

/**
 * QIXXIT specific settings screen
 */

public class MyQixxitScreen extends BaseScreenFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, ActionListener, BackHandler {


    /**
     * Each picker's current value is an index into its own string-array resource, limited to
     * 0..length-1 in setupScreen; onClick reads the entry at that index back as the stored value.
     */
    private HafNumberPicker walkDistancePicker;
    private HafNumberPicker bikeDistancePicker;
    /**
     * Each value text view echoes the array entry that its picker selects, and is filled only
     * through onPickerValueChanged.
     */
    private HafTextView useableTimeValue;
    private HafNumberPicker useableTimePicker;
    private HafTextView pauseTimeValue;
    private HafNumberPicker pauseTimePicker;
    /**
     * Built from the profile's product map in setupScreen; the bike and car checkboxes and the
     * filter's own toggles all write into its selection map through onCheckedChanged.
     */
    private TransportFilterView productFilter;

    /**
     * Shown only while the cost spinner sits at position 2, as decided in onItemSelected.
     */
    private View additionalCostsContainer;

    private HafButton saveButton;
    private HafTextView walkDistanceValue;
    private HafTextView bikeDistanceValue;
    /**
     * Null until prepareContent runs setupScreen, so getContentView and every handler depend on
     * that call having happened first.
     */
    ViewGroup rootView;


    /**
     * Registering the back command and this class as menu listener routes the back action to
     * onAction.
     */
    public MyQixxitScreen(TalnolorContext context) {
        super(context);
        addMenuItem(ResponsePage.backCommand);
        setMenuListener(this);
    }

    /**
     * Reads the preferences once and copies each value into its widget, mapping stored values to
     * positions or indexes with the helper lookups below.
     */
    private void setupScreen() {

        JourneyPreferences journeyPreferences = CloudAccount.getCurrentProfile().getPreferences();
        rootView = (ViewGroup) talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_myqixxit_screen, null);

        // In the checkbox setup below, each box gets its saved state before its listener is
        // attached. Otherwise setChecked would call onCheckedChanged, which writes into
        // productFilter, and productFilter is not created until near the end of this method.
        setTitle(R.string.haf_menuitem_myqixxit);

        ((CheckBox) rootView.findViewById(R.id.myqixxit_own_bike)).setChecked(journeyPreferences.isBikeEnabled());
        ((CheckBox) rootView.findViewById(R.id.myqixxit_own_bike)).setOnCheckedChangeListener(this);

        ((CheckBox) rootView.findViewById(R.id.myqixxit_own_pkw)).setChecked(journeyPreferences.isCarEnabled());
        ((CheckBox) rootView.findViewById(R.id.myqixxit_own_pkw)).setOnCheckedChangeListener(this);
        // Assigned before the cost spinner gets its listener, because onItemSelected dereferences
        // this field for the spinner's first selection.
        additionalCostsContainer = rootView.findViewById(R.id.myqixxit_additional_costs);

        HafEditText editText = (HafEditText) rootView.findViewById(R.id.myqixxit_individual_costs_input);
        // Written as decimal text here. onClick parses it back with Integer.parseInt and stores 0
        // when the field is empty.
        editText.setText("" + journeyPreferences.getIndividualCosts());
        editText.setOnEditorActionListener(new EditorActionListener(this));
        rootView.findViewById(R.id.myqixxit_individual_costs_input).setOnFocusChangeListener(new FocusChangeListener(this));

        Spinner spinner = (Spinner) rootView.findViewById(R.id.myqixxit_pkw_costs);
        spinner.setOnItemSelectedListener(this);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(talnolorContext.getContext(), R.layout.haf_simple_spinner_item);
        String[] pkwCosts = talnolorContext.getContext().getResources().getStringArray(R.array.haf_my_qixxit_costs);
        for (String pkwCost : pkwCosts) {
            dataAdapter.add(pkwCost);
        }
        dataAdapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // The display strings and the value ints are parallel arrays. If the stored cost type
        // equals the third value, indexOfInt returns 2, so the spinner shows the third label and
        // onItemSelected makes the additional-costs container visible.
        spinner.setSelection(indexOfInt(talnolorContext.getApp().getResources().getIntArray(R.array.haf_my_qixxit_costs_values), journeyPreferences.getCostType()));

        Spinner carClassSpinner = (Spinner) rootView.findViewById(R.id.myqixxit_pkw_classes);
        ArrayAdapter<String> carClassAdapter = new ArrayAdapter<String>(talnolorContext.getContext(), R.layout.haf_simple_spinner_item);
        String[] carClass = talnolorContext.getContext().getResources().getStringArray(R.array.haf_my_qixxit_classes);
        for (String item : carClass) {
            carClassAdapter.add(item);
        }
        carClassAdapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
        carClassSpinner.setAdapter(carClassAdapter);
        // Same parallel-array mapping as the cost spinner; onClick reverses it by indexing the
        // values array with the selected position.
        carClassSpinner.setSelection(indexOfInt(talnolorContext.getApp().getResources().getIntArray(R.array.haf_my_qixxit_classes_values), journeyPreferences.getVehicleClass()));

        Spinner carKilometerSpinner = (Spinner) rootView.findViewById(R.id.myqixxit_pkw_kilometers);
        ArrayAdapter<String> carKilometerSpinnerAdapter = new ArrayAdapter<String>(talnolorContext.getContext(), R.layout.haf_simple_spinner_item);
        String[] carKilometers = talnolorContext.getContext().getResources().getStringArray(R.array.haf_my_qixxit_kilometers);
        for (String item : carKilometers) {
            carKilometerSpinnerAdapter.add(item);
        }
        carKilometerSpinnerAdapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
        carKilometerSpinner.setAdapter(carKilometerSpinnerAdapter);
        // Stored performance value to position through the kilometers value array.
        carKilometerSpinner.setSelection(indexOfInt(talnolorContext.getApp().getResources().getIntArray(R.array.haf_my_qixxit_kilometers_values), journeyPreferences.getPerformance()));

        Spinner carMotorSpinner = (Spinner) rootView.findViewById(R.id.myqixxit_pkw_motor);
        ArrayAdapter<String> carMotorAdapter = new ArrayAdapter<String>(talnolorContext.getContext(), R.layout.haf_simple_spinner_item);
        String[] motor = talnolorContext.getContext().getResources().getStringArray(R.array.haf_my_qixxit_motor);
        for (String item : motor) {
            carMotorAdapter.add(item);
        }
        carMotorAdapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
        carMotorSpinner.setAdapter(carMotorAdapter);
        // Stored motor value to position through the motor value array.
        carMotorSpinner.setSelection(indexOfInt(talnolorContext.getApp().getResources().getIntArray(R.array.haf_my_qixxit_motor_values), journeyPreferences.getMotor()));


        pauseTimeValue = (HafTextView) rootView.findViewById(R.id.myqixxit_pkw_minute_value);
        final String[] pauseTimes = talnolorContext.getApp().getResources().getStringArray(R.array.haf_my_qixxit_car_pause_time);
        pauseTimePicker = (HafNumberPicker) rootView.findViewById(R.id.myqixxit_pause_time_picker);
        // Hides the picker's own input child, so the value is changed only by stepping and is
        // displayed in pauseTimeValue instead.
        pauseTimePicker.findViewById(R.id.picker_input).setVisibility(View.GONE);
        // Without wrap-around, stepping stops at the first and last array entries instead of
        // cycling.
        pauseTimePicker.setWrapAround(false);
        // The picker's range covers exactly the valid indexes of the string array, so getCurrent
        // can index it directly on save.
        pauseTimePicker.setRange(0, pauseTimes.length - 1);
        pauseTimePicker.setOnChangeListener(this);
        // The stored rest time is divided by 60 with integer division and matched as text; for
        // example, 1800 becomes "30", which matches an entry "30".
        int index = indexOfString(pauseTimes, "" + journeyPreferences.getRestTime() / 60);
        // indexOfString returns -1 when nothing matches; the picker then keeps its default and the
        // label stays unset.
        if (index >= 0 && index < pauseTimes.length) {
            pauseTimePicker.setCurrent(index);
            // Calls the handler directly to fill the label for the initial index; the handler
            // ignores oldVal, so 0 is passed.
            onPickerValueChanged(pauseTimePicker, 0, index);
        }

        useableTimeValue = (HafTextView) rootView.findViewById(R.id.myqixxit_pkw_time_value);
        final String[] useableTimes = talnolorContext.getApp().getResources().getStringArray(R.array.haf_my_qixxit_car_useable_time);
        useableTimePicker = (HafNumberPicker) rootView.findViewById(R.id.myqixxit_useable_time_picker);
        useableTimePicker.findViewById(R.id.picker_input).setVisibility(View.GONE);
        useableTimePicker.setWrapAround(false);
        useableTimePicker.setRange(0, useableTimes.length - 1);
        useableTimePicker.setOnChangeListener(this);
        // The usable time factor is matched by its decimal text against the array entries.
        index = indexOfString(useableTimes, "" + journeyPreferences.getUsableTimeFactor());
        if (index >= 0 && index < useableTimes.length) {
            useableTimePicker.setCurrent(index);
            onPickerValueChanged(useableTimePicker, 0, index);
        }

        RadioGroup footRadioGroup = (RadioGroup) rootView.findViewById(R.id.myqixxit_walk);

        // Checks the radio button whose tag string equals the stored speed; getCheckedValue parses
        // that tag back on save.
        setCheckedValue(footRadioGroup, journeyPreferences.getFootSpeed());

        walkDistanceValue = (HafTextView) rootView.findViewById(R.id.myqixxit_foot_distance_value);
        final String[] walkDistance = talnolorContext.getApp().getResources().getStringArray(R.array.haf_my_qixxit_walk_distance);
        walkDistancePicker = (HafNumberPicker) rootView.findViewById(R.id.myqixxit_distance_picker);
        walkDistancePicker.findViewById(R.id.picker_input).setVisibility(View.GONE);
        walkDistancePicker.setWrapAround(false);
        walkDistancePicker.setRange(0, walkDistance.length - 1);
        walkDistancePicker.setOnChangeListener(this);
        // A distance such as 1.5 becomes "1.5", which indexOfString turns into "1,5" to match the
        // array text; onClick reverses this with replace(",", ".") before parseDouble.
        index = indexOfString(walkDistance, "" + journeyPreferences.getFootMaxDistance());
        if (index >= 0 && index < walkDistance.length) {
            walkDistancePicker.setCurrent(index);
            onPickerValueChanged(walkDistancePicker, 0, index);
        }

        //BIKE
        RadioGroup bikeRadioGroup = (RadioGroup) rootView.findViewById(R.id.myqixxit_bike);

        // Same tag matching as the walking speed group.
        setCheckedValue(bikeRadioGroup, journeyPreferences.getBikeSpeed());

        bikeDistanceValue = (HafTextView) rootView.findViewById(R.id.myqixxit_bike_distance_value);
        final String[] bikeDistance = talnolorContext.getApp().getResources().getStringArray(R.array.haf_my_qixxit_bike_distance);
        bikeDistancePicker = (HafNumberPicker) rootView.findViewById(R.id.myqixxit_bike_distance_picker);
        bikeDistancePicker.findViewById(R.id.picker_input).setVisibility(View.GONE);
        bikeDistancePicker.setWrapAround(false);
        bikeDistancePicker.setRange(0, bikeDistance.length - 1);
        bikeDistancePicker.setOnChangeListener(this);
        // Same decimal-comma matching as the walking distance.
        index = indexOfString(bikeDistance, "" + journeyPreferences.getBikeMaxDistance());
        if (index >= 0 && index < bikeDistance.length) {
            bikeDistancePicker.setCurrent(index);
            onPickerValueChanged(bikeDistancePicker, 0, index);
        }

        //TRAIN
        Spinner trainCardSpinner = (Spinner) rootView.findViewById(R.id.myqixxit_bahn_cards);
        ArrayAdapter<String> trainCardSpinnerAdapter = new ArrayAdapter<String>(talnolorContext.getContext(), R.layout.haf_simple_spinner_item);
        String[] trainCards = talnolorContext.getContext().getResources().getStringArray(R.array.haf_traveller_reductions);
        for (String item : trainCards) {
            trainCardSpinnerAdapter.add(item);
        }
        trainCardSpinnerAdapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
        trainCardSpinner.setAdapter(trainCardSpinnerAdapter);
        // The bahn card value is used directly as the spinner position, with no value array;
        // onClick stores the selected position back unchanged.
        trainCardSpinner.setSelection(journeyPreferences.getBahnCard());

        Spinner trainClassSpinner = (Spinner) rootView.findViewById(R.id.myqixxit_bahn_class);
        ArrayAdapter<String> trainClassSpinnerAdapter = new ArrayAdapter<String>(talnolorContext.getContext(), R.layout.haf_simple_spinner_item);
        String[] trainClasses = talnolorContext.getContext().getResources().getStringArray(R.array.haf_my_qixxit_bahn_class);
        for (String item : trainClasses) {
            trainClassSpinnerAdapter.add(item);
        }
        trainClassSpinnerAdapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
        trainClassSpinner.setAdapter(trainClassSpinnerAdapter);
        // A stored class of 2 gives position 0 and a stored class of 1 gives position 1; onClick
        // maps position 0 back to 2 and keeps 1 as 1.
        trainClassSpinner.setSelection(journeyPreferences.getTrainTariffClass() % 2);

        final TextView bahnCardNumberInput = (TextView) rootView.findViewById(R.id.myqixxit_bahn_card_number);
        // The view may be absent from the layout, and an empty bonus number leaves the field
        // untouched.
        if (bahnCardNumberInput != null && !TextUtils.isEmpty(journeyPreferences.getBahnBonusNr())) {
            bahnCardNumberInput.setText(journeyPreferences.getBahnBonusNr());
        }

        ArrayAdapter<String> carriageAdapter = new ArrayAdapter<String>(talnolorContext.getContext(), R.layout.haf_simple_spinner_item, talnolorContext.getContext().getResources().getStringArray(R.array.haf_my_qixxit_reservation_carriage));
        carriageAdapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
        Spinner carriageSpinner = (Spinner) rootView.findViewById(R.id.myqixxit_bahn_reservationprefs_carriage);
        carriageSpinner.setAdapter(carriageAdapter);
        // Defaults to the first position. With the true flag, the stored coach type goes in and a
        // spinner position comes out; onClick makes the reverse call with false. A null result
        // also keeps position 0.
        Integer carriage = 0;
        if (journeyPreferences.getCoachType() != null) {
            Integer found = BookingUtils.mapIntArrayValue(talnolorContext.getContext(), journeyPreferences.getCoachType(), R.array.haf_booking_reservation_carriage_values, true);
            if (found != null) {
                carriage = found;
            }
        }
        BookingUtils.setSpinnerPosition(rootView, R.id.myqixxit_bahn_reservationprefs_carriage, carriage);

        ArrayAdapter<String> seatAdapter = new ArrayAdapter<String>(talnolorContext.getContext(), R.layout.haf_simple_spinner_item, talnolorContext.getContext().getResources().getStringArray(R.array.haf_my_qixxit_reservation_seat));
        seatAdapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
        Spinner seatSpinner = (Spinner) rootView.findViewById(R.id.myqixxit_bahn_reservationprefs_seat);
        seatSpinner.setAdapter(seatAdapter);
        // Same lookup and fallback to position 0 as the carriage spinner, using the seat value
        // array.
        Integer seat = 0;
        if (journeyPreferences.getLocation() != null) {
            Integer found = BookingUtils.mapIntArrayValue(talnolorContext.getContext(), journeyPreferences.getLocation(), R.array.haf_booking_reservation_seat_values, true);
            if (found != null) {
                seat = found;
            }
        }
        BookingUtils.setSpinnerPosition(rootView, R.id.myqixxit_bahn_reservationprefs_seat, seat);

        ArrayAdapter<String> zoneAdapter = new ArrayAdapter<String>(talnolorContext.getContext(), R.layout.haf_simple_spinner_item, talnolorContext.getContext().getResources().getStringArray(R.array.haf_my_qixxit_reservation_zone));
        zoneAdapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
        Spinner zoneSpinner = (Spinner) rootView.findViewById(R.id.myqixxit_bahn_reservationprefs_zone);
        zoneSpinner.setAdapter(zoneAdapter);
        // Same lookup and fallback to position 0, using the zone value array.
        Integer zone = 0;
        if (journeyPreferences.getArea() != null) {
            Integer found = BookingUtils.mapIntArrayValue(talnolorContext.getContext(), journeyPreferences.getArea(), R.array.haf_booking_reservation_zone_values, true);
            if (found != null) {
                zone = found;
            }
        }
        BookingUtils.setSpinnerPosition(rootView, R.id.myqixxit_bahn_reservationprefs_zone, zone);

        CheckBox enableReservationPrefs = (CheckBox) rootView.findViewById(R.id.myqixxit_bahn_reservationprefs);
        if (enableReservationPrefs != null) {
            // A null stored flag is treated as disabled, and the reservation container's
            // visibility follows the flag at load time.
            Boolean enabled = false;
            if (journeyPreferences.getReservationEnabled() != null) {
                enabled = journeyPreferences.getReservationEnabled();
            }
            enableReservationPrefs.setChecked(enabled);
            setReservationContainerVisible(enabled);
            // This checkbox has its own listener, so it never reaches this class's
            // onCheckedChanged.
            enableReservationPrefs.setOnCheckedChangeListener(new CarriageCheckedListener(this));
        }

        //AeroPlane
        Spinner planeClassSpinner = (Spinner) rootView.findViewById(R.id.myqixxit_plane_classes);
        ArrayAdapter<String> planeClassSpinnerAdapter = new ArrayAdapter<String>(talnolorContext.getContext(), R.layout.haf_simple_spinner_item);
        String[] planeClasses = talnolorContext.getContext().getResources().getStringArray(R.array.haf_my_qixxit_plane_class);
        for (String item : planeClasses) {
            planeClassSpinnerAdapter.add(item);
        }
        planeClassSpinnerAdapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
        planeClassSpinner.setAdapter(planeClassSpinnerAdapter);
        final String[] planeClassValues = talnolorContext.getApp().getResources().getStringArray(R.array.haf_my_qixxit_plane_class_values);
        // Plane classes are matched as strings, ignoring case and with the same dot-to-comma
        // replacement as the other string lookups.
        planeClassSpinner.setSelection(indexOfString(planeClassValues, journeyPreferences.getPlaneTariffClass()));


        saveButton = (HafButton) rootView.findViewById(R.id.myqixxit_save);
        saveButton.setOnClickListener(this);
        // Logged-out users see the register-and-save label; onClick then sends them to the
        // login/register screen instead of saving.
        if (!CloudAccount.isLoggedIn()) {
            saveButton.setText(R.string.haf_my_qixxit_register_save);
        }
        rootView.findViewById(R.id.myqixxit_cancel).setOnClickListener(this);


        // Created only now, which is why every listener that writes into productFilter is attached
        // after its widget is initialised.
        productFilter = new TransportFilterView(talnolorContext, journeyPreferences.getProducts());
        productFilter.setOnCheckedChangeListener(this);
        ((ViewGroup) rootView.findViewById(R.id.haf_qixxit_product_filter_scroll)).addView(productFilter.getView(true), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //INFOS
        rootView.findViewById(R.id.myqixxit_foot_info).setOnClickListener(this);
        rootView.findViewById(R.id.myqixxit_bike_info).setOnClickListener(this);
        rootView.findViewById(R.id.myqixxit_car_info).setOnClickListener(this);
        rootView.findViewById(R.id.myqixxit_train_info).setOnClickListener(this);
        rootView.findViewById(R.id.myqixxit_plane_info).setOnClickListener(this);
        rootView.findViewById(R.id.myqixxit_bahn_reservationprefs_info).setOnClickListener(this);


        //Hide some settings when not logged in
        if (!CloudAccount.isLoggedIn()) {
            // These reservation views are hidden for logged-out users; the view lookups are
            // null-checked because a layout may lack them.
            int[] ids = new int[]{
                R.id.myqixxit_reservationpres_info_container,
                R.id.myqixxit_reservationpres_container,
                R.id.myqixxit_bahn_sep_1,
            };
            for (int id : ids) {
                View v = rootView.findViewById(id);
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Package-private so other classes in the package can call it; does nothing if the container
     * is not in the layout.
     */
    void setReservationContainerVisible(boolean visible) {
        View resContainer = rootView.findViewById(R.id.myqixxit_reservationpres_container);
        if (resContainer != null) {
            resContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns null until prepareContent has run.
     */
    @Override
    public View getContentView() {
        return rootView;
    }

    /**
     * Each call re-reads the preferences and inflates a new rootView, discarding any unsaved
     * widget state.
     */
    @Override
    public void prepareContent() {
        setupScreen();
    }

    @Override
    public void showScreen() {
        super.showScreen();
        trackScreen("QIXXIT_DE_DE_AD_SideDrawer_MeinQixxit", "QIXXIT_DE_DE_AD_SideDrawer");
    }

    /**
     * Parses the tag of the checked child as an int. It returns Integer.MIN_VALUE when no child is
     * checked, and onClick stores that result as is.
     */
    private int getCheckedValue(RadioGroup checkedGroup) {
        for (int i = 0; i < checkedGroup.getChildCount(); i++) {
            if (checkedGroup.getChildAt(i).getId() == checkedGroup.getCheckedRadioButtonId()) {
                return Integer.parseInt(checkedGroup.getChildAt(i).getTag().toString());
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * There is no break, so if several children share the tag, the last one is checked; if none
     * match, the group stays as it was.
     */
    private void setCheckedValue(RadioGroup checkedGroup, int value) {
        String val = value + "";
        for (int i = 0; i < checkedGroup.getChildCount(); i++) {
            if (checkedGroup.getChildAt(i).getTag().equals(val)) {
                checkedGroup.check(checkedGroup.getChildAt(i).getId());
            }
        }
    }

    /**
     * Converts dots to commas before comparing, ignoring case, so "1.5" matches an entry "1,5";
     * returns the first matching index, or -1 if none matches.
     */
    private int indexOfString(String[] array, String text) {
        String textCommaChanged = text.replace(".", ",");
        for (int i = 0; i < array.length; i++) {
            if (array[i].equalsIgnoreCase(textCommaChanged)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first index holding the value, or -1 if none does.
     */
    private int indexOfInt(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Dispatches on the clicked view's id: cancel, save, or one of the info buttons.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.myqixxit_cancel) {
            notifyMenuListener();
        } else if (v.getId() == R.id.myqixxit_save) {
            // Fetched again, then updated field by field from the widgets through the setters
            // below.
            JourneyPreferences journeyPreferences = CloudAccount.getCurrentProfile().getPreferences();


            journeyPreferences.setBikeEnabled(((CheckBox) rootView.findViewById(R.id.myqixxit_own_bike)).isChecked());
            journeyPreferences.setCarEnabled(((CheckBox) rootView.findViewById(R.id.myqixxit_own_pkw)).isChecked());

            // The selected position indexes the parallel value array, reversing the mapping done
            // in setupScreen.
            journeyPreferences.setCostType(talnolorContext.getApp().getResources().getIntArray(R.array.haf_my_qixxit_costs_values)[((Spinner) rootView.findViewById(R.id.myqixxit_pkw_costs)).getSelectedItemPosition()]);
            final HafEditText editText = (HafEditText) rootView.findViewById(R.id.myqixxit_individual_costs_input);
            // An empty field is stored as 0; otherwise the text is parsed as an int.
            journeyPreferences.setIndividualCosts(editText.getText().toString().isEmpty() ? 0 : Integer.parseInt(editText.getText().toString()));

            journeyPreferences.setVehicleClass(talnolorContext.getApp().getResources().getIntArray(R.array.haf_my_qixxit_classes_values)[((Spinner) rootView.findViewById(R.id.myqixxit_pkw_classes)).getSelectedItemPosition()]);
            journeyPreferences.setPerformance(talnolorContext.getApp().getResources().getIntArray(R.array.haf_my_qixxit_kilometers_values)[((Spinner) rootView.findViewById(R.id.myqixxit_pkw_kilometers)).getSelectedItemPosition()]);
            journeyPreferences.setMotor(talnolorContext.getApp().getResources().getIntArray(R.array.haf_my_qixxit_motor_values)[((Spinner) rootView.findViewById(R.id.myqixxit_pkw_motor)).getSelectedItemPosition()]);

            // Stores the parsed picker entry itself, with no multiplication applied to it.
            journeyPreferences.setRestTime(Integer.parseInt(talnolorContext.getApp().getResources().getStringArray(R.array.haf_my_qixxit_car_pause_time)[pauseTimePicker.getCurrent()]));
            journeyPreferences.setUsableTimeFactor(Integer.parseInt(talnolorContext.getApp().getResources().getStringArray(R.array.haf_my_qixxit_car_useable_time)[useableTimePicker.getCurrent()]));

            journeyPreferences.setFootSpeed(getCheckedValue(((RadioGroup) rootView.findViewById(R.id.myqixxit_walk))));
            // Array entries use a decimal comma, so it is turned back into a dot for parseDouble;
            // for example, "1,5" gives 1.5.
            journeyPreferences.setFootMaxDistance(Double.parseDouble(talnolorContext.getApp().getResources().getStringArray(R.array.haf_my_qixxit_walk_distance)[walkDistancePicker.getCurrent()].replace(",", ".")));

            journeyPreferences.setBikeSpeed(getCheckedValue(((RadioGroup) rootView.findViewById(R.id.myqixxit_bike))));
            journeyPreferences.setBikeMaxDistance(Double.parseDouble(talnolorContext.getApp().getResources().getStringArray(R.array.haf_my_qixxit_bike_distance)[bikeDistancePicker.getCurrent()].replace(",", ".")));

            journeyPreferences.setPlaneTariffClass(talnolorContext.getApp().getResources().getStringArray(R.array.haf_my_qixxit_plane_class_values)[((Spinner) rootView.findViewById(R.id.myqixxit_plane_classes)).getSelectedItemPosition()]);

            // saveSelection runs before getSelection is read, so the stored products reflect the
            // filter's latest state.
            productFilter.saveSelection(true);
            journeyPreferences.setProducts(productFilter.getSelection());
            journeyPreferences.setBahnCard(((Spinner) rootView.findViewById(R.id.myqixxit_bahn_cards)).getSelectedItemPosition());
            int espeChoice = ((Spinner) rootView.findViewById(R.id.myqixxit_bahn_class)).getSelectedItemPosition();
            // Position 0 is stored as 2 and position 1 as 1, the reverse of the modulo used in
            // setupScreen.
            journeyPreferences.setTrainTariffClass(espeChoice == 0 ? espeChoice + 2 : espeChoice);

            // With the false flag, a spinner position goes in and the stored value comes out.
            journeyPreferences.setCoachType(BookingUtils.mapIntArrayValue(talnolorContext.getContext(),
                BookingUtils.getSpinnerPosition(rootView, R.id.myqixxit_bahn_reservationprefs_carriage),
                R.array.haf_booking_reservation_carriage_values, false));
            journeyPreferences.setLocation(BookingUtils.mapIntArrayValue(talnolorContext.getContext(),
                BookingUtils.getSpinnerPosition(rootView, R.id.myqixxit_bahn_reservationprefs_seat),
                R.array.haf_booking_reservation_seat_values, false));
            journeyPreferences.setArea(BookingUtils.mapIntArrayValue(talnolorContext.getContext(),
                BookingUtils.getSpinnerPosition(rootView, R.id.myqixxit_bahn_reservationprefs_zone),
                R.array.haf_booking_reservation_zone_values, false));

            // The reservation flag is updated only if the checkbox exists in the layout.
            CheckBox reservationCheckbox = (CheckBox) rootView.findViewById(R.id.myqixxit_bahn_reservationprefs);
            if (reservationCheckbox != null) {
                journeyPreferences.setReservationEnabled(Boolean.valueOf(reservationCheckbox.isChecked()));
            }

            TextView bahnCardNumberInput = (TextView) rootView.findViewById(R.id.myqixxit_bahn_card_number);
            if (bahnCardNumberInput != null) {
                journeyPreferences.setBahnBonusNr(bahnCardNumberInput.getText().toString());
            }

            // Only logged-in users have the preferences saved directly here.
            if (CloudAccount.isLoggedIn()) {
                journeyPreferences.save();
                talnolorContext.getApp().showMessage(talnolorContext.getContext().getResources().getString(R.string.haf_my_qixxit_save_toast), true);
                // The connection stack may not exist yet, so a null result or an empty fragment
                // list skips the request update.
                RouteTabbedView rc = (RouteTabbedView) talnolorContext.getApp().getStackTop("connection");
                if (rc != null && rc.getFragments().length > 0) {
                    JourneyRequest journeyRequest = ((ConnectionRequestScreen) rc.getFragments()[0]).getConnectionRequest();
                    Map<String, Boolean> prodFlags = journeyPreferences.getProducts();
                    // Only disabled products are written, as false; products enabled in the
                    // preferences leave the request's existing filter value unchanged.
                    for (String prodKey : prodFlags.keySet()) {
                        Boolean enabled = prodFlags.get(prodKey);
                        if (!enabled) {
                            // disable product in request:
                            journeyRequest.getQixxitFilters().put(prodKey, Boolean.valueOf(false));
                        }
                    }
                }
                // Opened after saving, so the connection screen shows the updated filters.
                talnolorContext.getApp().openStack("connection");
            } else {
                // The updated but unsaved preferences are handed to the login/register screen,
                // which is pushed onto the current stack.
                BaseScreenFragment loginRegisterScreen = new LoginRegisterScreen(talnolorContext, this, journeyPreferences);
                talnolorContext.getApp().pushPageOnCurrentStack(loginRegisterScreen, null, 7);
            }

        } else if (v.getId() == R.id.myqixxit_foot_info) {
            // Each info button opens a dialog with its own header and body text and a shared close
            // label.
            MessageDialog.showMessageById(talnolorContext.getContext(), R.string.haf_myqixxit_settings_foot_header, R.string.haf_myqixxit_settings_foot, R.string.haf_myqixxit_settings_close);
        } else if (v.getId() == R.id.myqixxit_bike_info) {
            MessageDialog.showMessageById(talnolorContext.getContext(), R.string.haf_myqixxit_settings_bike_header, R.string.haf_myqixxit_settings_bike, R.string.haf_myqixxit_settings_close);
        } else if (v.getId() == R.id.myqixxit_car_info) {
            MessageDialog.showMessageById(talnolorContext.getContext(), R.string.haf_myqixxit_settings_car_header, R.string.haf_myqixxit_settings_car, R.string.haf_myqixxit_settings_close);
        } else if (v.getId() == R.id.myqixxit_train_info) {
            MessageDialog.showMessageById(talnolorContext.getContext(), R.string.haf_myqixxit_settings_train_header, R.string.haf_myqixxit_settings_train, R.string.haf_myqixxit_settings_close);
        } else if (v.getId() == R.id.myqixxit_plane_info) {
            MessageDialog.showMessageById(talnolorContext.getContext(), R.string.haf_myqixxit_settings_plane_header, R.string.haf_myqixxit_settings_plane, R.string.haf_myqixxit_settings_close);
        } else if (v.getId() == R.id.myqixxit_bahn_reservationprefs_info) {
            MessageDialog.showMessageById(talnolorContext.getContext(), R.string.haf_myqixxit_settings_train_reservationprefs_header, R.string.haf_myqixxit_settings_train_reservationprefs, R.string.haf_myqixxit_settings_close);
        }
    }

    /**
     * Negative indexes are ignored. The picker's id selects which string array to read and which
     * label to update, and the array is reloaded from resources on each call.
     */
    @Override
    public void onPickerValueChanged(HafNumberPicker picker, int oldVal, int newVal) {
        if (newVal >= 0) {
            if (picker.getId() == R.id.myqixxit_distance_picker) {
                String[] walkDistance = talnolorContext.getApp().getResources().getStringArray(R.array.haf_my_qixxit_walk_distance);
                walkDistanceValue.setText(walkDistance[newVal]);

            } else if (picker.getId() == R.id.myqixxit_useable_time_picker) {
                String[] useableTimes = talnolorContext.getApp().getResources().getStringArray(R.array.haf_my_qixxit_car_useable_time);
                useableTimeValue.setText(useableTimes[newVal]);

            } else if (picker.getId() == R.id.myqixxit_pause_time_picker) {
                String[] pauseTimes = talnolorContext.getApp().getResources().getStringArray(R.array.haf_my_qixxit_car_pause_time);
                pauseTimeValue.setText(pauseTimes[newVal]);
            } else if (picker.getId() == R.id.myqixxit_bike_distance_picker) {
                String[] bikeDistances = talnolorContext.getApp().getResources().getStringArray(R.array.haf_my_qixxit_bike_distance);
                bikeDistanceValue.setText(bikeDistances[newVal]);
            }
        }
    }

    /**
     * Only the back command registered in the constructor is handled; every other action is
     * ignored.
     */
    @Override
    public void onAction(ActionItem actionItem, BaseScreenFragment baseScreenFragment) {
        if (actionItem == ResponsePage.backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack((BaseScreenFragment) null, (BaseScreenFragment) null, 12);
        }
    }

    /**
     * Only the cost spinner has this listener, so position 2 there is the only selection that
     * shows the individual-cost input.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 2) {
            additionalCostsContainer.setVisibility(View.VISIBLE);
        } else {
            additionalCostsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * With nothing selected, the container keeps its last visibility.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * The bike and car checkboxes map to the fixed keys "BIKE" and "CAR". Other buttons use their
     * tag text as the product key, and a button with neither matching id nor tag only refreshes
     * the view. The filter view is redrawn after every change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.myqixxit_own_bike) {
            productFilter.getSelection().put("BIKE", isChecked);
        } else if (buttonView.getId() == R.id.myqixxit_own_pkw) {
            productFilter.getSelection().put("CAR", isChecked);
        } else if (buttonView.getTag() != null) {
            productFilter.getSelection().put("" + buttonView.getTag(), isChecked);
        }
        productFilter.updateView(true);

    }

}
