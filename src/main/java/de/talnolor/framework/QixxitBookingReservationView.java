/*
 * A compound RelativeLayout that inflates a seat-reservation layout into itself and shows one
 * reservation option. The option has a checkbox, a price or "included" text, an image picked from
 * coach type, seat location and traveller count, radio groups for preferences and a summary line.
 * Each setter stores its value in a field and calls updateView, which rebuilds seats, price,
 * confirmed state, image, radio choices and summary, and always ends in updateVisibility.
 * updateVisibility derives what is shown from quickBooking, editMode and the checkbox.
 * applySelection writes the current radio choices back into a BookingData.
 */
package de.talnolor.framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rendavia.mticket.response.BookingData;
import de.rendavia.mticket.response.BookingUtils;
import de.rendavia.mticket.response.BooleanCallback;
import de.rendavia.mticket.response.ReservationAltChoiceListener;
import de.rendavia.mticket.response.ReservationEditCheckListener;
import de.rendavia.mticket.response.ReservationEditOffClickListener;
import de.rendavia.mticket.response.ReservationEditOnClickListener;
import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.ReservationPreferences;
import de.talnolor.pojos.SeatReservation;

public class QixxitBookingReservationView extends RelativeLayout {
    /**
     * Drives the one-seat versus automatic seat group, the plural strings and the image variants;
     * it stays 0 until setTravellerCount is called.
     */
    public int travellerCount = 0;
    /**
     * While null, updateView skips the confirmed-state, image, radio and summary section entirely.
     */
    private ReservationPreferences reservationPreferences = null;
    /**
     * While null, updateView leaves the price views untouched.
     */
    private SeatReservation seatReservation = null;
    public BookingData bookingInformation;
    public BooleanCallback listener;

    public TextView priceView;
    private TextView includedPriceView;

    /**
     * quickBooking and editMode are the two mode flags that, together with the checkbox, decide
     * every visibility rule in updateVisibility.
     */
    private boolean quickBooking = false;
    private boolean editMode = false;
    /**
     * 0 means no override; only readAttributes sets it, so a view built with the one-argument
     * constructor keeps the layout's own text sizes.
     */
    private float textSize = 0;
    private CheckBox checkBox;

    /**
     * The same instance is attached to both alternative radio buttons on every updateView that has
     * preferences.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new ReservationAltChoiceListener(this);
    /**
     * ORed into the checkbox state by updateCheckedState, so the checkbox is checked even when the
     * booking comment is not "1".
     */
    public boolean forceChecked;

    public QixxitBookingReservationView(Context context) {
        super(context);
        initViews();
    }

    public QixxitBookingReservationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes must run before initViews, because initViews applies textSize to the text
        // views.
        readAttributes(attrs);
        initViews();
    }

    public QixxitBookingReservationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initViews();
    }

    private void readAttributes(AttributeSet attrs) {
        // Index 0 is the first attribute of the styleable; when it is absent, the small text
        // dimension is used, so a view inflated from XML normally ends with a positive textSize.
        final TypedArray array = getContext().getTheme().obtainStyledAttributes(attrs, de.talnolor.android.R.styleable.QixxitBookingReservationView, 0, 0);
        try {
            textSize = array.getDimensionPixelSize(
                    0, getContext().getResources().getDimensionPixelSize(R.dimen.haf_text_size_small));
        } finally {
            // Recycling in finally returns the TypedArray to the pool even if reading the
            // dimension throws.
            array.recycle();
        }
    }

    private void initViews() {
        //inflate into this
        LayoutInflater.from(getContext()).inflate(R.layout.haf_view_ticket_reservation, this, true);

        findViewById(R.id.reservation_edit).setOnClickListener(new ReservationEditOnClickListener(this));

        findViewById(R.id.reservation_edit_close).setOnClickListener(new ReservationEditOffClickListener(this));

        priceView = (TextView) findViewById(R.id.reservation_price);
        includedPriceView = (TextView) findViewById(R.id.reservation_price_included);

        // Sizes are applied in raw pixels because getDimensionPixelSize has already converted the
        // dimension.
        if (textSize > 0) {
            priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            includedPriceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) findViewById(R.id.reservation_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        checkBox = (CheckBox) findViewById(R.id.reservation_checkBox);
        // The checkbox listener receives this view, so changes to the check state can call back
        // into it.
        checkBox.setOnCheckedChangeListener(new ReservationEditCheckListener(this));
    }

    public void updateVisibility() {
        // The checkbox is shown in quick booking or edit mode, and is hidden otherwise.
        checkBox.setVisibility(quickBooking || editMode ? View.VISIBLE : View.GONE);
        // Without quick booking the image shows only outside edit mode; with quick booking it
        // shows only while checked. Example: quickBooking true, editMode false, checked true gives
        // a visible image.
        findViewById(R.id.reservation_img).setVisibility((quickBooking || !editMode) && (!quickBooking || checkBox.isChecked()) ? View.VISIBLE : View.GONE);
        // The edit button appears only in quick booking, while checked and not yet editing; the
        // close button below is its counterpart while editing.
        findViewById(R.id.reservation_edit).setVisibility(quickBooking && checkBox.isChecked() && !editMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.reservation_edit_close).setVisibility(quickBooking && editMode ? View.VISIBLE : View.GONE);
        // Preferences need edit mode, a checked box and an unconfirmed booking; a null
        // bookingInformation hides them instead of failing.
        findViewById(R.id.reservation_preferences).setVisibility(
                editMode && checkBox.isChecked() && bookingInformation != null && !bookingInformation.isConfirmed() ? View.VISIBLE : View.GONE);

    }

    /**
     * updates the view based on a reservation preference.
     */
    private void updateView() {

        // Update number of seats.
        if (travellerCount == 1) {
            // Only a single traveller may choose a seat location; for larger groups the automatic
            // group is shown and its "any" button is forced on.
            findViewById(R.id.reservation_seat).setVisibility(View.VISIBLE);
            findViewById(R.id.reservation_seat_auto).setVisibility(View.GONE);
        } else {
            findViewById(R.id.reservation_seat).setVisibility(View.GONE);
            findViewById(R.id.reservation_seat_auto).setVisibility(View.VISIBLE);
            ((RadioButton) findViewById(R.id.reservation_seat_any)).setChecked(true);
        }

        if (seatReservation != null) {
            // Update price.
            priceView.setText(BookingUtils.formatPrice(seatReservation.getPrice()));
            // The price looks enabled in quick booking, or otherwise only when a reservation
            // counts as selected.
            priceView.setEnabled(quickBooking || isReservationSelected());

            // A price of exactly zero swaps the amount for the "included" text; any other value
            // shows the formatted amount in both price views.
            if (seatReservation.getPrice() == 0) {
                // If the seat reservation is free, the price view will be hidden and
                // a text saying 'included' will be shown.
                priceView.setVisibility(View.GONE);
                includedPriceView.setVisibility(View.VISIBLE);
            } else {
                priceView.setVisibility(View.VISIBLE);
                includedPriceView.setVisibility(View.GONE);
                priceView.setText(BookingUtils.formatPrice(seatReservation.getPrice()));
                ((TextView) findViewById(R.id.reservation_alt_sum)).setText(BookingUtils.formatPrice(seatReservation.getPrice()));
            }
        }

        // From here on bookingInformation is dereferenced without a null check, so
        // setBookingInformation must have run before any refresh with non-null preferences.
        if (reservationPreferences != null) {

            // A confirmed booking shows the unavailable notice and hides preferences and caption;
            // each view is null-checked so a layout without it is tolerated.
            if (bookingInformation.isConfirmed()) {
                final View unavailableView = findViewById(R.id.reservation_unavailable);
                if (unavailableView != null) {
                    unavailableView.setVisibility(View.VISIBLE);
                }
                final View preferencesView = findViewById(R.id.reservation_preferences);
                if (preferencesView != null) {
                    preferencesView.setVisibility(View.GONE);
                }
                final View captionView = findViewById(R.id.reservation_caption);
                if (captionView != null) {
                    captionView.setVisibility(View.GONE);
                }
            } else {
                final View preferencesView = findViewById(R.id.reservation_preferences);
                // This only ever shows preferences; hiding them outside edit mode is left to
                // updateVisibility at the end.
                if (preferencesView != null && editMode) {
                    preferencesView.setVisibility(View.VISIBLE);
                }
                final View captionView = findViewById(R.id.reservation_caption);
                if (captionView != null) {
                    captionView.setVisibility(View.VISIBLE);
                }
                final View unavailableView = findViewById(R.id.reservation_unavailable);
                if (unavailableView != null) {
                    unavailableView.setVisibility(View.GONE);
                }
            }

            // Update image.
            ImageView imageView = (ImageView) findViewById(R.id.reservation_img);
            if (imageView != null) {
                // The main image reflects the chosen preferences, while the alternative image
                // passes null and so always gets the random image for the traveller count.
                imageView.setImageResource(findImageResource(reservationPreferences, travellerCount));
            }
            if (findViewById(R.id.reservation_alt_img) != null) {
                ((ImageView) findViewById(R.id.reservation_alt_img)).setImageResource(findImageResource(null, travellerCount));
            }

            // Update preferences.
            checkRadioByTag(R.id.reservation_carriage, reservationPreferences.getCoachType());
            // Each group gets the button whose tag equals the preference value; a value with no
            // matching tag leaves the group's current choice unchanged.
            checkRadioByTag(R.id.reservation_seat, reservationPreferences.getLocation());
            checkRadioByTag(R.id.reservation_zone, reservationPreferences.getArea());

            String summary;
            Resources res = getContext().getResources();
            // Quick booking shows no summary while editing or unselected. All three values at -1
            // mean no preference and give the plural "any" text. Otherwise three labels are joined
            // by ", ", and an unmatched value contributes "", so the summary can end in ", ".
            if (quickBooking && (editMode || !isReservationSelected())) {
                summary = "";
            } else if (reservationPreferences.getCoachType() == -1 && reservationPreferences.getLocation() == -1
                    && reservationPreferences.getArea() == -1) {
                summary = res.getQuantityString(R.plurals.haf_reservation_summary_any, travellerCount);
            } else {
                summary = "";

                int[] carriagePreferenceValues = res.getIntArray(R.array.haf_booking_reservation_carriage_values);
                String[] carriagePreferenceLabels = res.getStringArray(R.array.haf_booking_reservation_carriage);
                summary += lookupLabel(reservationPreferences.getCoachType(), carriagePreferenceValues, carriagePreferenceLabels);
                summary += ", ";

                int[] seatPreferenceValues = res.getIntArray(R.array.haf_booking_reservation_seat_values);
                String[] seatPreferenceLabels = res.getStringArray(R.array.haf_booking_reservation_seat);
                summary += lookupLabel(reservationPreferences.getLocation(), seatPreferenceValues, seatPreferenceLabels);
                summary += ", ";

                int[] zonePreferenceValues = res.getIntArray(R.array.haf_booking_reservation_zone_values);
                String[] zonePreferenceLabels = res.getStringArray(R.array.haf_booking_reservation_zone);
                summary += lookupLabel(reservationPreferences.getArea(), zonePreferenceValues, zonePreferenceLabels);
            }

            if (findViewById(R.id.reservation_title_details) != null) {
                ((TextView) findViewById(R.id.reservation_title_details)).setText(summary);
            }
            if (findViewById(R.id.reservation_title_details) != null) {
                // An empty summary hides the details line rather than leaving a blank row.
                findViewById(R.id.reservation_title_details).setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
            }

            if (findViewById(R.id.reservation_alt_other) != null) {
                ((RadioButton) findViewById(R.id.reservation_alt_other)).setText(res.getQuantityString(R.plurals.haf_reservation_other, travellerCount));
            }

            if (findViewById(R.id.reservation_alt_other) != null) {
                ((RadioButton) findViewById(R.id.reservation_alt_other)).setOnCheckedChangeListener(checkedChangeListener);
            }
            if (findViewById(R.id.reservation_alt_none) != null) {
                ((RadioButton) findViewById(R.id.reservation_alt_none)).setOnCheckedChangeListener(checkedChangeListener);
            }
        }

        // Runs last so its rules override the image and preferences visibility set above.
        updateVisibility();
    }

    /**
     * Sets the number of traveller to show the correct image.
     */
    public void setTravellerCount(int travellerCount) {
        // Setters store the value and then refresh the whole view at once.
        this.travellerCount = travellerCount;
        updateView();
    }

    public void setBookingInformation(BookingData bookingInfo) {
        this.bookingInformation = bookingInfo;
        // updateCheckedState runs after updateView and, like it, needs a non-null booking.
        updateView();
        updateCheckedState();
    }

    public void updateCheckedState() {
        if (checkBox != null) {
            // The constant-first equals tolerates a null comment; only the exact comment "1" or
            // forceChecked checks the box.
            checkBox.setChecked("1".equals(bookingInformation.getComment()) || forceChecked);
        }
    }

    /**
     * sets the preference to show
     */
    public void setReservationPreferences(ReservationPreferences reservationPreferences) {
        this.reservationPreferences = reservationPreferences;
        updateView();
    }

    /**
     * sets the seat reservation to show the correct price
     */
    public void setSeatReservation(SeatReservation seatReservation) {
        this.seatReservation = seatReservation;
        updateView();
    }

    /**
     * Sets the listener that is told whether a reservation is selected.
     */
    public void setListener(BooleanCallback listener) {
        // Only stores the listener without a refresh; setEditMode is where it is told the current
        // selection.
        this.listener = listener;
    }

    private void checkRadioByTag(int radioGroupId, int value) {
        RadioGroup radioGroup = (RadioGroup) findViewById(radioGroupId);
        if (radioGroup != null) {
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View v = radioGroup.getChildAt(i);
                // A tag matches either as the boxed int or as its decimal string, so an XML string
                // tag "2" matches value 2; if several children match, the last one checked wins.
                if (v.getTag() != null && (v.getTag().equals(value) || v.getTag().equals("" + value))) {
                    radioGroup.check(v.getId());
                }
            }
        }
    }

    /**
     * Checks if the reservation checkbox is enabled or if the reservation deviates.
     * Does not check for price (enabled) and edit state (visibility)
     *
     * @return true if checkbox is checked or the <i>deviating</i> view (alternatives) is enabled. False otherwise.
     */
    public boolean isReservationSelected() {
        // && binds tighter than ||, so this means checked OR (unavailable shown AND alternative
        // shown AND alternative checked). Example: unchecked box, notice visible, "other" visible
        // and checked gives true. Short-circuiting keeps the cast from running on a missing view.
        return (checkBox.isChecked()
                || (findViewById(R.id.reservation_unavailable) != null && findViewById(R.id.reservation_unavailable).getVisibility() == View.VISIBLE)
                && (findViewById(R.id.reservation_alt_other) != null && findViewById(R.id.reservation_alt_other).getVisibility() == View.VISIBLE)
                && ((RadioButton) findViewById(R.id.reservation_alt_other)).isChecked());
    }

    public void setReservationChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public int getSelectedCoachType() {
        final RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.reservation_carriage);
        // Requires the group to exist, a button to be checked and its tag to be numeric. With
        // nothing checked the id is -1, findViewById returns null and getTag throws.
        return Integer.parseInt(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()).getTag().toString());
    }

    public int getSelectedArea() {
        final RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.reservation_zone);
        return Integer.parseInt(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()).getTag().toString());
    }

    public int getSelectedSeat() {
        final RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.reservation_seat);
        return Integer.parseInt(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()).getTag().toString());
    }

    private String lookupLabel(int value, int[] valueArray, String[] labelArray) {
        // Values and labels are parallel arrays; a length mismatch or a value that is not found
        // both yield "", and the first match wins.
        if (valueArray.length != labelArray.length) {
            return "";
        }
        for (int i = 0; i < valueArray.length; i++) {
            if (valueArray[i] == value) {
                return labelArray[i];
            }
        }
        return "";
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // The flag is set before the listener call, and the listener gets the selection as it
        // stands before the refresh.
        this.editMode = editMode;
        if (listener != null) {
            listener.onValueChanged(isReservationSelected());
        }
        updateVisibility();
        // updateView ends in updateVisibility as well, so the call above only matters if
        // updateView fails partway.
        updateView();
    }

    public boolean isQuickBookingMode() {
        return quickBooking;
    }

    public void setQuickBooking(boolean quickBooking) {
        this.quickBooking = quickBooking;
        // Only visibility is refreshed, so the price enablement and summary keep the old mode
        // until the next updateView.
        updateVisibility();
    }

    public int findImageResource(ReservationPreferences preferences, int travellerCount) {
        // Starts from the plain random image, which is also what remains when no case below
        // assigns one.
        int image = R.drawable.haf_reservation_random;
        // No preferences, or isWhatever, picks a random image by traveller count: counts 2 to 5
        // have their own drawables, anything else gets the base one.
        if (preferences == null || preferences.isWhatever()) {
            switch (travellerCount) {
                case 2:
                    image = R.drawable.haf_reservation_random_2;
                    break;
                case 3:
                    image = R.drawable.haf_reservation_random_3;
                    break;
                case 4:
                    image = R.drawable.haf_reservation_random_4;
                    break;
                case 5:
                    image = R.drawable.haf_reservation_random_5;
                    break;
                default:
                    image = R.drawable.haf_reservation_random;
                    break;
            }
        } else {
            // Java matches case labels by value, not by position, so coach type 2 reaches the
            // table case even though default is written before it.
            switch (preferences.getCoachType()) {
                case 0: {//cabin
                    // Cabin: location 0 is row, 1 is window, and any other location falls back to
                    // a cabin image by traveller count.
                    switch (preferences.getLocation()) {
                        case 0: {//row
                            image = R.drawable.haf_reservation_cabin_row;
                            break;
                        }
                        case 1: {//window
                            image = R.drawable.haf_reservation_cabin_window;
                            break;
                        }
                        default: {
                            switch (travellerCount) {
                                case 2:
                                    image = R.drawable.haf_reservation_cabin_2;
                                    break;
                                case 3:
                                    image = R.drawable.haf_reservation_cabin_3;
                                    break;
                                case 4:
                                    image = R.drawable.haf_reservation_cabin_4;
                                    break;
                                case 5:
                                    image = R.drawable.haf_reservation_cabin_5;
                                    break;
                                default:
                                    image = R.drawable.haf_reservation_cabin;
                                    break;
                            }
                            break;
                        }
                    }
                    break;
                }
                default: {//saloon or any other coach type
                    // Every coach type other than 0 and 2 uses the saloon images, with the same
                    // row, window and count fallback as the cabin.
                    switch (preferences.getLocation()) {
                        case 0: {//row
                            image = R.drawable.haf_reservation_saloon_row;
                            break;
                        }
                        case 1: {//window
                            image = R.drawable.haf_reservation_saloon_window;
                            break;
                        }
                        default: {
                            switch (travellerCount) {
                                case 2:
                                    image = R.drawable.haf_reservation_saloon_2;
                                    break;
                                case 3:
                                    image = R.drawable.haf_reservation_saloon_3;
                                    break;
                                case 4:
                                    image = R.drawable.haf_reservation_saloon_4;
                                    break;
                                case 5:
                                    image = R.drawable.haf_reservation_saloon_5;
                                    break;
                                default:
                                    image = R.drawable.haf_reservation_saloon;
                                    break;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 2: {//table
                    // Table: -1 picks by count, 0 and 1 pick row or window, and any other location
                    // keeps the random image. Example: coach 2, location -1 and 3 travellers give
                    // the three-person table image.
                    switch (preferences.getLocation()) {
                        case -1:
                            switch (travellerCount) {
                                case 2:
                                    image = R.drawable.haf_reservation_saloon_table_2;
                                    break;
                                case 3:
                                    image = R.drawable.haf_reservation_saloon_table_3;
                                    break;
                                case 4:
                                    image = R.drawable.haf_reservation_saloon_table_4;
                                    break;
                                case 5:
                                    image = R.drawable.haf_reservation_saloon_table_5;
                                    break;
                                default:
                                    image = R.drawable.haf_reservation_saloon_table;
                                    break;
                            }
                            break;
                        case 0: {//row
                            image = R.drawable.haf_reservation_saloon_table_row;
                            break;
                        }
                        case 1: {//window
                            image = R.drawable.haf_reservation_saloon_table_window;
                            break;
                        }
                    }
                    break;
                }
            }
        }
        return image;
    }

    public boolean isAlternativeOtherSelected() {
        final View unavailableView = findViewById(R.id.reservation_unavailable);
        final View alternativeOtherView = findViewById(R.id.reservation_alt_other);
        // The same test as the alternative half of isReservationSelected, but with the null check
        // also covering the cast.
        return unavailableView != null && unavailableView.getVisibility() == View.VISIBLE
                && alternativeOtherView != null && alternativeOtherView.getVisibility() == View.VISIBLE
                && ((RadioButton) alternativeOtherView).isChecked();
    }

    public boolean isAlternativeNoneSelected() {
        final View unavailableView = findViewById(R.id.reservation_unavailable);
        final View alternativeNoneView = findViewById(R.id.reservation_alt_none);
        // True only when the unavailable notice and the "none" alternative are both visible and
        // "none" is checked.
        return unavailableView != null && unavailableView.getVisibility() == View.VISIBLE
                && alternativeNoneView != null && alternativeNoneView.getVisibility() == View.VISIBLE
                && ((RadioButton) alternativeNoneView).isChecked();
    }

    public void applySelection(BookingData bookingData, SeatReservation seatReservation) {
        // When selected, the getters below throw if any of the three groups has no checked button.
        if (isReservationSelected()) {
            // A fresh preferences object holds the current radio choices, so the booking takes no
            // values from the stored reservationPreferences.
            final ReservationPreferences reservationPreferences = new ReservationPreferences();
            reservationPreferences.setCoachType(getSelectedCoachType());
            reservationPreferences.setArea(getSelectedArea());
            reservationPreferences.setLocation(getSelectedSeat());
            bookingData.setPreferences(reservationPreferences);
            bookingData.setPaid(true);
            bookingData.setSeatReservation(seatReservation);
        } else {
            // When nothing is selected the booking is marked unpaid and its seat reservation is
            // cleared, while its stored preferences are left as they were.
            bookingData.setPaid(false);
            bookingData.setSeatReservation((SeatReservation) null);
        }
    }
}
