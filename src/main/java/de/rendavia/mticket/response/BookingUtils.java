/*
 * Static helpers for the booking screens and the stored tickets of the cloud profile. Parsers turn
 * compact day/time strings and yyyymmdd dates into values, and formatters render prices and dates.
 * Spinner helpers fill date, year and country spinners and read their selection back.
 * syncBookingData and transferCardData copy customer, address, preference and payment fields
 * between a BookingData and either the current UserProfile or a StoredData, in a direction chosen
 * by a flag; createBooking builds a BookingData and runs the profile-to-booking copy. The ticket
 * helpers share one file-naming scheme (user id + order id + transaction number + running number +
 * ".png"): retrieveTickets writes these files and deleteTicketImages removes them. getTickets
 * splits the profile's CloudTicketData into current and past lists, and registerTickets blocks the
 * calling thread until a sync callback releases a local lock.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.rendavia.mticket.model.ticket.TicketIdentification;
import de.rendavia.mticket.model.ticket.TicketReference;
import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.AbrufRequest;
import de.talnolor.pojos.AbrufResponse;
import de.talnolor.pojos.BaseCardData;
import de.talnolor.pojos.BookingThingy;
import de.talnolor.pojos.BuchungResponse;
import de.talnolor.pojos.CloudTicketData;
import de.talnolor.pojos.CreditCardData;
import de.talnolor.pojos.CreditCardType;
import de.talnolor.pojos.HVVBookingThingy;
import de.talnolor.pojos.HVVBuchungResponse;
import de.talnolor.pojos.IdentityCardType;
import de.talnolor.pojos.OrderCustomer;
import de.talnolor.pojos.ReservationPreferences;
import de.talnolor.pojos.SEPACardData;
import de.talnolor.pojos.StoredData;
import de.talnolor.pojos.Traveler;

import io.card.payment.CardIOActivity;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is a collection of static methods, which frequently used by journey booking handling.
 */
public class BookingUtils {
    /**
     * Shared formatter returned by getDateTimeFormat; it renders two-digit day, month and year,
     * then " - ", then hour and minute followed by a literal "h".
     */
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd.MM.yy - HH:mm 'h'", java.util.Locale.GERMAN);
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy", java.util.Locale.GERMAN);
    /**
     * getTickets uses this order for current tickets, and validToComparator for past tickets.
     */
    private static final Comparator<CloudTicketData> validFromComparator = new DepartureComparator();
    private static final Comparator<CloudTicketData> validToComparator = new TicketTimeComparator();

    /**
     * Converts "HH:MM" or "<days>dHH:MM" into one int in HHMM form, where each day adds 2400. For
     * example "1d08:15" gives 2400 + 800 + 15 = 3215, and "08:15" gives 815. Any failure,
     * including null input, a missing colon or more than one "d", is logged and yields -1.
     */
    public static int parseHciTime(String hciTime) {
        int value = -1;
        try {
            int min = 0;
            int offs = 0;
            // Two parts mean a leading day count and put the time in dt[1]. With one part, offs
            // stays 0 and dt[0] is the time.
            String[] dt = hciTime.split("d");
            if (dt.length == 2) {
                offs++;
                min = Integer.parseInt(dt[0]) * 2400;
            }
            // The hour is scaled by 100, not 60, so the result is an HHMM number and not a count
            // of minutes.
            min += Integer.parseInt(dt[offs].split(":")[0]) * 100;
            min += Integer.parseInt(dt[offs].split(":")[1]);

            value = min;
        } catch (Exception e) {
            Log.i("HCIFormatter", hciTime + " can not be converted", e);
        }
        return value;
    }

    /**
     * Splits a yyyymmdd number arithmetically: value / 10000 is the year, (value % 10000) / 100
     * the month and value % 100 the day. These are rebuilt as a zero-padded ISO date. Non-numeric
     * input throws NumberFormatException to the caller.
     */
    public static DateTimeUtil parseCompactDate(String dateValue) {
        int value = Integer.parseInt(dateValue);
        String dateString = String.format(java.util.Locale.GERMAN, "%d-%02d-%02d",
                value / 10000, (value % 10000) / 100, (value % 100));
        return DateTimeUtil.parseIso8601(dateString);
    }

    public static Format getDateTimeFormat() {
        return dateTimeFormat;
    }

    public static Format getDateFormat() {
        return dateFormat;
    }

    /**
     * Builds the ticket header row as "<ticket title> - <count> <traveller word>" above the given
     * date text, with the provider icon on the right. Any count other than 1, including 0, takes
     * the plural string.
     */
    public static void addTravellerHeader(Context ctx, LinearLayout layout, int count, String txDate, ProviderConfig provider) {
        // The layout is inflated with attachToRoot false so that the parent's layout params apply;
        // the explicit addView at the end then appends it.
        RelativeLayout header = (RelativeLayout) LayoutInflater.from(ctx).inflate(R.layout.haf_booking_ticket_header, layout, false);
        String headLine = String.format(Locale.getDefault(), "%s - %d %s",
                provider.getTicketTitle(),
                count, /* specialty: assumes that after 1 there is a plural form */
                ctx.getResources().getString(count == 1 ? R.string.haf_traveller : R.string.haf_traveller_pl));
        TextView headView = (TextView) header.findViewById(R.id.ticket_line1);
        headView.setText(headLine);
        headView = (TextView) header.findViewById(R.id.ticket_line2);
        headView.setText(txDate);

        ImageView iconView = (ImageView) header.findViewById(R.id.ticket_logo_right);
        iconView.setImageDrawable(provider.getIcon());

        layout.addView(header);

    }

    /**
     * Registers a BackgroundAlignListener on the view's tree observer only when both child ids
     * resolve. If either is missing nothing is registered, and the passed listener is never
     * invoked.
     */
    public static void addAlignedLayoutListener(View view, int fixViewId, int alignViewId, ViewTreeObserver.OnGlobalLayoutListener listener) {
        View alignView = view.findViewById(alignViewId);
        View fixView = view.findViewById(fixViewId);
        if (alignView != null && fixView != null) {
            ViewTreeObserver obs = view.getViewTreeObserver();
            obs.addOnGlobalLayoutListener(new BackgroundAlignListener(view, alignView, fixView, listener));
        }
    }

    /**
     * Formats a price given in cents as euros with a comma separator. For example 1999 becomes
     * "19,99 €" and 5 becomes "0,05 €"; because grouping is off, 123456 becomes "1234,56 €".
     */
    public static String formatPrice(int price) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        DecimalFormat f = new DecimalFormat("0.00 \u20ac", symbols);
        f.setGroupingUsed(false); // always just 0.00
        return f.format(price/100.0);
    }

    /**
     * Each spinner is filled only when its resource id is positive and the view contains it. Day
     * entries are "01".."31" and month entries "01".."12", as zero-padded strings that
     * getSpinnerValue parses back to ints.
     */
    public static void fillDateSpinners(TalnolorContext app, View view, int resDay, int resMonth, int resYear, int minYear, int maxYear) {
        if (resDay > 0) {
            Spinner sp = (Spinner) view.findViewById(resDay);
            if (sp != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(app.getContext(), R.layout.haf_simple_spinner_item);
                for (int i = 1; i <= 31; i++) {
                    adapter.add("" + ((i < 10) ? "0" : "") + i);
                }
                adapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
                sp.setAdapter(adapter);
            }
        }

        if (resMonth > 0) {
            Spinner sp = (Spinner) view.findViewById(resMonth);
            if (sp != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(app.getContext(), R.layout.haf_simple_spinner_item);
                for (int i = 1; i <= 12; i++) {
                    adapter.add("" + ((i < 10) ? "0" : "") + i);
                }
                adapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
                sp.setAdapter(adapter);
            }
        }

        if (resYear > 0) {
            Spinner sp = (Spinner) view.findViewById(resYear);
            if (sp != null) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(app.getContext(), R.layout.haf_simple_spinner_item);
                // field 1: the year
                int curYear = (new DateTimeUtil()).getField(1);
                // A non-positive minimum means the current year and a non-positive maximum means
                // current + 20, so passing 0 and 0 gives 21 ascending entries.
                if (minYear <= 0) {
                    minYear = curYear;
                }
                if (maxYear <= 0) {
                    maxYear = curYear + 20;
                }
                // A range that does not start at the current year, such as 1900 up to the current
                // year, is listed newest first. A range starting now is listed ascending.
                if (minYear != curYear) {
                    for (int i = maxYear; i >= minYear; i--) {
                        adapter.add("" + i);
                    }
                } else {
                    for (int i = minYear; i <= maxYear; i++) {
                        adapter.add("" + i);
                    }
                }
                adapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
                sp.setAdapter(adapter);
            }
        }
    }

    /**
     * Fills the spinner with the codes of CountryList in list order. defaultValue is applied only
     * when it is a valid position; otherwise the spinner keeps its default selection.
     */
    public static void fillTravellerSpinner(TalnolorContext app, View view, int resId, int defaultValue) {
        Spinner sp = (Spinner) view.findViewById(resId);
        if (sp != null) {
            CountryList list = new CountryList(app.getContext());
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(app.getContext(), R.layout.haf_simple_spinner_item);
            for (int i = 0; i < list.getCount(); i++) {
                adapter.add(list.getCode(i));
            }
            adapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
            sp.setAdapter(adapter);
            if (defaultValue >= 0 && defaultValue < adapter.getCount()) {
                sp.setSelection(defaultValue);
            }
        }
    }

    /**
     * Parses the selected item's text as an Integer. Returns null when the spinner is missing,
     * nothing is selected (the resulting exception is swallowed) or the text is not numeric. A
     * zero-padded "07" from fillDateSpinners gives 7.
     */
    public static Integer getSpinnerValue(View view, int resId) {
        Integer value = null;
        try {
            Spinner s = (Spinner) view.findViewById(resId);
            if (s != null) {
                String v = s.getSelectedItem().toString();
                value = Integer.parseInt(v);
            }
        } catch (Exception e) { /* Intentionally left blank */}
        return value;
    }

    /**
     * Returns the selected position, or null when the spinner is missing or reports no selection
     * (-1).
     */
    public static Integer getSpinnerPosition(View view, int resId) {
        Integer value = null;
        try {
            Spinner s = (Spinner) view.findViewById(resId);
            if (s != null && s.getSelectedItemPosition() >= 0) {
                value = s.getSelectedItemPosition();
            }
        } catch (Exception e) { /* Intentionally left blank */}
        return value;
    }

    /**
     * Counterpart of getSpinnerPosition for restoring a selection. A null value, a missing
     * spinner, a missing adapter or an out-of-range position leaves the spinner unchanged.
     */
    public static void setSpinnerPosition(View view, int resId, Integer value) {
        if (value != null) {
            Spinner s = (Spinner) view.findViewById(resId);
            if (s != null && s.getAdapter() != null) {
                if (value >= 0 && value < s.getAdapter().getCount()) {
                    s.setSelection(value);
                }
            }
        }
    }

    /**
     * Builds an unconfirmed BookingData from the request and trip. index is matched against the
     * trip's ticket counts via findIndexOfId to pick the traveller limit, and the stored
     * travellers are capped at the provider's passenger maximum. Profile data is merged in
     * afterwards.
     */
    public static BookingData createBooking(
            TalnolorContext app, JourneyRequest jr, Trip tr, int index, ProviderConfig config) {

        BookingData bookingData = new BookingData();

        bookingData.setConfirmed(false);
        bookingData.setInvoice(jr);
        bookingData.setPaymentInfo(tr);
        bookingData.setStatus(index);
        // findIndexOfId yields -1 when no ticket count equals index.
        bookingData.setTravelerLimit(tr.getNumberAt(findIndexOfId(tr, index)));
        bookingData.setBookingDetails(config);
        bookingData.setTravelers(loadTravelers(app, config.getMaxPassengers()));

        {
            // HVV bookings take this path even without a login. syncBookingData still does nothing
            // if the current profile is null.
            if (CloudAccount.isLoggedIn() || ProviderConfig.hvvVendorCode.equals(config.getLabel())) {
                /* synchronize Data if not done yet */
                if (bookingData.getCustomer() == null) {
                    // Passing false copies profile values into the booking. checkList false skips
                    // the login check inside, a null app skips the BahnCard lookup, and commit has
                    // no effect in this direction.
                    syncBookingData(bookingData, false, CloudAccount.getCurrentProfile(), false, null, false);
                }
                /* special Bahnbonus handling */
                UserProfile profile = CloudAccount.getCurrentProfile();
                if (profile != null && profile.getPreferences() != null && !TextUtils.isEmpty(profile.getPreferences().getBahnBonusNr())) {
                    // The profile's BahnBonus number is kept in the booking's departure field;
                    // syncBookingData reads it back from getDeparture when copying toward the
                    // profile.
                    bookingData.setDeparture(profile.getPreferences().getBahnBonusNr());
                }
            }
        }
        return bookingData;
    }

    /**
     * Scans every ticket position without breaking, so the last position whose count equals id
     * wins. For example counts [3, 5, 3] with id 3 give 2; no match gives -1.
     */
    public static int findIndexOfId(Trip t, int id) {
        int value = -1;
        for (int i = 0; i < t.getTicketCount(); i++) {
            if (id == t.getCountAt(i)) {
                value = i;
            }
        }
        return value;
    }

    /**
     * With fromProfileToBooking true, the booking's values fill only empty profile name, address
     * and contact fields, while coach type, location and area overwrite the profile's preferences.
     * Profile and preferences are saved only if commit is set. With false, non-empty profile
     * values overwrite the booking's customer, contact and preference objects, which are created
     * if missing and then set on the booking. checkList true limits the run to a logged-in
     * account. The profile's preferences are returned, or null when nothing ran.
     */
    public static JourneyPreferences syncBookingData(BookingData b, boolean fromProfileToBooking, UserProfile profile, boolean checkList, TalnolorContext app, boolean commit) {
        JourneyPreferences journeyPreferences = null;
        if (!checkList || CloudAccount.isLoggedIn()) {
            if (profile != null) {
                OrderCustomer customer = b.getCustomer();
                ContactDetails cd = b.getContactDetails();
                ReservationPreferences rp = b.getPreferences();
                /* booking is filled from the profile, so if not existing, create object */
                if (!fromProfileToBooking) {
                    // Creating the objects here means that the booking-direction setters below
                    // never act on null.
                    if (customer == null) customer = new OrderCustomer();
                    if (cd == null) cd = new ContactDetails();
                    if (rp == null) rp = new ReservationPreferences();
                }

                // salutation and gender
                if (fromProfileToBooking && customer != null && !TextUtils.isEmpty(customer.getSalutation()) && TextUtils.isEmpty(profile.getSalutation())) {
                    profile.setSalutation(customer.getSalutation());
                } else if (!fromProfileToBooking && !TextUtils.isEmpty(profile.getSalutation())) {
                    customer.setSalutation(profile.getSalutation());
                }
                // first name
                if (fromProfileToBooking && customer != null && !TextUtils.isEmpty(customer.getFirstName()) && TextUtils.isEmpty(profile.getForename())) {
                    profile.setForename(customer.getFirstName());
                } else if (!fromProfileToBooking && !TextUtils.isEmpty(profile.getForename())) {
                    customer.setFirstName(profile.getForename());
                }
                // last name
                if (fromProfileToBooking && customer != null && !TextUtils.isEmpty(customer.getLastName()) && TextUtils.isEmpty(profile.getSurname())) {
                    profile.setSurname(customer.getLastName());
                } else if (!fromProfileToBooking && !TextUtils.isEmpty(profile.getSurname())) {
                    customer.setLastName(profile.getSurname());
                }
                // street
                if (fromProfileToBooking && TextUtils.isEmpty(profile.getStreet()) && ((cd != null && !TextUtils.isEmpty(cd.name)) || (customer != null && !TextUtils.isEmpty(customer.getStreet())))) {
                    profile.setStreet(cd.name);
                } else if (!fromProfileToBooking && !TextUtils.isEmpty(profile.getStreet())) {
                    cd.name = profile.getStreet();
                    customer.setStreet(profile.getStreet());
                }
                // number
                if (fromProfileToBooking && TextUtils.isEmpty(profile.getStreetNumber()) && (cd != null && !TextUtils.isEmpty(cd.phone) || (customer != null && !TextUtils.isEmpty(customer.getNumber())))) {
                    profile.setStreetNumber(cd.phone);
                } else if (!fromProfileToBooking && !TextUtils.isEmpty(profile.getStreetNumber())) {
                    cd.phone = profile.getStreetNumber();
                    customer.setNumber(profile.getStreetNumber());
                }
                // zip
                if (fromProfileToBooking && customer != null && !TextUtils.isEmpty(customer.getZipCode()) && TextUtils.isEmpty(profile.getZipCode())) {
                    profile.setZipCode(customer.getZipCode());
                } else if (!fromProfileToBooking && !TextUtils.isEmpty(profile.getZipCode())) {
                    customer.setZipCode(profile.getZipCode());
                }
                // city
                if (fromProfileToBooking && customer != null && !TextUtils.isEmpty(customer.getCity()) && TextUtils.isEmpty(profile.getCity())) {
                    profile.setCity(customer.getCity());
                } else if (!fromProfileToBooking && !TextUtils.isEmpty(profile.getCity())) {
                    customer.setCity(profile.getCity());
                }
                // country
                if (fromProfileToBooking && customer != null && !TextUtils.isEmpty(customer.getCountry()) && TextUtils.isEmpty(profile.getCountry())) {
                    profile.setCountry(customer.getCountry());
                } else if (!fromProfileToBooking && !TextUtils.isEmpty(profile.getCountry())) {
                    customer.setCountry(profile.getCountry());
                }
                // email
                if (fromProfileToBooking && customer != null && !TextUtils.isEmpty(customer.getEmail()) && TextUtils.isEmpty(profile.getEmail())) {
                    profile.setEmail(customer.getEmail());
                } else if (!fromProfileToBooking && !TextUtils.isEmpty(profile.getEmail())) {
                    customer.setEmail(profile.getEmail());
                }
                // customer nr
                if (!fromProfileToBooking && !TextUtils.isEmpty(profile.getCustomerNumber())) {
                    customer.setCustomerNumber(profile.getCustomerNumber());
                }
                // journey Preferences
                journeyPreferences = profile.getPreferences();
                if (journeyPreferences != null) {
                    // Unlike the personal fields, the booking's coach type, location and area
                    // replace the profile's values even when they are null. The reverse direction
                    // copies only non-null values.
                    if (fromProfileToBooking && rp != null) {
                        journeyPreferences.setCoachType(rp.getCoachType());
                    } else if (!fromProfileToBooking && journeyPreferences.getCoachType() != null) {
                        rp.setCoachType(journeyPreferences.getCoachType());
                    }

                    if (fromProfileToBooking && rp != null) {
                        journeyPreferences.setLocation(rp.getLocation());
                    } else if (!fromProfileToBooking && journeyPreferences.getLocation() != null) {
                        rp.setLocation(journeyPreferences.getLocation());
                    }

                    if (fromProfileToBooking && rp != null) {
                        journeyPreferences.setArea(rp.getArea());
                    } else if (!fromProfileToBooking && journeyPreferences.getArea() != null) {
                        rp.setArea(journeyPreferences.getArea());
                    }

                    // Traveller-dependent preferences are synced only for bookings that are not
                    // one-way; t is the first traveller, or null when there are none.
                    if (!b.isOneWay()) {
                        Traveler t = null;
                        if (b.getTravelers() != null && !b.getTravelers().isEmpty()) {
                            t = b.getTravelers().get(0);
                        }
                        // Reservation is only ever switched on here, never off.
                        if (fromProfileToBooking && rp != null && !rp.isWhatever()) {
                            journeyPreferences.setReservationEnabled(true);
                        }
                        if (fromProfileToBooking && app != null && t != null) {
                            // The BahnCard preference becomes the position of the first
                            // traveller's card code in the resource array. It stays unchanged when
                            // no code matches, and the last match wins if codes repeat.
                            String[] codes = app.getContext().getResources().getStringArray(R.array.haf_bahncard_booking_codes);
                            for (int i = 0; i < codes.length; i++) {
                                if (codes[i].equals(t.getCardType())) {
                                    journeyPreferences.setBahnCard(i);
                                }
                            }
                        }
                        // if departure is set, e.g. card number or bahnbo. number, set in journey Preferences
                        if (fromProfileToBooking && !TextUtils.isEmpty(b.getDeparture()) && TextUtils.isEmpty(journeyPreferences.getBahnBonusNr())) {
                            journeyPreferences.setBahnBonusNr(b.getDeparture());
                        }

                        if (fromProfileToBooking && t != null) {
                            profile.setAge(t.getAge());
                        }
                        // Klasse setzen
                        if (fromProfileToBooking) {
                            // Only a comment of exactly "1" selects first class; anything else,
                            // null included, gives 2.
                            journeyPreferences.setTrainTariffClass("1".equals(b.getComment()) ? 1 : 2);
                        }
                    }
                }

                // In the profile direction nothing reaches the booking. In the booking direction
                // the three objects, possibly newly created, are always attached.
                if (fromProfileToBooking) {
                    if (commit) {
                        if (journeyPreferences != null) {
                            journeyPreferences.save();
                        }
                        profile.save();
                    }
                } else {
                    b.setCustomer(customer);
                    b.setContactDetails(cd);
                    b.setPreferences(rp);
                }
            }
        }
        return journeyPreferences;
    }

    /**
     * Maps aisle and window seat codes between the app's own integer resources and the
     * *_hafascloud resources. toPublic true maps toward the hafascloud values, and any other type
     * is returned unchanged. If two resources share a value, the earlier branch wins.
     */
    public static int convertSeatType(Context ctx, int type, boolean toPublic) {
        if (toPublic && type ==
                ctx.getResources().getInteger(R.integer.haf_booking_reservation_seat_aisle)) {
            return ctx.getResources().getInteger(R.integer.haf_booking_reservation_seat_aisle_hafascloud);
        } else if (!toPublic && type ==
                ctx.getResources().getInteger(R.integer.haf_booking_reservation_seat_aisle_hafascloud)) {
            return ctx.getResources().getInteger(R.integer.haf_booking_reservation_seat_aisle);
        } else if (toPublic && type ==
                ctx.getResources().getInteger(R.integer.haf_booking_reservation_seat_window)) {
            return ctx.getResources().getInteger(R.integer.haf_booking_reservation_seat_window_hafascloud);
        } else if (!toPublic && type ==
                ctx.getResources().getInteger(R.integer.haf_booking_reservation_seat_window_hafascloud)) {
            return ctx.getResources().getInteger(R.integer.haf_booking_reservation_seat_window);
        } else {
            return type;
        }
    }

    /**
     * Forward mode treats v as an index into the int array resource; reverse mode returns the
     * first index holding v. For the array [10, 20, 30], forward v = 1 gives 20, reverse v = 30
     * gives 2, and reverse v = 15 gives null. A zero resId, a null v or a forward index at or past
     * the end also give null.
     */
    public static Integer mapIntArrayValue(Context cont, Integer v, int resId, boolean reverse) {
        if (resId != 0 && v != null) {
            int[] arrayVal = cont.getResources().getIntArray(resId);
            if (!reverse) {
                if (v < arrayVal.length) {
                    return arrayVal[v];
                }
            } else {
                int i = 0;
                for (i = 0; i < arrayVal.length; i++) {
                    // v is unboxed here, so the comparison is by value and not by Integer
                    // identity.
                    if (v == arrayVal[i]) {
                        return i;
                    }
                }
            }
        }
        return null;
    }

    /**
     * After the generic fill, only the month spinner is adjusted, and only when it exists. It is
     * given a prompt and a width that depend on whether a day spinner sits beside it.
     */
    public static void fillCreditCardExpirySpinners(TalnolorContext app, View view, int resDay, int resMonth, int resYear, int minYear, int maxYear) {
        fillDateSpinners(app, view, resDay, resMonth, resYear, minYear, maxYear);

        if (resMonth > 0) {
            Spinner sp = (Spinner) view.findViewById(resMonth);
            if (sp != null) {
                if (resDay > 0 && view.findViewById(resDay) != null) {
                    // if day is set, the space is lesser --> show only short prompt
                    sp.setPromptId(R.string.haf_payment_creditcard_month_short);
                    // Changing the existing params and setting them back keeps the spinner's other
                    // layout values.
                    ViewGroup.LayoutParams params = sp.getLayoutParams();
                    params.width = app.getContext().getResources().getDimensionPixelSize(R.dimen.haf_spinner_xsmall_max);
                    sp.setLayoutParams(params);
                } else {
                    sp.setPromptId(R.string.haf_payment_creditcard_month);
                    ViewGroup.LayoutParams params = sp.getLayoutParams();
                    params.width = app.getContext().getResources().getDimensionPixelSize(R.dimen.haf_spinner_small_max);
                    sp.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Advice is needed when the departure built from the trip date and the start value at index
     * lies at least 30 minutes ahead (1,800,000 ms). Otherwise it is needed only while the skip
     * flag is absent from the "firststart" store. A departure 20 minutes away therefore depends on
     * the flag alone.
     */
    public static boolean needsBookingAdvice(TalnolorContext app, Trip t, int index) {
        boolean value = false;
        DateTimeUtil dt = DateTimeUtil.fromDaysAndHhmm(t.getDate(), t.getStartIndex(index));

        // A departure already in the past gives a negative difference and fails this test.
        value = (30 * 60 * 1000L <= (dt.getUtcMillis() - (new DateTimeUtil()).getUtcMillis()));

        // otherwise only if the advice was not skipped before
        if (!value) {
            value = !RecordStoreCache.open(app, "firststart").contains("skipHvvBookingAdvice");
        }
        return value;
    }

    /**
     * Stays true until the agreement key has been written to the "firststart" store.
     */
    public static boolean needsCrmAgreement(TalnolorContext app) {
        return !RecordStoreCache.open(app, "firststart").contains("HvvCRMDataAgreement");
    }

    public static boolean needsSingleTicketAdvice(TalnolorContext app) {
        return !RecordStoreCache.open(app, "firststart").contains("skipHvvSingleTicketAdvice");
    }

    /**
     * Shows the HVV advice dialog with a neutral and a negative button and no positive button.
     * Both buttons share one listener, which can tell them apart by the button id passed to
     * onClick. The dialog shows asynchronously, so the tracking call runs right after it appears,
     * not after a choice.
     */
    public static void showHvvBookingDialog(BaseScreenFragment screen, TalnolorContext app, BookingData bookingData, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(app.getContext());
        dialog.setTitle(R.string.haf_booking_hvv_dialog_title);
        dialog.setNeutralButton(R.string.haf_booking_hvv_dialog_neutral, listener);
        dialog.setNegativeButton(R.string.haf_booking_hvv_dialog_no, listener);

        LayoutInflater inflater = LayoutInflater.from(app.getContext());
        dialog.setView(inflater.inflate(R.layout.haf_hvv_advice_dialog, null));
        dialog.create().show();
        BookingTracker.trackBookingData(screen, "QIXXIT_DE_DE_AD_Buchung_1Zwischenseite", "QIXXIT_DE_EN_AD_Buchung_1Zwischenseite", bookingData, false, app);
    }

    /**
     * With directionToStoredData true, a credit card or SEPA payment in the booking is copied into
     * a new card object placed on storedData. With false, the stored card's fields are written
     * back into the booking and its card type is set accordingly. Other card types change nothing.
     */
    public static void transferCardData(BookingData b, StoredData storedData, boolean directionToStoredData) {
        BaseCardData transData = null;
        BaseCardData data = (storedData != null ? storedData.getData() : null);
        if (directionToStoredData) {
            IdentityCardType type = b.getCardType();
            // Both credit card variants are stored with pay type CREDIT_CARD, so reading them back
            // always yields CREDIT_CARD. The expiry month and year come from the traveller-count
            // and quota fields, and the number from the arrival field; the names are cleared.
            if ((type == IdentityCardType.CREDIT_CARD || type == IdentityCardType.OTHER_CREDIT_CARD) && b != null) {
                CreditCardData cc = new CreditCardData();
                transData = cc;
                cc.setExpiryMonth(b.getTravelerCount());
                cc.setExpiryYear(b.getQuota());
                cc.setFirstName(null);
                cc.setLastName(null);
                String ctype = b.getEndDate();
                // The end date field takes precedence as the card type; the service level is used
                // only when the end date is null.
                if (ctype == null) {
                    ctype = b.getServiceLevel();
                }
                if (ctype != null) {
                    cc.setType(CreditCardType.fromValue(ctype));
                }
                cc.setNumber(b.getArrival());
                cc.setPayType(IdentityCardType.CREDIT_CARD);
            }
            if (type == IdentityCardType.SEPA && b != null && b.getItemSummary() != null) {
                SEPACardData sc = new SEPACardData();
                transData = sc;
                ItemSummary its = b.getItemSummary();
                // The seven ItemSummary fields are mapped one to one onto the SEPA fields, and the
                // reverse branch uses the same mapping.
                sc.setSepaFirstName(its.title);
                sc.setSepaLastName(its.detail);
                sc.setSepaIban(its.note);
                sc.setSepaBic(its.price);
                sc.setSepaBirthdayDay(its.code);
                sc.setSepaBirthdayMonth(its.quantity);
                sc.setSepaBirthdayYear(its.rank);
                sc.setPayType(IdentityCardType.SEPA);
            }
        } else {
            if (data != null && data instanceof CreditCardData) {
                CreditCardData cc = (CreditCardData) data;
                b.setTravelerCount(cc.getExpiryMonth());
                b.setQuota(cc.getExpiryYear());
                b.setArrival(cc.getNumber());
                if (cc.getType() != null) {
                    // The type is written back only to the end date field, which the forward
                    // direction reads first.
                    b.setEndDate(cc.getType().toString());
                }
                b.setCardType(IdentityCardType.CREDIT_CARD);
            } else if (data != null && data instanceof SEPACardData) {
                SEPACardData sc = (SEPACardData) data;
                ItemSummary its = new ItemSummary();
                its.title = sc.getSepaFirstName();
                its.detail = sc.getSepaLastName();
                its.note = sc.getSepaIban();
                its.price = sc.getSepaBic();
                its.code = sc.getSepaBirthdayDay();
                its.quantity = sc.getSepaBirthdayMonth();
                its.rank = sc.getSepaBirthdayYear();
                b.setItemSummary(its);
                b.setCardType(IdentityCardType.SEPA);
            }
        }
        // storedData is replaced only when a card was built, so unsupported payment types leave
        // the existing stored data in place. storedData must be non-null in that case.
        if (directionToStoredData) {
            if (transData != null) {
                storedData.setData(transData);
            }
        }
    }

    /**
     * Loads every stored traveller, with no limit.
     */
    public static List<Traveler> getTravelers(TalnolorContext app) {
        return loadTravelers(app, Integer.MAX_VALUE);
    }

    /**
     * Reads travellers from the ticket profile store, up to travellerLimit. With no stored
     * travellers, one default-age traveller is returned even if the limit is 0. Ages and reduction
     * indexes are stored as strings; a non-numeric entry throws NumberFormatException to the
     * caller.
     */
    public static List<Traveler> loadTravelers(TalnolorContext app, int travellerLimit) {
        List<Traveler> travelers = new LinkedList<Traveler>();

        final TicketProfileStore store = new TicketProfileStore(app);
        store.loadProfile(false);

        if (store.countTravellers() <= 0) {
            travelers.add(new Traveler(Traveler.DEFAULT_TRAVELLER_AGE));
        } else {
            String[] codes = app.getContext().getResources().getStringArray(R.array.haf_bahncard_booking_codes);
            for (int i = 0; i < store.countTravellers() && i < travellerLimit; i++) {
                int age = Integer.parseInt(store.getTravellerAge(i));
                int redCard = Integer.parseInt(store.getReduction(i));
                Traveler traveler = new Traveler(age);
                // The reduction index selects a card code from the same array that syncBookingData
                // searches. An empty code means no card and is stored as null.
                traveler.setCardType((!TextUtils.isEmpty(codes[redCard])) ? codes[redCard] : null);
                // preset the name of the first traveler from the profile
                if (i == 0 && CloudAccount.isLoggedIn()) {
                    traveler.setFirstName(CloudAccount.getCurrentProfile().getForename());
                    traveler.setLastName(CloudAccount.getCurrentProfile().getSurname());
                }
                travelers.add(traveler);
            }
        }
        return travelers;
    }

    /**
     * Returns the retrieval response for an order, or null if the ticket images are already stored
     * or the retrieval failed. Received mobile ticket images are stored as numbered png files.
     */
    public static AbrufResponse retrieveTickets(TalnolorContext app, String orderId, String transactionNumber) {
        // Files are named user id + order id + transaction number + running number + ".png", the
        // same scheme deleteTicketImages uses.
        FileOutputStream out = null;
        AbrufResponse response = null;
        int index = 1;
        boolean stored = false;
        String prefix = CloudAccount.getCurrentProfile().getUserId();
        FileInputStream in = null;
        try {
            in = app.getContext().openFileInput(prefix + orderId + transactionNumber + "1.png");
            stored = true;
        } catch (Exception e) {
            /* not stored yet */
        } finally {
            StreamUtil.close(in);
        }
        if (!stored) {
            AbrufRequest request = new AbrufRequest();
            request.setOrderId(orderId);
            request.setTransactionNumber(transactionNumber);
            request.setMot(true);
            try {
                response = ProxyApiClient.getInstance().retrieve(app, request);
                // Images are written only for a logged-in account and a result code of 0.
                // Otherwise the response is returned without storing anything.
                if (CloudAccount.isLoggedIn() && response != null && response.getRC() == 0 && response.getMotData() != null) {
                    for (String motData : response.getMotData()) {
                        // Empty entries are skipped without using up a number, so the files are
                        // numbered 1..n with no gaps, and deleteTicketImages relies on that.
                        if (!TextUtils.isEmpty(motData)) {
                            // Closes the previous image's stream before the next file is opened,
                            // so at most one output stream is open.
                            StreamUtil.close(out);
                            out = app.getContext().openFileOutput(prefix + orderId + transactionNumber + index + ".png", Context.MODE_PRIVATE);
                            // Each entry is base64 text decoded to the raw image bytes.
                            out.write(Base64.decode(motData, Base64.DEFAULT));
                            out.flush();
                            index++;
                        }
                    }
                }
            } catch (Exception e) {
                /* return what was received so far */
            } finally {
                StreamUtil.close(out);
            }
        }
        return response;
    }

    /**
     * Collects a TicketReference of host, customer code and order id for each ticket whose vendor
     * code is the HVV code, then registers them. An empty or null list returns without blocking.
     */
    public static void registerHvvTickets(TalnolorContext app, List<CloudTicketData> tickets) {
        if (tickets != null) {
            List<TicketIdentification> identifications = new ArrayList<>();
            for (CloudTicketData ticket : tickets) {
                if (ProviderConfig.hvvVendorCode.equals(ticket.getVendorCode())) {
                    identifications.add(new TicketReference(ticket.getHost(), ticket.getCustomerCode(), ticket.getOrderId()));
                }
            }
            registerTickets(app.getContext(), identifications);
        }
    }

    /**
     * Registers the HVV entries among the bookings; other BookingThingy types are ignored.
     */
    public static void registerHvvBookings(TalnolorContext app, List<? extends BookingThingy> bookings) {
        if (bookings != null) {
            List<TicketIdentification> identifications = new ArrayList<>();
            for (BookingThingy thingy : bookings) {
                if (thingy instanceof HVVBookingThingy) {
                    HVVBookingThingy hvvThingy = (HVVBookingThingy) thingy;
                    identifications.add(new TicketReference(hvvThingy.getHost(), hvvThingy.getCustomerCode(), hvvThingy.getOrderId()));
                }
            }
            if (identifications.size() > 0) {
                registerTickets(app.getContext(), identifications);
            }
        }
    }

    /**
     * The ShowListRunnable is posted to the main looper while this thread waits, so calling from
     * the main thread would keep that runnable from running during the wait.
     */
    private static void registerTickets(Context context, List<TicketIdentification> identifications) {
        if (identifications != null && identifications.size() > 0) {
            // The lock is local, so it is shared only with this call's WaitingCallback. Holding it
            // from registering the callback until wait() releases it means a callback that
            // synchronizes on it cannot notify before the wait begins.
            Object lock = new Object();
            synchronized (lock) {
                TicketLibraryApi.addSyncListener(new WaitingCallback(lock));
                new Handler(Looper.getMainLooper()).post(new ShowListRunnable(context, identifications));
                // blocks until the finish listener releases the lock
                try {
                    // An interrupt or other exception is swallowed and the method returns without
                    // waiting further.
                    lock.wait();
                } catch (Exception e) { /* Intentionally left blank */}
            }
        }
    }

    /**
     * Deletes images 1, 2, 3, ... under the retrieveTickets naming until deleteFile reports a
     * missing file. For example, with three stored images the fourth attempt returns false and the
     * loop ends. Any exception, such as a missing profile, also ends the loop.
     */
    public static void deleteTicketImages(TalnolorContext app, CloudTicketData ticket) {
        boolean deleted = true;
        int index = 1;
        while (deleted) {
            try {
                StringBuffer fileName = new StringBuffer().append(CloudAccount.getCurrentProfile().getUserId()).append(ticket.getOrderId())
                        .append(ticket.getTransactionNumber()).append(index).append(".png");
                deleted = app.getContext().deleteFile(fileName.toString());
                index++;
            } catch (Exception e) {
                break;
            }
        }
    }

    /**
     * Returns current tickets (current true) or past tickets, sorted by the matching comparator. A
     * ticket whose data throws while being read, for example bad section JSON, appears in neither
     * list.
     */
    public static List<CloudTicketData> getTickets(boolean current) {
        List<CloudTicketData> storedTickets = CloudAccount.getCurrentProfile().getTicketStore().getTickets();
        // A null ticket list from the store is treated as empty.
        List<CloudTicketData> tickets = storedTickets == null ? new LinkedList<CloudTicketData>() : storedTickets;
        List<CloudTicketData> result = new LinkedList<>();
        for (CloudTicketData ticket : tickets) {
            try {
                DateTimeUtil validTo = null;
                boolean hasValidTo;
                if (!TextUtils.isEmpty(ticket.getValidTo())) {
                    // parseIsoDate returns null on bad input; hasValidTo stays true, so the
                    // current test below still counts the ticket as current.
                    validTo = parseIsoDate(ticket.getValidTo());
                    hasValidTo = true;
                } else {
                    hasValidTo = false;
                }
                // without validity use the arrival date of the first section
                if (validTo == null && ticket.getConSections() != null && ticket.getConSections().size() > 0) {
                    // Falls back to the "arr" array of the last location in the first section. Its
                    // first three ints are formatted as yyyymmdd for parseCompactDate.
                    JSONArray locations = ((JSONObject) ticket.getConSections().get(0)).getJSONArray("locations");
                    JSONArray arrival = locations.getJSONObject(locations.length() - 1).getJSONArray("arr");
                    validTo = parseCompactDate(String.format(Locale.US, "%d%02d%02d", arrival.getInt(0),
                            arrival.getInt(1), arrival.getInt(2)));
                }
                DateTimeUtil now = new DateTimeUtil();
                // Since && binds tighter than ||, a ticket is current when it has no end at all,
                // when its explicit end is not before now in milliseconds, or when its arrival day
                // is not before today. The day comparison keeps an arrival-dated ticket current
                // for its whole arrival day.
                if (current && (validTo == null || hasValidTo && validTo.getUtcMillis() >= now.getUtcMillis() || !hasValidTo && validTo.getDosDate() >= now.getDosDate())) {
                    result.add(ticket);
                    continue;
                }
                // A null end date throws here and the exception is swallowed, so tickets without
                // any end only ever appear in the current list.
                if (!current && (hasValidTo && validTo.getUtcMillis() < now.getUtcMillis() || !hasValidTo && validTo.getDosDate() < now.getDosDate())) {
                    result.add(ticket);
                }
            } catch (Exception e) { /* Intentionally left blank */}
        }
        Collections.sort(result, current ? validFromComparator : validToComparator);
        return result;
    }

    /**
     * Treats "Z" as "+00:00" and cuts the text at the first "+", so the offset is dropped and not
     * applied; the wall-clock time is kept as written. Both "HH:mm:ss" and "HH:mm" are accepted,
     * and null is returned when neither parses.
     */
    public static DateTimeUtil parseIsoDate(String isoDate) {
        String value = isoDate.replace("Z", "+00:00");
        DateTimeUtil result;
        try {
            // drop the zone offset
            if (value.contains("+")) {
                value = value.substring(0, value.indexOf("+"));
            }
            Date date;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(value);
            } catch (ParseException e) {
                date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse(value);
            }
            // Parsing and formatting use the same default zone, so the time fields pass through
            // unchanged; a time without seconds gains ":00" before DateTimeUtil parses it.
            result = DateTimeUtil.parseIso8601(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date));
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * onCancelled is called when the camera cannot read cards or no activity resolves the
     * intent; callback may be null. The result listener is set before the activity starts so the
     * result is not missed.
     */
    public static void startCardScan(CreditCardScanCallback callback, TalnolorContext app) {
        // The extras require and scan the expiry date, suppress manual entry and the confirmation
        // screen, and set the scanner language to the system language in lower case.
        if (CardIOActivity.canReadCardWithCamera()) {
            Intent intent = new Intent(app.getContext(), CardIOActivity.class);
            intent.putExtra("io.card.payment.requireExpiry", true);
            intent.putExtra("io.card.payment.scanExpiry", true);
            intent.putExtra("io.card.payment.useCardIOLogo", true);
            intent.putExtra("io.card.payment.suppressManual", true);
            intent.putExtra("io.card.payment.hideLogo", true);
            intent.putExtra("io.card.payment.guideColor", -16737844);
            intent.putExtra("io.card.payment.keepApplicationTheme", false);
            intent.putExtra("io.card.payment.scanInstructions", true);
            intent.putExtra("io.card.payment.suppressConfirmation", true);
            intent.putExtra("io.card.payment.languageOrLocale", LanguageSettings.getSystemLanguage(app).getLanguage().toLowerCase());
            if (app.getApp().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                // The listener is added before the activity starts so that the result is delivered
                // to it.
                CreditCardScanListener resultListener = new CreditCardScanListener(app, callback);
                app.getApp().addActivityResultListener(resultListener);
                // 9066: request code of the card scan
                app.getApp().startActivityForResult(intent, 9066);
            } else if (callback != null) {
                callback.onCancelled();
            }
        } else if (callback != null) {
            callback.onCancelled();
        }
    }

    /**
     * Builds a CloudTicketData for a completed booking: it keeps the JOURNEY sections of the
     * trip's JSON between the booking's first and last section, and copies ids, flags, travellers,
     * offer and vendor code. An HVV response then overrides ids and validity from its first ticket
     * booking. With save set, the ticket is added to the profile's ticket store and the profile is
     * saved.
     */
    public static CloudTicketData createCloudTicket(AbrufResponse retrieval, BookingData bookingData, TalnolorContext app, BuchungResponse booking, boolean save) {
        List<JSONObject> sections = new LinkedList<>();
        try {
            JSONObject json = new JSONObject(ConnectionParser.connectionToJson(bookingData.getPaymentInfo(), app));
            // The sections array is read from a "connection" object when present, and otherwise
            // from the top level. A JSON failure leaves sections empty or partly filled.
            JSONArray jsonSections = (json.has("connection") ? json.getJSONObject("connection") : json)
                    .getJSONArray("sections");
            for (int i = 0; i < jsonSections.length(); i++) {
                JSONObject section = jsonSections.getJSONObject(i);
                // Bounds are inclusive. For example, with first 1, last 3 and section types [WALK,
                // JOURNEY, JOURNEY, WALK, JOURNEY], sections 1 and 2 are kept.
                if (i >= bookingData.getFirstSection() && i <= bookingData.getLastSection() && "JOURNEY".equals(section.getString("type"))) {
                    sections.add(section);
                }
            }
        } catch (Exception e) { /* Intentionally left blank */}
        CloudTicketData ticket = new CloudTicketData();
        ticket.setOrderId(booking.getOrderId());
        ticket.setTransactionNumber(booking.getTransactionNumber());
        ticket.setMobileOnlineTicket(booking.isMot());
        ticket.setOnlineTicket(booking.isOlt());
        if (retrieval != null) {
            ticket.setNumberOfMobileOnlineTickets(retrieval.getMotData().size());
        }
        // The current time is hashed together with the connection id, so two tickets created for
        // the same connection get different identifiers.
        ticket.setIdentifier(TalnolorUtils.md5Hex(bookingData.getPaymentInfo().getId() + System.currentTimeMillis()));
        ticket.setConnectionId(bookingData.getPaymentInfo().getId());
        ticket.setConSections(sections);
        ticket.setTraveler(bookingData.getTravelers());
        ticket.setOffer(bookingData.getOffer());
        ticket.setVendorCode(bookingData.getBookingDetails().getLabel());
        if (booking.getReservationBookings().size() > 0) {
            ticket.setWithReservation(true);
        }
        if (booking.getTicketBookings() != null && booking.getTicketBookings().size() > 0
                && booking instanceof HVVBuchungResponse) {
            // Only the first ticket booking supplies customer code, order id, host, transaction
            // number and validity, while the image count becomes the number of ticket bookings.
            HVVBookingThingy thingy = (HVVBookingThingy) ((HVVBuchungResponse) booking).getTicketBookings().get(0);
            ticket.setCustomerCode(thingy.getCustomerCode());
            ticket.setOrderId(thingy.getOrderId());
            ticket.setHost(thingy.getHost());
            ticket.setNumberOfMobileOnlineTickets(booking.getTicketBookings().size());
            ticket.setTransactionNumber(thingy.getTransactionNumber());
            ticket.setCtxRecon(thingy.getCtxRecon());
            // The validity is stored as a "…Z" string that getTickets later reads through
            // parseIsoDate.
            ticket.setValidFrom(formatDateTime(thingy.getValidFromDate(), thingy.getValidFromTime()));
            ticket.setValidTo(formatDateTime(thingy.getValidToDate(), thingy.getValidToTime()));
        }
        if (save) {
            CloudAccount.getCurrentProfile().getTicketStore().addTicket(ticket, true);
            CloudAccount.getCurrentProfile().save();
        }
        return ticket;
    }

    /**
     * Joins date and time into an ISO string and renders its local millis with a literal 'Z',
     * which the pattern adds without converting the zone. Returns null when either part is empty
     * or parsing fails.
     */
    private static String formatDateTime(String date, String time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            if (!TextUtils.isEmpty(date) && !TextUtils.isEmpty(time)) {
                DateTimeUtil dateTime = DateTimeUtil.parseIso8601(date + "T" + time);
                return format.format(new Date(dateTime.getLocalMillis()));
            }
        } catch (Exception e) { /* Intentionally left blank */}
        return null;
    }
}
