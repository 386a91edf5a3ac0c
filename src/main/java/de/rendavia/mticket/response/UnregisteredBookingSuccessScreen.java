/*
 * Shows the booking confirmation to a customer without an account and offers to register one. The
 * constructor uses the cloud ticket's vendor code to choose between the ticket panel and the email
 * panel. onCreateView fills the layout and wires the package's listener classes, which read this
 * screen's package-private fields. Registration runs through registerAccount, and its asynchronous
 * reply arrives in onMessage. On success, saveBookingData deposits profile, preferences, payment,
 * journey and ticket data under the returned token before the result is handed to the main thread.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.QixxitRouteViewExpandableView;
import de.talnolor.pojos.AbrufResponse;
import de.talnolor.pojos.BuchungResponse;
import de.talnolor.pojos.CloudTicketData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnregisteredBookingSuccessScreen extends BaseScreenFragment implements ActionListener, StringResultCallback {

    /**
     * Must be non-null: the constructor dereferences it for menuHelper, and the views read the
     * offer, customer and travelers from it.
     */
    BookingData booking;
    BookingFeedbackMenu menuHelper;

    /**
     * May be null; it only adds the reservation suffix to the tariff and drives the ticket deposit
     * in saveBookingData.
     */
    private BuchungResponse bookingResponse;
    /**
     * Target of both back paths, pushed with stack value 9.
     */
    ConnectionDetailsFragment route;
    CloudTicketData ticketData;
    /**
     * Set in onCreateView; the listeners and saveBookingData look views up through it, so it must
     * exist before they run.
     */
    View rootView;
    /**
     * True only when a ticket is given and its vendor code equals ProviderConfig.hvvVendorCode. It
     * selects the ticket panel over the email panel, shows the more-tickets button and picks the
     * show-ticket behaviour.
     */
    boolean isMotTicket = false;

    public UnregisteredBookingSuccessScreen(TalnolorContext mc, ConnectionDetailsFragment route, BookingData booking, CloudTicketData ticket, BuchungResponse bookingResponse) {
        super(mc);
        this.route = route;
        this.booking = booking;
        this.bookingResponse = bookingResponse;
        this.ticketData = ticket;

        if (ticket != null) {
            // Calling equals on the constant makes a null vendor code give false rather than
            // throw.
            isMotTicket = ProviderConfig.hvvVendorCode.equals(ticket.getVendorCode());
        }

        this.setIconResId(R.drawable.haf_action_home_req);
        this.setTitle(R.string.haf_booking_title);
        // The back item reaches onAction through the menu listener set next.
        this.addMenuItem(ResponsePage.backCommand);
        this.setMenuListener(this);

        // Built here so that populateMenu and onOptionsItemSelected can delegate to it.
        menuHelper = new BookingFeedbackMenu(talnolorContext, this, true, booking.getBookingDetails());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);


        rootView = inflater.inflate(R.layout.haf_qixxit_booking_success_not_registered_screen, container, false);

        QixxitRouteViewExpandableView expView = rootView.findViewById(R.id.ticket_success_consections);

        if (null != expView) {
            String tariff = booking.getOffer().getName();
            // The suffix is added only for a non-empty reservation list; for example, an offer
            // named X with one reservation shows as X followed by the haf_reservation_addon text.
            if (null != bookingResponse && null != bookingResponse.getReservationBookings() && bookingResponse.getReservationBookings().size() > 0) {
                tariff = tariff + talnolorContext.getContext().getResources().getString(R.string.haf_reservation_addon);
            }
            expView.populate(booking.getBookingDetails(), booking.getStatus(), booking.getTravelerLimit(), booking.getPaymentInfo(), null, tariff, booking.getTravelers().size());
        }

        TextView whereIsTicket = rootView.findViewById(R.id.ticket_success_where_is_ticket_txt);

        if (null != whereIsTicket) {
            Resources res = talnolorContext.getContext().getResources();
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(res.getString(R.string.haf_ticket_descr_where_2_prefix));
            // startIndex marks where the suffix begins. The image span below covers the suffix's
            // first character, so that character is drawn as the ticket icon, and the suffix must
            // not be empty.
            int startIndex = sb.length();

            sb.append(res.getString(R.string.haf_ticket_descr_where_2_suffix));

            Drawable d = res.getDrawable(R.drawable.haf_ic_ticket_small);
            // ImageSpan sizes and draws from the drawable's bounds, which start empty, so they are
            // set to the intrinsic size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(span, startIndex, startIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            whereIsTicket.setText(sb, TextView.BufferType.SPANNABLE);
        }

        // Both address views are registered before the panels are switched below, so the
        // visibility check in fitEmailText sees the inflated layout's state.
        fitEmailText((TextView) rootView.findViewById(R.id.ticket_success_email_adr_sent));
        fitEmailText((TextView) rootView.findViewById(R.id.ticket_success_email_adr_sent_to));


        ProviderConfig config = booking.getBookingDetails();

        ImageView imgProd = rootView.findViewById(R.id.ticket_success_vendor_product);
        ImageView imgVendor = rootView.findViewById(R.id.ticket_success_vendor_icon);

        // Icons are set only when both image views and the booking details exist.
        if (null != imgProd && null != imgVendor && null != config) {
            imgProd.setImageResource(config.getProductIcon(null, booking));
            imgVendor.setImageDrawable(config.getIcon());
        }

        if (isMotTicket) {
            rootView.findViewById(R.id.ticket_success_email).setVisibility(View.GONE);
            rootView.findViewById(R.id.ticket_success_ticket).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ticket_success_email).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ticket_success_ticket).setVisibility(View.GONE);
        }


        // This button, the back button and the terms checkbox are used without null checks, so the
        // layout must contain them.
        Button showTicketButton = rootView.findViewById(R.id.ticket_show_mot_ticket);

        // The three leading spaces make room for the icon: the span replaces index 0, leaving two
        // spaces between the icon and the text.
        String label = "   " + talnolorContext.getContext().getResources().getString(R.string.haf_ticket_show);
        Spannable labelWithIcon = new SpannableString(label);
        labelWithIcon.setSpan(new CenteredImageSpan(talnolorContext.getContext(), R.drawable.haf_ic_openticket, 0), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        showTicketButton.setText(labelWithIcon);
        showTicketButton.setOnClickListener(new MotTicketClickListener(this));

        View backButton = rootView.findViewById(R.id.payment_succes_back_to_route);
        backButton.setOnClickListener(new BackToRouteClickListener(this));

        View moreTickets = rootView.findViewById(R.id.booking_succes_more_tickets);

        if (null != moreTickets) {
            // The listener is attached even while the button is hidden, so it can only be clicked
            // once isMotTicket shows the button.
            moreTickets.setVisibility((isMotTicket) ? View.VISIBLE : View.GONE);
            moreTickets.setOnClickListener(new MoreTicketsClickListener(this));
        }

        CheckBox legalTermsCheckbox = rootView.findViewById(R.id.payment_success_accept_agb_checkbox);
        // Checking the box enables the register button and unchecking disables it again; the
        // button's starting state comes from the layout.
        legalTermsCheckbox.setOnCheckedChangeListener(new AcceptTermsCheckListener(this));
        // This lets taps on the link spans set below reach those links.
        legalTermsCheckbox.setMovementMethod(LinkMovementMethod.getInstance());

        Resources res = talnolorContext.getContext().getResources();
        // linkUrls, linkNames and types are parallel arrays indexed by link position, and agbLine
        // embeds the same two URLs through its format arguments.
        String[] linkUrls = new String[]{res.getString(R.string.haf_login_agb_link),
                res.getString(R.string.haf_login_datenschutz_link)};
        String[] linkNames = new String[]{res.getString(R.string.haf_feedback_nutzungspage),
                res.getString(R.string.haf_feedback_agbpage)};
        String agbLine = res.getString(R.string.haf_booking_register_agb_line,
                res.getString(R.string.haf_login_agb_link),
                res.getString(R.string.haf_login_datenschutz_link));
        LinkType[] types = new LinkType[]{LinkType.LINK_TERMS_OF_SERVICE, LinkType.LINK_PRIVACY_INFOS};

        TalnolorUtils.setLinkedText(talnolorContext, this, legalTermsCheckbox, agbLine, linkUrls, linkNames, res.getDrawable(R.drawable.haf_link_grey), types);


        TextView policy = rootView.findViewById(R.id.payment_succes_passwd_policy);
        if (null != policy) {
            policy.setText(talnolorContext.getApp().getResources().getString(R.string.haf_login_passwd_policy));
        }


        View registerButton = rootView.findViewById(R.id.payment_succes_register_btn);
        if (null != registerButton) {
            registerButton.setOnClickListener(new RegisterClickListener(this));
        }

        BookingUtils.addAlignedLayoutListener(rootView, R.id.haf_ticket_container, R.id.haf_ticket_zacken_bottom, null);

        return rootView;
    }

    private void fitEmailText(TextView view) {
        // Views that are null or not visible get no listener and keep their layout text.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new EmailFitListener(this, view));
        }
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void showScreen() {
        // Each time the screen is shown, it records the integrated_booking event and the booking
        // data under the two page names.
        super.showScreen();

        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("integrated_booking", "integrated_booking");
        trackEvent("integrated_booking", null, null, extras);


        BookingTracker.trackBookingData(this, "QIXXIT_DE_DE_AD_Buchung_4Bestaetigung",
                "QIXXIT_DE_EN_AD_Buchung_4Bestaetigung", booking, true, talnolorContext);

    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment returningScreen) {
        // Other actions are ignored. Back records its own event and returns to the route exactly
        // as BackToRouteClickListener does.
        if (action == ResponsePage.backCommand) {

            HashMap<String, Object> extras = new HashMap<String, Object>();
            extras.put("buttonback_booking", "buttonback_booking");
            trackEvent("buttonback_booking", null, null, extras);
            talnolorContext.getApp().pushPageOnCurrentStack(route, route, 9);
        }
    }

    @Override
    public boolean populateMenu(TalnolorContext sc, Menu menu) {
        // Base items come first, then the feedback items from menuHelper; returning true keeps the
        // menu shown.
        super.populateMenu(sc, menu);
        menuHelper.populateMenu(sc, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu selection is answered entirely by menuHelper.
        return menuHelper.handleMenuItem(item);
    }

    final void registerAccount() {
        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("registration_booking", "registration_booking");
        trackEvent("registration_booking", null, null, extras);


        TextView passwordField = rootView.findViewById(R.id.payment_success_register_passwrd);
        TextView passwordRepeatField = rootView.findViewById(R.id.payment_success_register_passwrd_repeat);

        // A missing field yields null, which TextUtils.isEmpty treats as empty and equals treats
        // as a mismatch.
        String password = (passwordField != null) ? passwordField.getText().toString() : null;
        String repeatPassword = (passwordRepeatField != null) ? passwordRepeatField.getText().toString() : null;

        // Checks run in order: empty password first, then mismatch. Each failure shows a toast and
        // records the register-error screen, and only a matching pair reaches the account call.
        if (TextUtils.isEmpty(password)) {

            QixxitToast
                    .createToast(talnolorContext.getContext(), R.string.haf_login_error_password_empty, Toast.LENGTH_LONG).show();

            trackScreen("QIXXIT_DE_DE_AD_SideDrawer_RegisterFehler", "QIXXIT_DE_DE_AD_SideDrawer");

        } else if (!password.equals(repeatPassword)) {

            QixxitToast.createToast(talnolorContext.getContext(), R.string.haf_login_error_pw_check, Toast.LENGTH_LONG).show();

            trackScreen("QIXXIT_DE_DE_AD_SideDrawer_RegisterFehler", "QIXXIT_DE_DE_AD_SideDrawer");

        } else {
            try {
                // CloudAccount is initialized lazily, the first time a registration needs it.
                if (!CloudAccount.isInitialized()) {
                    CloudAccount.initialize(talnolorContext, new CachedJsonData(talnolorContext));
                }

                // The customer's booking email becomes the account name, and this screen receives
                // the outcome through onMessage.
                CloudAccount.linkAccountAsync(booking.getCustomer().getEmail(), password, this, false);
            } catch (CloudException e) {
            }
        }
    }


    @Override
    public void onMessage(int resultCode, String token) {
        // Only result 0 saves the booking data, and the save runs on the callback's thread before
        // the result is posted.
        if (resultCode == 0) {
            saveBookingData(token);
        }


        // Posting to the main looper runs BookingRegisterResultRunnable on the UI thread, whatever
        // thread delivered the reply; it is posted for every result code.
        new Handler(Looper.getMainLooper()).post(new BookingRegisterResultRunnable(this, resultCode));
    }

    /**
     * Deposits registration data under the token in a fixed order: the persons profile,
     * preferences if any, and payment. For bookings not labelled with
     * ProviderConfig.hvvVendorCode, it then adds the connection, a journey list and possibly a
     * ticket.
     */
    private void saveBookingData(String token) {
        UserProfile profile = new UserProfile(talnolorContext);

        CloudService cloudDataService = new CloudService(talnolorContext);

        // Syncing fills the profile from the booking and returns preferences, which may be null
        // and are then not deposited.
        JourneyPreferences prefs = BookingUtils.syncBookingData(booking, true, profile, false, talnolorContext, false);

        cloudDataService.dataSafeDeposit(token, "personsProfile", profile.getPersonsProfile());

        if (null != prefs) {
            cloudDataService.dataSafeDeposit(token, "preferences", prefs.toJson());
        }

        PaymentService paymentService = new PaymentService(talnolorContext);
        CheckBox cb = rootView.findViewById(R.id.payment_success_save_cc);

        // A layout without the save checkbox saves the payment by default; with the checkbox, only
        // a checked box saves it.
        if (null == cb || cb.isChecked()) {
            paymentService.savePayment(booking, token);
        }


        // A booking with no details also takes this branch.
        if (null == booking.getBookingDetails() || !booking.getBookingDetails().getLabel().equals(ProviderConfig.hvvVendorCode)) {
            ConnectionParser.applyGisRoutes(booking.getPaymentInfo(), new TalnolorHttpClient(talnolorContext), talnolorContext);

            Journey journey = new Journey(Objects.requireNonNull(profile), talnolorContext, booking.getInvoice().getTargetLocation(), booking.getInvoice().getStartLocation(), booking.getPaymentInfo());
            // Safe key 0 matches the "0" key under which the connection is deposited below.
            journey.setSafeKey(0);

            profile.addJourney(journey, false);

            JSONArray journeys = new JSONArray();

            // An exception here skips the remaining journey deposits but not the ticket step
            // below.
            try {
                cloudDataService.dataSafeDeposit(token, "0", ConnectionParser.connectionToJson(journey.getConnection(), talnolorContext));
                JSONObject obj = new JSONObject(journey.toJson());

                journeys.put(obj);

                // The journeys entry is a JSON array holding only this one journey.
                cloudDataService.dataSafeDeposit(token, "journeys", journeys.toString());
            } catch (Exception e) {
            }


            // Tickets are handled only for a response with RC 0 that reports isMot.
            if ((null != this.bookingResponse) && (this.bookingResponse.getRC() == 0)) {

                if (this.bookingResponse.isMot()) {
                    // delayResponse stays null unless the label equals
                    // ProviderConfig.dbVendorCode, in which case tickets are fetched by order id
                    // and transaction number.
                    AbrufResponse delayResponse = null;
                    if (ProviderConfig.dbVendorCode.equals(booking.getBookingDetails().getLabel())) {
                        delayResponse = BookingUtils.retrieveTickets(this.talnolorContext, this.bookingResponse.getOrderId(), this.bookingResponse.getTransactionNumber());
                    } else if (ProviderConfig.hvvVendorCode.equals(booking.getBookingDetails().getLabel())) {
                        BookingUtils.registerHvvBookings(talnolorContext, this.bookingResponse.getTicketBookings());
                    }

                    // A null ticket means nothing is deposited under tickets.
                    CloudTicketData ticket = BookingUtils.createCloudTicket(delayResponse, booking, talnolorContext, bookingResponse, false);

                    if (null != ticket) {

                        // The ticket store serializes a list, so the single ticket is wrapped in a
                        // one-element list.
                        List<CloudTicketData> ticketList = new LinkedList<>();
                        ticketList.add(ticket);

                        cloudDataService.dataSafeDeposit(token, "tickets", profile.getTicketStore().serializeTickets(ticketList));
                    }
                }
            }
        }
    }
}
