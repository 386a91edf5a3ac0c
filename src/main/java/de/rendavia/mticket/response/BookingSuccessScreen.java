/*
 * Shows the confirmation after a booking: a summary of the booked connection, where to find the
 * ticket and which email it went to, and buttons to open the ticket, go back to the route and, for
 * HVV bookings, get more tickets. The constructor decides the HVV case once from the ticket's
 * vendor code, and onCreateView and ShowTicketClickListener branch on that flag. Back and the
 * route button both return to parentRequest.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.QixxitRouteViewExpandableView;
import de.talnolor.pojos.BuchungResponse;
import de.talnolor.pojos.CloudTicketData;

import java.util.HashMap;

public class BookingSuccessScreen extends BaseScreenFragment implements
        ActionListener {

    /**
     * May be null; it is only read to check for reservation bookings.
     */
    private BuchungResponse bookingResponse;
    BookingData bookingModel;
    /**
     * Set once in the constructor; package-visible so ShowTicketClickListener can choose between
     * TicketLibraryApi and MobileTicketScreen.
     */
    boolean isHvvBooking = false;
    private BookingFeedbackMenu menuHandler;

    /**
     * Package-visible so the click listeners can reach the ticket and the page to return to.
     */
    CloudTicketData ticketData;
    ConnectionDetailsFragment parentRequest;

    private View successView;

    public BookingSuccessScreen(TalnolorContext talnolorContext,
                                ConnectionDetailsFragment parentRequest, BookingData bookingModel,
                                CloudTicketData ticketData, BuchungResponse bookingResponse) {
        super(talnolorContext);
        this.parentRequest = parentRequest;
        this.bookingModel = bookingModel;
        this.ticketData = ticketData;
        this.bookingResponse = bookingResponse;
        // The constant's equals is called, so a null vendor code gives false, but ticketData
        // itself must not be null.
        this.isHvvBooking = ProviderConfig.hvvVendorCode.equals(ticketData.getVendorCode());
        setIconResId(R.drawable.haf_action_home_req);
        setTitle(R.string.haf_booking_title);
        addMenuItem(ResponsePage.backCommand);
        setMenuListener(this);
        this.menuHandler = new BookingFeedbackMenu(talnolorContext, this, true, bookingModel.getBookingDetails());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        successView = inflater.inflate(
                R.layout.haf_qixxit_booking_success_logged_in_screen, container,
                false);
        QixxitRouteViewExpandableView connectionView = successView
                .findViewById(R.id.ticket_success_consections);
        // details
        if (connectionView != null) {

            // The title is the offer name, with the reservation add-on text appended when the
            // response lists at least one reservation booking.
            String title = bookingModel.getOffer().getName();
            if (bookingResponse != null
                    && bookingResponse.getReservationBookings() != null
                    && bookingResponse.getReservationBookings().size() > 0) {
                title = title
                        + talnolorContext.getContext().getResources().getString(
                        R.string.haf_reservation_addon);
            }
            // The traveler count passed is the size of the travelers list.
            connectionView.populate(
                    bookingModel.getBookingDetails(),
                    bookingModel.getStatus(),
                    bookingModel.getTravelerLimit(),
                    bookingModel.getPaymentInfo(), null,
                    title, bookingModel.getTravelers().size());
        }
        TextView whereToFindTicket = successView
                .findViewById(R.id.ticket_success_where_is_ticket_txt);
        if (whereToFindTicket != null) {
            Resources res = talnolorContext.getContext().getResources();
            // posInsert marks the first character of the suffix, and the image span covers exactly
            // that one character. Example: a 10-character prefix puts the span on index 10 to 11,
            // so the icon is drawn in place of the suffix's first character.
            SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
            ssBuilder.append(res.getString(R.string.haf_ticket_descr_where_2_prefix));
            int posInsert = ssBuilder.length();
            ssBuilder.append(res.getString(R.string.haf_ticket_descr_where_2_suffix));
            Drawable ticketLogo = res.getDrawable(R.drawable.haf_ic_ticket_small);
            // ImageSpan needs bounds; the intrinsic size draws the icon unscaled.
            ticketLogo.setBounds(0, 0, ticketLogo.getIntrinsicWidth(), ticketLogo.getIntrinsicHeight());
            ImageSpan ticketSpan = new ImageSpan(ticketLogo, ImageSpan.ALIGN_BOTTOM);
            ssBuilder.setSpan(ticketSpan, posInsert, posInsert + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            whereToFindTicket.setText(ssBuilder, TextView.BufferType.SPANNABLE);
        }
        TextView ccEmail = successView
                .findViewById(R.id.ticket_success_email_adr);
        if (ccEmail != null) {
            // Only the label text changes for HVV; otherwise the layout's own text stays.
            if (isHvvBooking) {
                ccEmail.setText(R.string.haf_booking_hvv_ticket_sent_email_additional_to);
            }
        }
        TextView emailTextView = successView
                .findViewById(R.id.ticket_success_email_adr_sent);
        if (emailTextView != null) {
            // Needs the customer to be set on bookingModel.
            emailTextView.setText(bookingModel.getCustomer().getEmail());
        }

        Button showTicket = successView.findViewById(R.id.ticket_show_mot_ticket);

        // The span covers index 0 only, so the first of the three leading spaces is drawn as the
        // open-ticket icon and the rest pad it from the label.
        Spannable spannableButtonString = new SpannableString("   "
                + talnolorContext.getContext().getResources()
                .getString(R.string.haf_ticket_show));
        CenteredImageSpan centeredSpan = new CenteredImageSpan(
                talnolorContext.getContext(), R.drawable.haf_ic_openticket, 0);
        spannableButtonString.setSpan(centeredSpan, 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        showTicket.setText(spannableButtonString);
        showTicket.setOnClickListener(new ShowTicketClickListener(this));
        successView.findViewById(R.id.payment_succes_back_to_route)
                .setOnClickListener(new RouteOverviewClickListener(this));
        View moreTicketBtn = successView
                .findViewById(R.id.booking_succes_more_tickets);
        if (moreTicketBtn != null) {
            // Shown only for HVV, but the listener is attached in both cases.
            moreTicketBtn.setVisibility(isHvvBooking ? View.VISIBLE : View.GONE);
            moreTicketBtn.setOnClickListener(new MoreTicketsOverviewListener(this));
        }

        BookingUtils.addAlignedLayoutListener(successView,
                R.id.haf_ticket_container, R.id.haf_ticket_zacken_bottom, null);
        return successView;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }


    @Override
    public void showScreen() {
        super.showScreen();
        // Each showing logs the integrated-booking event and then the confirmation-step booking
        // data.
        HashMap<String, Object> params = new HashMap<>();
        String buttonName = "integrated_booking";
        params.put(buttonName, buttonName);
        trackEvent(buttonName, null, null, params);
        BookingTracker.trackBookingData(this,
                "QIXXIT_DE_DE_AD_Buchung_4Bestaetigung",
                "QIXXIT_DE_EN_AD_Buchung_4Bestaetigung", bookingModel, true, talnolorContext);
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment target) {
        if (action == ResponsePage.backCommand) {
            HashMap<String, Object> params = new HashMap<>();
            String buttonName = "buttonback_booking";
            params.put(buttonName, buttonName);
            trackEvent(buttonName, null, null, params);
            // Unlike the payment screen's back, parentRequest is passed as both arguments.
            talnolorContext.getApp().pushPageOnCurrentStack(parentRequest, parentRequest, 9);

        }
    }

    @Override
    public boolean populateMenu(TalnolorContext talnolorContext, Menu menu) {
        super.populateMenu(talnolorContext, menu);
        this.menuHandler.populateMenu(talnolorContext, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the feedback menu handles items here.
        return this.menuHandler.handleMenuItem(item);
    }
}
