/*
 * Builds one selectable ticket row from a layout with a single radio button, a title, a subline, a
 * price and a booking button. One constructor fills it for an Offer, the other for an alternative
 * booking entry with a given price and booking URL. Clicking the row selects its radio button
 * after clearing the radio groups of every sibling in the parent LinearLayout, so only one row in
 * that list stays checked.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.Offer;
import de.talnolor.pojos.Schedule;
import de.talnolor.pojos.Traveler;

import java.util.List;

public class TicketRadioView implements View.OnClickListener {

    Offer offer;
    String ticketStage;

    Schedule schedule;
    List<Traveler> travelers;

    /**
     * Only the booking-URL constructor sets configured to true; offer rows leave it false.
     */
    boolean configured = false;
    String bookingUrl;
    /**
     * appMode picks the booking button's label in inflateViews and the URL handling in
     * BookingClickListener.
     */
    boolean appMode = false;

    private View rootView;
    SelectionListener listener;

    TextView priceView;
    Button bookingOtherButton;
    private RadioGroup radioGroup;
    RadioButton firstRadioButton;

    public TicketRadioView(TalnolorContext talnolorContext, int so2Notch, String bookingUrl, boolean appMode, SelectionListener listener) {
        this.bookingUrl = bookingUrl;
        configured = true;
        this.listener = listener;
        this.appMode = appMode;
        // appMode is stored before this call because inflateViews reads it for the button label;
        // the title, subline and price lookups below tolerate views missing from the layout.
        inflateViews(talnolorContext);

        TextView ticketTitle = (TextView) rootView.findViewById(R.id.ticket_title);
        if (ticketTitle != null) {
            ticketTitle.setText(R.string.haf_tariff_other_caption);
        }
        TextView ticketSubline = (TextView) rootView.findViewById(R.id.ticket_subline);
        if (ticketSubline != null) {
            ticketSubline.setText(appMode ? R.string.haf_tariff_other_message_app : R.string.haf_tariff_other_message);
        }

        if (priceView != null) {
            priceView.setText(BookingUtils.formatPrice(so2Notch));
        }

        View view = rootView.findViewById(R.id.ticket_more_information);
        if (view != null) {
            view.setOnClickListener(new InfoClickListener(this, talnolorContext));
        }
    }

    public TicketRadioView(TalnolorContext talnolorContext, Offer offer, Schedule schedule, List<Traveler> travelers, String ticketStage, SelectionListener listener) {
        this.offer = offer;
        this.schedule = schedule;
        this.travelers = travelers;
        this.ticketStage = ticketStage;
        this.listener = listener;

        // For offer rows appMode stays false, so the booking button gets the non-app label.
        inflateViews(talnolorContext);

        TextView ticketName = (TextView) rootView.findViewById(R.id.ticket_title);
        TextView ticketSubline = (TextView) rootView.findViewById(R.id.ticket_subline);
        if (ticketName != null) {
            ticketName.setText(offer.getName());
        }
        if (priceView != null) {
            String priceFormatted = BookingUtils.formatPrice(offer.getPrice());
            priceView.setText(priceFormatted);
        }
        // The subline prefers the tariff stage, then the travel-restriction hint; with neither and
        // no schedule it is hidden, and with a schedule it keeps the layout's text.
        if (ticketSubline != null) {
            if (!TextUtils.isEmpty(offer.getTariffStage())) {
                ticketSubline.setText(offer.getTariffStage());
            } else if (offer.isTravelRestriction()) {
                ticketSubline.setText(R.string.haf_ticket_hint_specifictrain);
            } else if (schedule == null) {
                ticketSubline.setVisibility(View.GONE);
            }
        }

        View view = rootView.findViewById(R.id.ticket_more_information);
        if (view != null) {
            // The information button stays active when there is a schedule or non-empty detail
            // text.
            if (schedule == null && TextUtils.isEmpty(offer.getDetailInformation())) {
                // no detail page to show, so hide the button
                view.setVisibility(View.GONE);
            } else {
                view.setOnClickListener(new ButtonClickListener(this));
            }
        }
    }

    private void inflateViews(TalnolorContext talnolorContext) {
        LayoutInflater inflater = LayoutInflater.from(talnolorContext.getContext());

        // Inflated without a parent, so onClick finds a parent only after the view has been added
        // to one.
        rootView = inflater.inflate(R.layout.haf_view_ticket_radio_button, null);

        radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);

        firstRadioButton = (RadioButton) rootView.findViewById(R.id.radioButton1);

        priceView = (TextView) rootView.findViewById(R.id.ticket_price);

        bookingOtherButton = (Button) rootView.findViewById(R.id.booking_other);
        // The booking button is used without a null check, so the layout must contain it.
        bookingOtherButton.setText(appMode ? R.string.haf_tariff_other_bahn_app : R.string.haf_tariff_other_bahn_de);

        bookingOtherButton.setOnClickListener(new BookingClickListener(this, talnolorContext));

        rootView.setOnClickListener(this);

        // Listen for check changes in the radio group.
        radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this, talnolorContext));
    }

    public View getView() {
        return rootView;
    }

    public void setChecked(boolean checked) {
        if (checked) {
            radioGroup.check(R.id.radioButton1);
        } else {
            radioGroup.clearCheck();
        }

        // The price is shown enabled only while the row is checked.
        priceView.setEnabled(checked);
    }

    public boolean isChecked() {
        return firstRadioButton != null && firstRadioButton.isChecked();
    }

    public Offer getOffer() {
        return offer;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    @Override
    public void onClick(View view) {
        if (!firstRadioButton.isChecked()) {
            LinearLayout ticketList = (LinearLayout) rootView.getParent();
            if (ticketList != null) {
                // Each sibling must contain a RadioGroup with id radiogroup, or the cast or the
                // call fails.
                for (int i = 0, n = ticketList.getChildCount(); i < n; i++) {
                    ((RadioGroup) ticketList.getChildAt(i).findViewById(R.id.radiogroup)).clearCheck();
                }
            }
            // Checking happens after clearing the siblings, so this row ends up the only checked
            // one.
            radioGroup.check(R.id.radioButton1);
        }
    }

    public boolean isConfigured() {
        return configured;
    }
}
