/*
 * Builds and drives the booking overview page: it inflates the layout, wires the travellers,
 * reservation, offers and payment sub-views to one shared BookingData, and shows price, terms and
 * provider-specific hints. The screen is its own listener for those sub-views, so their callbacks
 * (traveller count, value changes, stored payment data, progress) come back here and end in
 * updateTotalPrice or updateBookButton. Quick booking and forced-offers mode hide the static price
 * block and let the offers view fill bookingInfo instead. The helper listener classes in this
 * package read the package-private fields directly, so onCreateView must set the sub-view fields
 * before those listeners fire.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.QixxitBookingOffersView;
import de.talnolor.framework.QixxitBookingReservationView;
import de.talnolor.framework.QixxitBookingTravellersView;
import de.talnolor.framework.QixxitLoadingIndicator;
import de.talnolor.framework.QixxitMethodQuickBookingView;
import de.talnolor.framework.QixxitRouteViewExpandableView;
import de.talnolor.pojos.IdentityCardType;
import de.talnolor.pojos.ReservationPreferences;
import de.talnolor.pojos.StoredData;
import de.talnolor.pojos.Traveler;

import java.util.HashMap;
import java.util.List;

public class BookingOverviewScreen extends BaseScreenFragment implements ActionListener, BooleanCallback, BookingUpdateListener, StoredDataCallback, BookingProgressListener
{
    private BaseScreenFragment parentScreen;
    /**
     * Shared mutable booking state; sub-views and the helper listeners write into it, and the
     * price and button checks read from it.
     */
    BookingData bookingInfo;
    ConnectionDetailsFragment bookingParams;
    ProviderConfig bookingKind;
    /**
     * When set together with quick booking, the book button first shows a confirmation dialog
     * instead of opening the booking flow directly.
     */
    boolean confirmFirst;
    boolean quickBooking = false;
    /**
     * Offers mode hides the slider and static price like quick booking, but forceOffers alone does
     * not trigger the profile defaults applied in the constructor.
     */
    boolean forceOffers = false;
    /**
     * These stay null when the layout lacks them or their section is skipped, which is why
     * offersView and reservationView are checked for null before use below.
     */
    QixxitBookingOffersView offersView;
    QixxitBookingReservationView reservationView;
    QixxitBookingTravellersView travellersView;
    View overviewView;
    QixxitMethodQuickBookingView payMethodView;
    /**
     * Payment chosen in the pay method view; captured on booking in quick mode and passed back to
     * bind when the view is built again.
     */
    StoredData selectedPayment;
    private BookingFeedbackMenu optionsMenu;

    public BookingOverviewScreen(TalnolorContext talnolorContext, BaseScreenFragment parentScreen, BookingData bookingInfo, ConnectionDetailsFragment bookingParams, boolean quickBooking, ProviderConfig bookingKind, boolean forceFirst, boolean forceOffers)
    {
        super(talnolorContext);
        this.parentScreen = parentScreen;
        this.bookingKind = bookingKind;
        this.confirmFirst = forceFirst;
        // Quick booking pre-fills the booking from the saved ticket profile, with its class code
        // as comment, and forces a one-way trip before the data is kept on the screen.
        if (quickBooking)
        {
            TicketProfileStore profileStore = new TicketProfileStore(talnolorContext);
            profileStore.loadProfile(false);
            bookingInfo.setComment(profileStore.getClassCode());
            bookingInfo.setOneWay(true);
        }
        this.bookingInfo = bookingInfo;
        this.bookingParams = bookingParams;
        this.quickBooking = quickBooking;
        this.forceOffers = forceOffers;
        setIconResId(R.drawable.haf_action_home_ticket);
        setTitle(R.string.haf_booking_title);
        // Back is the only menu action handled in onAction; this screen is registered as the
        // listener for it.
        addMenuItem(ResponsePage.backCommand);
        setMenuListener(this);

        optionsMenu = new BookingFeedbackMenu(talnolorContext, this, false, bookingKind);
    }

    @Override
    public void onAction(ActionItem command, BaseScreenFragment screen)
    {
        // Logs a back-button tracking event, then navigates to the parent screen given at
        // construction, passing this screen as the second argument.
        if (command == ResponsePage.backCommand)
        {
            HashMap<String, Object> data = new HashMap<>();
            data.put("buttonback_booking", "buttonback_booking");
            trackEvent("buttonback_booking", null, null, data);
            talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, this, 9);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        overviewView = inflater.inflate(R.layout.haf_qixxit_booking_overview_screen, container, false);

        // The credit card validation block is made visible here, but when a pay method view exists
        // the block further down sets its final visibility from the stored payment type.
        if (quickBooking || forceOffers)
        {
            // Hide the slider in quick booking or offers mode
            overviewView.findViewById(R.id.booking_slider).setVisibility(View.GONE);
            overviewView.findViewById(R.id.booking_slider_divider).setVisibility(View.GONE);
            overviewView.findViewById(R.id.booking_overview_creditcard_validation).setVisibility(View.VISIBLE);
        }

        List<Traveler> travellers = bookingInfo.getTravelers();

        travellersView = (QixxitBookingTravellersView) overviewView.findViewById(R.id.ticket_travellers);
        travellersView.setBookingListener(this);
        travellersView.setQuickBooking(quickBooking || forceOffers);
        travellersView.setBookingInformation(bookingInfo);
        travellersView.setTravellerList(travellers);
        // The bonus is only set when a departure value exists.
        if (!TextUtils.isEmpty(bookingInfo.getDeparture()))
        {
            travellersView.setBahnBonus(bookingInfo.getDeparture());
        }

        // Defaults are class 2 with no reservation; a logged-in quick booking takes both from the
        // cloud profile, and a null reservation flag counts as off.
        int classCode = 2;
        boolean reservation = false;
        if (quickBooking)
        {
            if (CloudAccount.isLoggedIn())
            {
                JourneyPreferences profile = CloudAccount.getCurrentProfile().getPreferences();
                classCode = profile.getTrainTariffClass();
                reservation = profile.getReservationEnabled() != null && profile.getReservationEnabled();
            }
            // The class is preselected on the travellers view only in quick booking.
            travellersView.setCheckedClass(String.valueOf(classCode));
        }

        View bookButton = overviewView.findViewById(R.id.booking_overview_book_btn);
        if (bookButton != null)
        {
            bookButton.setOnClickListener(new BookButtonClickListener(this));
        }

        //show connection(s)
        QixxitRouteViewExpandableView routes = (QixxitRouteViewExpandableView) overviewView.findViewById(R.id.ticket_overview_consections);
        if (routes != null)
        {
            // The route view is filled from the booking details, status, traveller limit and
            // payment info.
            routes.populate(bookingInfo.getBookingDetails(), bookingInfo.getStatus(), bookingInfo.getTravelerLimit(), bookingInfo.getPaymentInfo(), null, null, 0);
        }

        ReservationPreferences prefs = bookingInfo.getPreferences();
        // The reservation section appears only with preferences, cancellable booking details, and
        // either a paid booking or quick booking; otherwise it is hidden and reservationView stays
        // null.
        if (prefs == null || bookingInfo.getBookingDetails() == null || !bookingInfo.getBookingDetails().isCancellable() || (!bookingInfo.isPaid() && !quickBooking))
        {
            overviewView.findViewById(R.id.booking_overview_reservation_divider).setVisibility(View.GONE);
            overviewView.findViewById(R.id.booking_overview_reservation).setVisibility(View.GONE);
        }
        else
        {
            overviewView.findViewById(R.id.booking_overview_reservation_divider).setVisibility(View.VISIBLE);
            overviewView.findViewById(R.id.booking_overview_reservation).setVisibility(View.VISIBLE);
            // The reservation view gets the traveller count and the profile's reservation default
            // before this screen starts listening to it.
            reservationView = (QixxitBookingReservationView) overviewView.findViewById(R.id.ticket_reservation);
            reservationView.setQuickBooking(quickBooking);
            reservationView.setBookingInformation(bookingInfo);
            reservationView.setSeatReservation(bookingInfo.getSeatReservation());
            reservationView.setReservationPreferences(prefs);
            reservationView.setTravellerCount(travellers.size());
            reservationView.setReservationChecked(reservation);
            reservationView.setListener(this);
        }

        //show the price
        ImageView priceImg = (ImageView) overviewView.findViewById(R.id.booking_overview_price_img);
        // In quick booking or offers mode the price details come from the offers view; otherwise
        // they come from the offer already in bookingInfo.
        if (quickBooking
                || forceOffers)
        {
            // Hide the price details in quick booking or offers mode
            int[] toHide = new int[]{R.id.booking_overview_price_title_num, R.id.booking_overview_price_sum, R.id.booking_overview_price_title_details};
            for (int hide : toHide)
            {
                View hideView = overviewView.findViewById(hide);
                if (hideView != null)
                {
                    hideView.setVisibility(View.GONE);
                }
            }

            // Set up after the travellers and reservation views so it can receive them;
            // reservationView may still be null at this point.
            offersView = (QixxitBookingOffersView) overviewView.findViewById(R.id.booking_overview_offers_view);
            if (offersView != null)
            {
                QixxitLoadingIndicator progress = (QixxitLoadingIndicator) overviewView.findViewById(R.id.haf_loading);
                ScrollView scroll = (ScrollView) overviewView.findViewById(R.id.booking_overview_scroll);
                // Starting position in the offers list, derived from the payment info and status.
                int position = BookingUtils.findIndexOfId(bookingInfo.getPaymentInfo(), bookingInfo.getStatus());
                OffersUpdateListener listener = new OffersUpdateListener(this);
                offersView.setup(talnolorContext, progress, travellers, travellersView, reservationView,
                        bookingInfo.getPaymentInfo(), bookingInfo.getStatus(), bookingInfo.getTravelerLimit(),
                        scroll, position, this, listener);
                offersView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (bookingInfo.getOffer() != null)
            {
                // Offer type NP selects the normal price image, SP the discount image, and any
                // other type the fallback image.
                if ("NP".equals(bookingInfo.getOffer().getType()))
                {
                    priceImg.setImageResource(R.drawable.haf_price_normal);
                }
                else if ("SP".equals(bookingInfo.getOffer().getType()))
                {
                    priceImg.setImageResource(R.drawable.haf_price_discount);
                }
                else{
                    priceImg.setImageResource(R.drawable.haf_price_other);
				}
                ((TextView) overviewView.findViewById(R.id.booking_overview_price_title_num)).setText(bookingInfo.getOffer().getName());
                ((TextView) overviewView.findViewById(R.id.booking_overview_price_sum)).setText(BookingUtils.formatPrice(bookingInfo.getOffer().getPrice()));
                // Detail line priority: the train-bound hint, then the tariff stage, then the
                // no-specific-train hint when bookingKind is null or labelled
                // ProviderConfig.dbVendorCode; otherwise the line is hidden.
                if (bookingInfo.getOffer().isTravelRestriction())
                {
                    ((TextView)overviewView.findViewById(R.id.booking_overview_price_title_details)).setText(R.string.haf_ticket_hint_specifictrain);
                }
                else if (!TextUtils.isEmpty(bookingInfo.getOffer().getTariffStage()))
                {
                    ((TextView) overviewView.findViewById(R.id.booking_overview_price_title_details)).setText(bookingInfo.getOffer().getTariffStage());
                }
                else if (bookingKind == null
                        || bookingKind.getLabel().equals(ProviderConfig.dbVendorCode))
                {
                    ((TextView) overviewView.findViewById(R.id.booking_overview_price_title_details)).setText(R.string.haf_ticket_hint_no_specifictrain_line_break);
                }
                else
                {
					overviewView.findViewById(R.id.booking_overview_price_title_details).setVisibility(View.GONE);
				}
            }
        }
        // The pay method view is optional in the layout; without it the credit card block keeps
        // the visibility set above.
        payMethodView = (QixxitMethodQuickBookingView) overviewView.findViewById(R.id.booking_overview_pay_method_view);
        if (payMethodView != null)
        {
            // Bound with the payment selected earlier; this screen is passed twice as a callback
            // target.
            payMethodView.bind(talnolorContext, PaymentType.PAY, quickBooking, bookingInfo, selectedPayment, this, this, bookingKind);

            StoredData data = payMethodView.getStoredData();
            // The validation input shows only in quick booking when the stored payment is a credit
            // card type.
            if (quickBooking && data != null && data.getData() != null && (data.getData().getPayType() == IdentityCardType.CREDIT_CARD ||
                    data.getData().getPayType() == IdentityCardType.OTHER_CREDIT_CARD))
            {
                overviewView.findViewById(R.id.booking_overview_creditcard_validation).setVisibility(View.VISIBLE);
            }
            else
            {
                overviewView.findViewById(R.id.booking_overview_creditcard_validation).setVisibility(View.GONE);
            }
        }

        TextView idHint = (TextView) overviewView.findViewById(R.id.booking_overview_id_hint);
        if (idHint != null)
        {
            // For the hvvVendorCode provider the ID hint and its divider are hidden; otherwise
            // tapping the hint opens a payment identification dialog.
            if (bookingKind.getLabel().equalsIgnoreCase(ProviderConfig.hvvVendorCode))
            {
                idHint.setVisibility(View.GONE);
                overviewView.findViewById(R.id.divider_booking_overview_id_hint).setVisibility(View.GONE);
            }
            else
            {
                idHint.setVisibility(View.VISIBLE);
                overviewView.findViewById(R.id.divider_booking_overview_id_hint).setVisibility(View.VISIBLE);
                idHint.setOnClickListener(new PaymentHintClickListener(this));
            }
        }

        CheckBox agb = (CheckBox) overviewView.findViewById(R.id.booking_overview_register_agb);
        // Toggling the terms box re-runs the book-button check, and LinkMovementMethod makes the
        // links embedded in its text clickable.
        agb.setOnCheckedChangeListener(new AgbCheckedListener(this));
        agb.setMovementMethod(LinkMovementMethod.getInstance());

        ProviderConfig provider = bookingInfo.getBookingDetails();
        Resources resources = talnolorContext.getContext().getResources();
        String[] labels;
        String[] links;
        LinkType[] types;
        String line;
        // Labels, links and types are parallel arrays where index i describes one link, and the
        // labels also fill the line's format arguments, so all three must keep the same length and
        // order: two entries for the HVV vendor, four otherwise.
        if (provider.getLabel().equalsIgnoreCase(ProviderConfig.hvvVendorCode))
        {
            types = new LinkType[]{LinkType.LINK_TERMS_OF_SERVICE, LinkType.LINK_URL};

            labels = new String[]{resources.getString(R.string.haf_booking_hvv_overview_agb_link), resources.getString(R.string.haf_booking_hvv_use_hints)};
            links = new String[]{resources.getString(R.string.haf_booking_hvv_agb_url), resources.getString(R.string.haf_booking_hvv_use_hints_url)};
            line = resources.getString(R.string.haf_booking_hvv_agb_line, labels[0], labels[1]);
        }
        else
        {
            types = new LinkType[]{LinkType.LINK_URL, LinkType.LINK_URL, LinkType.LINK_URL, LinkType.LINK_URL};

            labels = new String[]{resources.getString(R.string.haf_booking_overview_agb_link), resources.getString(R.string.haf_booking_rider_rights),
                                  resources.getString(R.string.haf_booking_use_hints), resources.getString(R.string.haf_booking_regulation_contractors)};
            links = new String[]{resources.getString(R.string.haf_booking_agb_url), resources.getString(R.string.haf_booking_rider_rights_url),
                                 resources.getString(R.string.haf_booking_use_hints_url), resources.getString(R.string.haf_booking_regulation_contractors_url)};
            line = resources.getString(R.string.haf_booking_agb_line, labels[0], labels[1], labels[2], labels[3]);
        }
        TalnolorUtils.setLinkedText(talnolorContext, this, agb, line, labels, links,
                                 resources.getDrawable(R.drawable.haf_link), types);

        CheckBox hvvCrm = (CheckBox) overviewView.findViewById(R.id.booking_overview_register_hvv_crm);
        if (hvvCrm != null)
        {
            // The CRM consent box appears only for the HVV vendor when an agreement is still
            // needed or no one is logged in, and showing it is tracked; HvvCrmCheckedListener
            // copies its state into bookingInfo.
            if (ProviderConfig.hvvVendorCode.equalsIgnoreCase(provider.getLabel())
                    && (BookingUtils.needsCrmAgreement(talnolorContext) || !CloudAccount.isLoggedIn()))
            {
                hvvCrm.setVisibility(View.VISIBLE);
                BookingTracker.trackBookingData(this, "QIXXIT_DE_DE_AD_Buchung_2Zwischenseite", "QIXXIT_DE_EN_AD_Buchung_2Zwischenseite", bookingInfo, false, talnolorContext);
                hvvCrm.setOnCheckedChangeListener(new HvvCrmCheckedListener(this));
            }
            else
            {
                hvvCrm.setVisibility(View.GONE);
            }
        }

        TextView validationCode = (TextView) overviewView.findViewById(R.id.booking_overview_creditcard_validation_code);
        if (validationCode != null)
        {
            // Only quick booking records the code; ValidationCodeWatcher writes it into
            // bookingInfo and rechecks the button.
            if (quickBooking)
            {
                // Save the entered Creditcard-Code
                validationCode.addTextChangedListener(new ValidationCodeWatcher(this));
            }
        }

        // Shows the initial total before any sub-view callback has fired.
        updateTotalPrice();
        return overviewView;
    }

    @Override
    public boolean isAnimated()
    {
        return false;
    }

    @Override
    public void showScreen()
    {
        // Tracks the page view under the quick-booking or overview name, then asks the offers view
        // to load offers once, passing forceOffers on.
        super.showScreen();
        if (quickBooking)
        {
            BookingTracker.trackBookingData(this, "QIXXIT_DE_DE_AD_Buchung_3Schnellbuchung", "QIXXIT_DE_EN_AD_Buchung_3Schnellbuchung", bookingInfo, false, talnolorContext);
        }
        else
        {
            BookingTracker.trackBookingData(this, "QIXXIT_DE_DE_AD_Buchung_3Uebersicht", "QIXXIT_DE_EN_AD_Buchung_3Uebersicht", bookingInfo, false, talnolorContext);
        }
        if (offersView != null)
        {
            offersView.loadOffersOnce(forceOffers);
        }
    }

    @Override
    public void onLeave()
    {
        super.onLeave();
        // Hides the keyboard when leaving, as the book button does before it moves on.
        InputMethodManager imm = (InputMethodManager) talnolorContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            imm.hideSoftInputFromWindow(overviewView.getWindowToken(), 0);
        }
    }

    @Override
    public boolean populateMenu(TalnolorContext talnolorContext, Menu menu)
    {
        super.populateMenu(talnolorContext, menu);
        // The feedback menu adds its items after the base menu; every options item selection is
        // handed to it as well.
        optionsMenu.populateMenu(talnolorContext, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return optionsMenu.handleMenuItem(item);
    }

    @Override
    public void onProgress(int progress)
    {
        // Any progress report marks the booking confirmed, whatever the value, and the reservation
        // view is refreshed with the updated booking.
        bookingInfo.setConfirmed(true);
        if (reservationView != null)
        {
            reservationView.setBookingInformation(bookingInfo);
        }
    }

    @Override
    public void updateTravellerCount()
    {
        // The reservation view gets the new traveller count, then the button state is rechecked.
        if (reservationView != null)
        {
            reservationView.setTravellerCount(bookingInfo.getTravelers().size());
        }
        updateBookButton();
    }

    @Override
    public void refreshOffers()
    {
        if (offersView != null)
        {
            offersView.refreshOffers(forceOffers);
        }
    }

    @Override
    public void onValueChanged(boolean isChecked)
    {
        // Order matters: the offers view writes its selection into bookingInfo first, so the
        // reservation preferences and the total read the updated values.
        if (offersView != null)
        {
            offersView.fillBookingRequest(bookingInfo);
        }
        if (reservationView != null)
        {
            reservationView.setReservationPreferences(bookingInfo.getPreferences());
        }
        updateTotalPrice();
    }

    /**
     * Total is the offer price plus the seat reservation price, the latter counted only outside
     * quick-booking mode or when a reservation is selected; e.g. offer 2990 and reservation 450
     * give 3440 for BookingUtils.formatPrice, and with no offer and no counted reservation the
     * total is 0.
     */
    final void updateTotalPrice()
    {
        TextView totalPrice = (TextView) overviewView.findViewById(R.id.booking_overview_total_price);
        if (totalPrice != null)
        {
            int price = 0;
            if (bookingInfo.getOffer() != null)
            {
                price += bookingInfo.getOffer().getPrice();
            }
            if (reservationView != null && (!reservationView.isQuickBookingMode() || reservationView.isReservationSelected()) && bookingInfo.getSeatReservation() != null)
            {
                price += bookingInfo.getSeatReservation().getPrice();
            }
            totalPrice.setText(BookingUtils.formatPrice(price));
        }
    }

    /**
     * Enables the button only if every check passes: terms checked, an offer chosen, valid
     * traveller names, a usable payment, and in quick booking a stored payment in the pay method
     * view.
     */
    final void updateBookButton()
    {
        View bookBtn = overviewView.findViewById(R.id.booking_overview_book_btn);
        if (bookBtn != null)
        {
            CheckBox agb = (CheckBox) overviewView.findViewById(R.id.booking_overview_register_agb);
            boolean enabled = agb != null && agb.isChecked();
            boolean dateOk = bookingInfo.getOffer() != null;
            boolean namesOk = travellersView.validateNames();

            boolean datePaymentOk = false;
            CloudSyncManager manager = CloudSyncManager.getInstance(talnolorContext);
            // Resolves the stored payment from the issuer token currently held in bookingInfo.
            StoredData data = manager.findByToken(bookingInfo.getIssuer());
            // valid if a validation code was entered, a non-credit-card payment is stored or a summary exists
            if ((!TextUtils.isEmpty(bookingInfo.getStartDate()) && bookingInfo.getStartDate().length() >= 3) ||
                    (data != null && data.getData() != null && data.getData().getPayType() != IdentityCardType.CREDIT_CARD
                            && data.getData().getPayType() != IdentityCardType.OTHER_CREDIT_CARD) || bookingInfo.getItemSummary() != null)
                datePaymentOk = true;

            boolean quickBookingDataOk = !quickBooking || (payMethodView != null && payMethodView.getStoredData() != null);
            // Equivalent to all five flags being true.
            bookBtn.setEnabled(!(!enabled || !dateOk || !namesOk || !datePaymentOk || !quickBookingDataOk));
        }
    }

    final void updatePaymentVisibility()
    {
        // In quick booking the payment, total and terms views are shown only once an offer is
        // chosen; outside quick booking nothing changes.
        if (quickBooking)
        {
            boolean hasOffer = bookingInfo.getOffer() != null;
            int[] changeVisibility = new int[]{R.id.booking_overview_pay_method_view, R.id.booking_overview_pay_method_divider, R.id.booking_overview_total_price_container, R.id.booking_overview_register_agb};
            for (int idx : changeVisibility)
            {
                View view = overviewView.findViewById(idx);
                if (view != null)
                {
                    view.setVisibility(hasOffer ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public void onDataReady(StoredData data, PaymentType type)
    {
        // For the pay type a new selection clears the entered code; setText fires
        // ValidationCodeWatcher, which empties the stored code, so it must be typed again.
        if (type == PaymentType.PAY)
        {
            // Remove the entered Creditcard-Code in case of new Data-Selection
            TextView validationCode = (TextView) overviewView.findViewById(R.id.booking_overview_creditcard_validation_code);
            if (validationCode != null)
            {
                if (quickBooking)
                {
                    validationCode.setText("");
                }
            }
            // The validation block follows the new payment: visible only for credit card types in
            // quick booking.
            if (quickBooking && data.getData() != null && (data.getData().getPayType() == IdentityCardType.CREDIT_CARD ||
                    data.getData().getPayType() == IdentityCardType.OTHER_CREDIT_CARD))
            {
                overviewView.findViewById(R.id.booking_overview_creditcard_validation).setVisibility(View.VISIBLE);
            }
            else
            {
                overviewView.findViewById(R.id.booking_overview_creditcard_validation).setVisibility(View.GONE);
            }
        }
        // Runs for every payment type, since new stored data can change whether the payment counts
        // as valid.
        updateBookButton();
    }

    @Override
    public void resetReservations()
    {
        if (reservationView != null)
        {
            // Lets the reservation view recompute its checked state.
            reservationView.updateCheckedState();
        }
    }
}
