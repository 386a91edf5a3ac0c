/*
 * Shows a booking's travellers as a summary (a count image, a title with count and ticket class,
 * and a subtitle listing each traveller's age and reduction card) and, in edit mode, as editable
 * rows with age and reduction spinners, name fields, a ticket-class radio group and a bonus-number
 * field. Two flags, editMode and quickBooking, drive what is shown: updateVisibility switches the
 * fixed controls and updateContent redraws the texts and rebuilds the rows. setBookingInformation
 * has to run before setTravellerList, setBahnBonus or setEditMode, because updateContent reads
 * bookingInformation and bookingOptions without null checks. The click, change and spinner
 * listener objects are each given this view, and the public fields are left open for them.
 * applyTravellers writes the edited names back into a BookingData.
 */
package de.talnolor.framework;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import de.rendavia.mticket.response.CloudAccount;
import de.rendavia.mticket.response.IdentificationForm;
import de.rendavia.mticket.response.BookingData;
import de.rendavia.mticket.response.TravellersRefreshTask;
import de.rendavia.mticket.response.EditModeOnClickListener;
import de.rendavia.mticket.response.ViewModeOnClickListener;
import de.rendavia.mticket.response.RemoveTravellerClickListener;
import de.rendavia.mticket.response.AddTravellerClickListener;
import de.rendavia.mticket.response.ClassCheckedChangeListener;
import de.rendavia.mticket.response.DelayedTextWatcher;
import de.rendavia.mticket.response.TravellerSpinnerListener;
import de.rendavia.mticket.response.BookingUpdateListener;
import de.rendavia.mticket.response.ProviderConfig;
import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.OrderCustomer;
import de.talnolor.pojos.Traveler;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class QixxitBookingTravellersView extends RelativeLayout {

    /**
     * Each radio button's tag holds a class value; getCheckedClass returns the checked one's tag
     * and setCheckedClass picks a button by tag.
     */
    private RadioGroup ticketClassGroup;
    private TextView bahnBonusEdit;

    /**
     * Its getComment() value is used as the ticket class: "1" selects the class-1 label in the
     * title, and in edit mode it is passed to setCheckedClass.
     */
    public BookingData bookingInformation;
    public ProviderConfig bookingOptions;

    public BookingUpdateListener bookingListener;
    /**
     * Returned by isValid. The locals named valid in validateAges and validateNames are separate
     * from this field.
     */
    public boolean valid = true;
    /**
     * Null until setTravellerList. It is held by reference, so the spinner listeners and
     * applyTravellers work on the same Traveler objects.
     */
    public List<Traveler> travellers = null;
    private TextView titleNumView;
    private boolean quickBooking = false;
    private boolean editMode = false;
    /**
     * Title size in pixels, read only by the attribute constructors; 0 means the layout's own size
     * is kept.
     */
    private float textSize = 0f;
    /**
     * A refresh task bound to this view, created once for each view and kept public together with
     * mainHandler.
     */
    public Runnable pendingUpdate = new TravellersRefreshTask(this);
    public Handler mainHandler;

    /**
     * This constructor skips readAttributes, so textSize stays 0 and the title keeps the layout's
     * text size.
     */
    public QixxitBookingTravellersView(Context context) {
        super(context);
        init();
    }

    public QixxitBookingTravellersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init because init applies textSize to the title.
        readAttributes(attrs);
        init();
    }

    public QixxitBookingTravellersView(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        init();
    }

    /**
     * Reads the first attribute of the styleable set as a pixel dimension, falling back to
     * haf_text_size_small.
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray a = getContext()
                .getTheme()
                .obtainStyledAttributes(attrs, de.talnolor.android.R.styleable.C, 0, 0);

        try {
            textSize = a.getDimensionPixelSize(0,
                    getContext().getResources()
                            .getDimensionPixelSize(R.dimen.haf_text_size_small)
            );
        } finally {
            // The TypedArray is recycled in finally, so it is released even if reading fails.
            a.recycle();
        }
    }

    /**
     * Inflates the layout with attachToRoot true, so its views become children of this layout and
     * findViewById on this view reaches them. It then wires the controls to listener objects bound
     * to this view and applies the starting visibility, with both flags false.
     */
    private void init() {

        mainHandler = new Handler(Looper.getMainLooper());

        LayoutInflater.from(getContext()).inflate(
                R.layout.haf_booking_travellers, this, true);

        findViewById(R.id.travellers_edit).setOnClickListener(new EditModeOnClickListener(this));
        findViewById(R.id.travellers_edit_close).setOnClickListener(new ViewModeOnClickListener(this));

        findViewById(R.id.traveller_num_down).setOnClickListener(new RemoveTravellerClickListener(this));
        findViewById(R.id.traveller_num_up).setOnClickListener(new AddTravellerClickListener(this));
        titleNumView = (TextView) findViewById(R.id.travellers_title_num);
        // textSize is only above 0 when an attribute constructor read it, so the plain constructor
        // leaves the size alone.
        if (textSize > 0) {
            titleNumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        ticketClassGroup = (RadioGroup) findViewById(R.id.ticket_class);
        ticketClassGroup.setOnCheckedChangeListener(new ClassCheckedChangeListener(this));

        bahnBonusEdit = (TextView) findViewById(R.id.haf_book_bahnbonus_edit);
        bahnBonusEdit.addTextChangedListener(new DelayedTextWatcher(this));

        updateVisibility();
    }

    /**
     * Example: quickBooking true and editMode false shows the image and the edit button, and hides
     * the close button, the +/- buttons and the traveller list. editMode true hides the image
     * unless quickBooking is set.
     */
    private void updateVisibility() {
        findViewById(R.id.travellers_img).setVisibility(
                quickBooking || !editMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.travellers_edit).setVisibility(quickBooking && !editMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.traveller_num_down).setVisibility(editMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.traveller_num_up).setVisibility(editMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout_divider).setVisibility(editMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.traveller_list).setVisibility(editMode ? View.VISIBLE : View.GONE);

        // The divider was set from editMode alone just above. Whenever ticket_class exists, this
        // block overrides it, so the divider is only shown when the class group is.
        if (findViewById(R.id.ticket_class) != null) {
            if ((bookingOptions == null || bookingOptions.isSearchEnabled())
                    && editMode) {
                findViewById(R.id.ticket_class).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_divider).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ticket_class).setVisibility(View.GONE);
                findViewById(R.id.layout_divider).setVisibility(View.GONE);
            }
        }
        // findViewById returns the first view in this tree with that id, so only one name view is
        // affected here; updateNameVisibility handles those in the list.
        if (findViewById(R.id.haf_book_name) != null) {
            if ((bookingOptions == null || bookingOptions.isBookingEnabled())
                    && editMode) {
                findViewById(R.id.haf_book_name).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.haf_book_name).setVisibility(View.GONE);
            }
        }

        findViewById(R.id.travellers_edit_close).setVisibility(
                quickBooking && editMode ? View.VISIBLE : View.GONE);

        // The bonus field depends only on isOfflineAllowed (or no options yet), not on editMode.
        if (findViewById(R.id.haf_book_bahnbonus_edit) != null) {
            findViewById(R.id.haf_book_bahnbonus_edit).setVisibility(
                    (bookingOptions == null || bookingOptions
                            .isOfflineAllowed()) ? View.VISIBLE : View.GONE);
        }
    }

    public void setTravellerList(List<Traveler> travellers) {
        this.travellers = travellers;
        updateContent();
    }

    /**
     * Takes the options from getBookingDetails, so the argument must not be null; updateContent
     * then runs with whatever travellers list is already set.
     */
    public void setBookingInformation(final BookingData bookingInformation) {
        this.bookingInformation = bookingInformation;
        this.bookingOptions = this.bookingInformation.getBookingDetails();
        updateContent();
    }

    /**
     * Needs travellers and bookingOptions set. In view mode, a request to show names can switch to
     * edit mode. In edit mode, the name views in the list are shown only when both show and
     * isBookingEnabled are true.
     */
    public void updateNameVisibility(boolean show) {

        // automatically show names regardless,
        // if bookingEnabled and names are missing
        if (!editMode && bookingOptions.isBookingEnabled() && show) {
            for (Traveler t : travellers) {
                if (TextUtils.isEmpty(t.getFirstName())
                        || TextUtils.isEmpty(t.getLastName())) {
                    // The loop does not stop here, so each traveller missing a name calls
                    // setEditMode(true) again, and each call rebuilds the rows.
                    setEditMode(true);
                }
            }
        }

        // in edit mode, show names if requested and bookingEnabled
        if (editMode) {
            // Looks for the name id inside each direct child of the list; children that don't
            // contain it are skipped.
            ViewGroup list = (ViewGroup) findViewById(R.id.traveller_list);
            for (int i = 0; i < list.getChildCount(); i++) {
                View nameView = list.getChildAt(i).findViewById(
                        R.id.haf_book_name);
                if (nameView != null) {
                    nameView.setVisibility(show
                            && bookingOptions.isBookingEnabled() ? View.VISIBLE
                            : View.GONE);
                }
            }
        }
    }

    public void setBookingListener(BookingUpdateListener listener) {
        this.bookingListener = listener;
    }

    /**
     * Redraws everything that depends on travellers and options: the background, the count image,
     * the title, the subtitle, the +/- enablement and, in edit mode, the traveller rows.
     */
    public void updateContent() {

        if (quickBooking && editMode) {
            setBackgroundResource(R.drawable.haf_lower_background);
        } else {
            setBackground(null);
        }

        // Only counts from 1 to 5 have an image; any other count keeps whatever image was set
        // before.
        ImageView img = (ImageView) findViewById(R.id.travellers_img);
        // change image for number of travellers
        if (travellers != null && img != null) {
            if (travellers.size() == 1) {
                img.setImageResource(R.drawable.haf_1traveller);
            } else if (travellers.size() == 2) {
                img.setImageResource(R.drawable.haf_2traveller);
            } else if (travellers.size() == 3) {
                img.setImageResource(R.drawable.haf_3traveller);
            } else if (travellers.size() == 4) {
                img.setImageResource(R.drawable.haf_4traveller);
            } else if (travellers.size() == 5) {
                img.setImageResource(R.drawable.haf_5traveller);
            }
        }

        Resources res = getContext().getResources();
        // update title
        int t = travellers != null ? travellers.size() : 0;
        String titleText = t + " ";
        titleText = !editMode ? String
                .format(Locale.getDefault(), "%d %s, %s", t,
                        t == 1 ? res.getString(R.string.haf_traveller) : res.getString(R.string.haf_traveller_pl),
                        "1".equals(bookingInformation.getComment()) ? res.getString(R.string.haf_my_qixxit_bahn_class_1) : res.getString(R.string.haf_my_qixxit_bahn_class_0))
                : t == 1 ? titleText + res.getString(R.string.haf_traveller) : titleText + res.getString(R.string.haf_traveller_pl);

        titleNumView.setText(titleText);

        if (!editMode && travellers != null) {
            // also update subtitle
            String customText = "";
            List<String> cardCodes = Arrays.asList(res.getStringArray(R.array.haf_bahncard_booking_codes));
            String[] cardNames = res.getStringArray(R.array.haf_traveller_reductions);
            for (Traveler trav : travellers) {
                if (customText.length() > 0) {
                    customText += "\n";
                }

                // Only for the hvv vendor label does each line start with the traveller's first
                // and last name.
                if (bookingOptions.getLabel().equalsIgnoreCase(ProviderConfig.hvvVendorCode)) {
                    customText += trav.getFirstName() + " " + trav.getLastName() + ", ";
                }

                String cardType = trav.getCardType();
                if (cardType == null) {
                    cardType = "";
                }
                // The codes and display names are matched by index. Example: a code at index 2
                // shows cardNames[2]. A code not in the list is shown as it is, and a null card
                // becomes "".
                int cardIdx = cardCodes.indexOf(cardType);
                if (cardIdx >= 0 && cardIdx < cardNames.length) {
                    cardType = cardNames[cardIdx];
                }

                // Each line reads "<age> <years label> - <card>", for example "30 <years> - <card
                // name>".
                customText += String.format(Locale.getDefault(), "%d %s - %s",
                        trav.getAge(), res.getString(R.string.haf_booking_overview_years_age), cardType);
            }
            // getBahnBonus strips whitespace and returns null when empty, so the bonus line
            // appears only when the field holds a non-blank value.
            if (!TextUtils.isEmpty(getBahnBonus())) {
                customText += "\n" + res.getString(R.string.haf_booking_overview_bahn_bonus);
            }
            TextView tv = (TextView) findViewById(R.id.travellers_title_details);
            tv.setText(customText);
            findViewById(R.id.travellers_title_details).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.travellers_title_details).setVisibility(View.GONE);
        }

        // Minus stays enabled only above one traveller; plus is disabled once the count reaches
        // getMaxPassengers. For example, with a maximum of 5 and 5 travellers, plus is off.
        findViewById(R.id.traveller_num_down).setEnabled(t > 1);
        findViewById(R.id.traveller_num_up).setEnabled(
                t < bookingOptions.getMaxPassengers());

        // Children tagged "keep" survive the rebuild. The rest are collected first and removed
        // afterwards, because removing while walking by index would shift the remaining children.
        if (editMode) {
            ViewGroup list = (ViewGroup) findViewById(R.id.traveller_list);
            int childs = list.getChildCount();
            List<View> remove = new LinkedList<View>();
            for (int i = 0; i < childs; i++) {
                View child = list.getChildAt(i);
                if (child != null) {
                    if (!"keep".equals(child.getTag())) {
                        remove.add(child);
                    }
                }
            }
            for (View child : remove) {
                list.removeView(child);
            }
            addTravellerViews(list);
            if (bookingInformation != null) {
                // Restores the class selection after the rows are rebuilt, using the booking's
                // comment value as the tag.
                setCheckedClass(bookingInformation.getComment());
            }
        }
    }

    /**
     * Builds one row for each traveller, with a reduction spinner and an age spinner sharing one
     * listener, plus a name view. Only the first traveller's row is inserted at index 0 and has
     * its spinners preset from its data; later rows are appended with their spinners at their
     * first item.
     */
    private void addTravellerViews(ViewGroup list) {
        Resources res = getContext().getResources();
        String[] cardCodes = res.getStringArray(R.array.haf_bahncard_booking_codes);

        for (int i = 0; travellers != null && i < travellers.size(); i++) {
            Traveler traveller = travellers.get(i);

            // Inflated with attachToRoot false, so the list's layout params are used but the views
            // are added only below, in the chosen order.
            View travellerView = LayoutInflater.from(getContext()).inflate(
                    R.layout.haf_traveller_booking, list, false);

            View nameView = LayoutInflater.from(getContext()).inflate(
                    R.layout.haf_traveller_name, list, false);

            if (nameView != null) {
                ((TextView) nameView.findViewById(R.id.haf_book_name_edit))
                        .setText(traveller.getFirstName());
                ((TextView) nameView.findViewById(R.id.haf_book_surname_edit))
                        .setText(traveller.getLastName());
            }

            ArrayAdapter<String> reductionsAdapter = new ArrayAdapter<String>(
                    getContext(), R.layout.haf_simple_spinner_item);

            // Reduction positions line up with the cardCodes indices, which is why a code's index
            // is later used directly as the spinner position.
            for (String ent : res.getStringArray(R.array.haf_traveller_reductions)) {
                reductionsAdapter.add(ent);
            }
            reductionsAdapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
            Spinner spinner = (Spinner) travellerView.findViewById(R.id.traveller_reduction);
            spinner.setAdapter(reductionsAdapter);
            spinner.setPrompt(reductionsAdapter.getItem(0));

            ArrayAdapter<CharSequence> ageAdapter = new ArrayAdapter<CharSequence>(
                    getContext(), R.layout.haf_simple_spinner_item);
            // Position 0 is the placeholder label and position k+1 is age k, for ages 0 through
            // 120, making 122 entries.
            ageAdapter.add(res.getString(R.string.haf_myqixxit_age));
            for (int k = 0; k <= 120; k++) {
                ageAdapter.add(k + " " + res.getString(R.string.haf_age_abbreviation));
            }
            ageAdapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
            Spinner spinnerAge = (Spinner) travellerView.findViewById(R.id.traveller_age);
            spinnerAge.setAdapter(ageAdapter);
            spinnerAge.setPrompt(ageAdapter.getItem(0));

            // one listener handles both the reduction and the age selection
            TravellerSpinnerListener listener =
                    new TravellerSpinnerListener(this, traveller, spinner, spinnerAge, cardCodes, nameView);

            spinner.setOnItemSelectedListener(listener);
            spinnerAge.setOnItemSelectedListener(listener);

            if (i > 0) {
                list.addView(travellerView);
                // For rows after the first, the name view is added only when booking is enabled.
                if (bookingOptions.isBookingEnabled()) {
                    list.addView(nameView);
                }
            } else {
                // The first traveller's row goes to index 0, above any kept children. Its name
                // view is left out for the db vendor label.
                list.addView(travellerView, 0);
                if (bookingOptions.isBookingEnabled()
                        && !ProviderConfig.dbVendorCode.equals(bookingOptions.getLabel())) {
                    list.addView(nameView);
                }
                // Age k maps to position k+1. For example, age 30 selects position 31, and an age
                // of -1 selects the placeholder at position 0.
                spinnerAge.setSelection(traveller.getAge() + 1);
                if (traveller.getCardType() != null) {
                    // The first matching code's index becomes the spinner position. With no match,
                    // the spinner stays at its default first item.
                    for (int k = 0; k < cardCodes.length; k++) {
                        if (traveller.getCardType().equals(cardCodes[k])) {
                            spinner.setSelection(k);
                            break;
                        }
                    }
                } else {
                    spinner.setSelection(0);
                }
                // Shows the bonus field again when offline use is allowed, in case
                // updateVisibility hid it.
                if (bookingOptions == null || bookingOptions.isOfflineAllowed()) {
                    for (int id : new int[]{R.id.haf_book_bahnbonus_edit}) {
                        View viewToShow = findViewById(id);
                        if (viewToShow != null) {
                            viewToShow.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * The connection's own section price is a single fare without reduction card, so it is
     * compared with the offers only while one traveller without a card is booked.
     */
    public boolean isComparisonEnabled() {
        return travellers != null && travellers.size() == 1
                && TextUtils.isEmpty(travellers.get(0).getCardType());
    }

    /**
     * Returns null when search is disabled or when no button is checked, which
     * getCheckedRadioButtonId reports as -1.
     */
    public String getCheckedClass() {
        if ((bookingOptions == null || bookingOptions.isSearchEnabled())
                && ticketClassGroup.getCheckedRadioButtonId() != -1) {
            return (String) findViewById(ticketClassGroup
                    .getCheckedRadioButtonId()).getTag();
        }
        return null;
    }

    /**
     * Every child of the group must be a RadioButton with a non-null tag. A null value matches
     * none, and if several tags match, the last one stays checked.
     */
    public void setCheckedClass(String value) {
        for (int k = 0; k < ticketClassGroup.getChildCount(); k++) {
            RadioButton child = (RadioButton) ticketClassGroup.getChildAt(k);
            if (child.getTag().toString().equals(value)) {
                ticketClassGroup.check(child.getId());
            }
        }
    }

    /**
     * All whitespace is removed, for example "1234 5678" becomes "12345678". The result is null
     * when offline use isn't allowed or the field is empty.
     */
    public String getBahnBonus() {
        if ((bookingOptions == null || bookingOptions.isOfflineAllowed())
                && bahnBonusEdit != null
                && !TextUtils.isEmpty(bahnBonusEdit.getText().toString())) {
            return bahnBonusEdit.getText().toString().replaceAll("\\s", "");
        }
        return null;
    }

    /**
     * updateContent runs afterwards so the subtitle's bonus line follows the new value.
     */
    public void setBahnBonus(String bahnBonus) {
        if (bahnBonusEdit != null) {
            bahnBonusEdit.setText(bahnBonus);
        }
        updateContent();
    }

    /**
     * Fails if any age is negative, or, unless genericSingleTraveler is set, if the oldest age is
     * below getMaxDays(). Example: a limit of 18 with ages 10 and 12 gives a maximum of 12, which
     * is below 18, so the check fails. travellers must not be null.
     */
    public boolean validateAges(ScrollView scroll, boolean genericSingleTraveler) {
        boolean valid = true;
        int maxAge = 0;
        for (Traveler trav : travellers) {
            if (trav.getAge() < 0) {
                valid = false;
            }
            maxAge = Math.max(trav.getAge(), maxAge);
        }
        if (valid && !genericSingleTraveler && maxAge < bookingOptions.getMaxDays()) {
            valid = false;
        }

        TextView errorView = ((TextView) findViewById(R.id.haf_book_traveller_age_error));
        if (errorView != null) {
            // Only the hvv vendor label swaps in its own message; for other labels the layout's
            // text stays.
            if (bookingOptions.getLabel().equalsIgnoreCase(ProviderConfig.hvvVendorCode)) {
                ((TextView) findViewById(R.id.haf_book_traveller_age_error)).setText(
                        R.string.haf_booking_hvv_options_traveller_age_error);
            }
            errorView.setVisibility(valid ? View.GONE : View.VISIBLE);
            if (!valid && scroll != null) {
                // On failure the optional scroll view moves so the error view's top position comes
                // into view.
                scroll.smoothScrollTo(0, errorView.getTop());
            }
        }
        return valid;
    }

    /**
     * Passes every child of the list to IdentificationForm.validateGroup with the first- and
     * last-name field ids. Each call's result feeds into the next, and the last call's return
     * value is the result.
     */
    public boolean validateNames() {
        int[] ids = new int[]{R.id.haf_book_name_edit,
                R.id.haf_book_surname_edit};
        boolean valid = true;

        ViewGroup list = (ViewGroup) findViewById(R.id.traveller_list);
        int childs = list.getChildCount();

        for (int i = 0; i < childs; i++) {
            View child = list.getChildAt(i);

            valid = IdentificationForm.validateGroup(child, ids, R.id.haf_book_traveller_error, valid);

        }

        return valid;
    }

    /**
     * Visibility is updated before updateContent, which also rebuilds the rows when entering edit
     * mode.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
        updateVisibility();
        updateContent();
    }

    /**
     * Only the visibility changes here; the background follows quickBooking at the next
     * updateContent.
     */
    public void setQuickBooking(boolean quickBooking) {
        this.quickBooking = quickBooking;
        updateVisibility();
    }

    /**
     * Copies first and last names by index from the view's travellers into data's travellers.
     * Nothing is copied when the two lists differ in size.
     */
    public void applyTravellers(BookingData data, boolean allowUserUpdate) {
        if (data.getTravelers().size() == travellers.size()) {
            for (int i = 0; i < travellers.size(); i++) {
                Traveler trav = data.getTravelers().get(i);
                Traveler viewTraveller = travellers.get(i);
                trav.setFirstName(viewTraveller.getFirstName());
                trav.setLastName(viewTraveller.getLastName());

                // For the first traveller, when no account is logged in, the label is hvv and
                // allowUserUpdate is set, the names also go into the customer, which is created if
                // absent.
                if (i == 0 && !CloudAccount.isLoggedIn() && data.getBookingDetails().getLabel().equalsIgnoreCase(ProviderConfig.hvvVendorCode)
                        && allowUserUpdate) {
                    OrderCustomer c = data.getCustomer();
                    if (c == null) {
                        c = new OrderCustomer();
                    }
                    c.setFirstName(viewTraveller.getFirstName());
                    c.setLastName(viewTraveller.getLastName());
                    data.setCustomer(c);
                }
            }
        }
    }
}
