/*
 * First booking step for one connection of a trip. The constructor builds the BookingData from the
 * trip and the request. prepareContent inflates the layout once and binds the travellers,
 * reservation and offers views to that data. showScreen gives the views fresh traveller copies and
 * starts loading offers. The screen is the BookingUpdateListener for those views, so their edits
 * come back as count, offer and reservation refreshes. BookingNextClickListener and
 * BookingValidityListener read its package-private fields to continue to payment or to enable the
 * next button.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.QixxitBookingOffersView;
import de.talnolor.framework.QixxitBookingReservationView;
import de.talnolor.framework.QixxitBookingTravellersView;
import de.talnolor.framework.QixxitLoadingIndicator;
import de.talnolor.framework.QixxitRouteViewExpandableView;
import de.talnolor.pojos.Traveler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookingOptionsScreen extends BaseScreenFragment implements ActionListener, BooleanCallback, BookingUpdateListener {
  private ViewGroup rootView;
  ProviderConfig product;
  Trip journey;
  int journeyIndex;
  /**
   * Built in the constructor and shared with the child views and the payment screen; the offers
   * and travellers views write into it when the next button is pressed.
   */
  BookingData bookingInfo;
  private BaseScreenFragment previousScreen;
  /**
   * Derived once in the constructor: true only when the booking has a customer with a non-empty
   * email; passed on to the payment screen.
   */
  boolean hasEmail = false;
  /**
   * Position returned by BookingUtils.findIndexOfId for the given index; classLimit is the trip's
   * number at that position, and both go to the offers and route views.
   */
  private int selectedClass;
  private int classLimit;
  private BookingLoginMenu actionMenu;
  private BookingFeedbackMenu homeMenu;
  ConnectionDetailsFragment ticketParams;
  QixxitBookingOffersView offersView;
  QixxitBookingTravellersView travellersView;
  private QixxitBookingReservationView reservationView;
  /**
   * Package-private so BookingValidityListener can enable or disable it after each offers load.
   */
  View nextButton;

  public BookingOptionsScreen(TalnolorContext context, BaseScreenFragment previousScreen, Trip trip, int index, ConnectionDetailsFragment ticketParams, ProviderConfig product, JourneyRequest jrq) {
    super(context);
    this.previousScreen = previousScreen;
    this.journey = trip;
    this.journeyIndex = index;
    this.ticketParams = ticketParams;
    this.product = product;
    addMenuItem(ResponsePage.backCommand);
    setMenuListener(this);
    setIconResId(R.drawable.haf_action_home_req);
    setTitle(R.string.haf_booking_title);
    selectedClass = BookingUtils.findIndexOfId(trip, index);
    classLimit = trip.getNumberAt(selectedClass);
    homeMenu = new BookingFeedbackMenu(context, this, false, product);

    if (bookingInfo == null) {
      this.bookingInfo = BookingUtils.createBooking(context, jrq, trip, index, product);
    }
    // The login menu receives the login state at construction time and the booking created just
    // above, so this must follow createBooking.
    actionMenu = new BookingLoginMenu(context, this, CloudAccount.isLoggedIn(), bookingInfo, ticketParams);
    this.hasEmail = bookingInfo.getCustomer() != null && !TextUtils.isEmpty(bookingInfo.getCustomer().getEmail());
  }

  @Override
  public void prepareContent() {
    super.prepareContent();
    // Inflation and all view wiring happen only on the first call; later calls reuse the cached
    // root with its listeners and state.
    if (rootView == null) {
      rootView = (ViewGroup)LayoutInflater.from(talnolorContext.getContext()).inflate(R.layout.haf_screen_booking_ticketoptions, null);

      nextButton = rootView.findViewById(R.id.booking_next);
      nextButton.setOnClickListener(new BookingNextClickListener(this));

      // Cast without a null check, like reservationView below, so the layout must contain both
      // views; the offers and route views are optional.
      travellersView = (QixxitBookingTravellersView)rootView.findViewById(R.id.ticket_travellers);
      travellersView.setBookingListener(this);
      travellersView.setBookingInformation(bookingInfo);
      travellersView.setEditMode(true);
      if (!TextUtils.isEmpty(bookingInfo.getDeparture())) {
        travellersView.setBahnBonus(bookingInfo.getDeparture());
      }
      // Tariff class is 2 unless a logged-in profile supplies its own, and it reaches the
      // travellers view as a string.
      int tarifClass = 2;
      boolean reservedChecked = false;
      if (CloudAccount.isLoggedIn()) {
        JourneyPreferences pref = CloudAccount.getCurrentProfile().getPreferences();
        tarifClass = pref.getTrainTariffClass();
        // Checks for null before unboxing, so an unset preference leaves the reservation
        // unchecked.
        if (pref.getReservationEnabled() != null && pref.getReservationEnabled()) {
          reservedChecked = true;
        }
      }
      travellersView.setCheckedClass(String.valueOf(tarifClass));

      reservationView = (QixxitBookingReservationView)rootView.findViewById(R.id.ticket_reservations);
      reservationView.setBookingInformation(bookingInfo);
      reservationView.setReservationPreferences(bookingInfo.getPreferences());
      reservationView.setEditMode(true);
      reservationView.setReservationChecked(reservedChecked);

      offersView = (QixxitBookingOffersView)rootView.findViewById(R.id.layout_tariff);
      if (offersView != null) {
        // Runs whenever offers finish loading; it toggles the name fields and enables the next
        // button.
        OffersLoadingListener listener = new BookingValidityListener(this);
        offersView.setup(talnolorContext, (QixxitLoadingIndicator)rootView.findViewById(R.id.haf_loading),
            bookingInfo.getTravelers(), travellersView, reservationView, journey, journeyIndex, classLimit, (ScrollView)rootView.findViewById(R.id.bookingopts_scroll_container),
            selectedClass, this, listener);
      }
      QixxitRouteViewExpandableView views = (QixxitRouteViewExpandableView)rootView.findViewById(R.id.ticket_consections);
      if (views != null) {
        views.populate(product, journeyIndex, classLimit, journey, null, null, 0);
      }
    }
  }

  final boolean isTravellersValid() {
    // Counts as valid while no travellers view has been bound.
    return travellersView == null || travellersView.validateNames();
  }

  @Override
  public boolean isAnimated() {
    return false;
  }

  @Override
  public void refreshOffers() {
    if (offersView != null) {
      // Does nothing when the layout has no offers view.
      offersView.refreshOffers(false);
    }
  }

  @Override
  public View getContentView() {
    return rootView;
  }

  private void prepareData() {
  }

  @Override
  public void showScreen() {
    super.showScreen();
    BookingTracker.trackBookingData(this, "QIXXIT_DE_DE_AD_Buchung_1Optionen", "QIXXIT_DE_EN_AD_Buchung_1Optionen", bookingInfo, false, talnolorContext);
    prepareData();
    // The views receive new Traveler objects in a new list, so edits made through them do not
    // touch the Traveler objects held by bookingInfo; both views get the same list instance and
    // see each other's changes.
    List<Traveler> copiedTravelers = new ArrayList<>();
    for (Traveler traveler : bookingInfo.getTravelers()) {
      copiedTravelers.add(new Traveler(traveler));
    }
    travellersView.setTravellerList(copiedTravelers);
    if (offersView != null) {
      offersView.setTravellerList(copiedTravelers);
    }

    // Sized from bookingInfo's list, which has as many entries as the copies at this point.
    reservationView.setTravellerCount(bookingInfo.getTravelers().size());
    reservationView.setReservationPreferences(bookingInfo.getPreferences());
    if (offersView != null) {
      offersView.loadOffersOnce(false);
    }
  }

  @Override
  public void onLeave() {
    super.onLeave();
    InputMethodManager imm = (InputMethodManager)talnolorContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // Needs the content view created in prepareContent for its window token.
      imm.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
    }
  }

  @Override
  public void onAction(ActionItem action, BaseScreenFragment screenFragment) {
    // Only the back command is handled: it is tracked, then previousScreen is pushed with argument
    // 9.
    if ((action == ResponsePage.backCommand)) {
      HashMap<String, Object> map = new HashMap<>();
      map.put("buttonback_booking", "buttonback_booking");
      trackEvent("buttonback_booking", null, null, map);

      talnolorContext.getApp().pushPageOnCurrentStack(previousScreen, this, 9);
    }
  }

  @Override
  public void updateTravellerCount() {
    // Reads the count from bookingInfo's own list, not from the copies held by the travellers
    // view.
    reservationView.setTravellerCount(bookingInfo.getTravelers().size());
  }

  @Override
  public void onValueChanged(boolean newValue) {
  }

  @Override
  public boolean populateMenu(TalnolorContext mcontext, Menu menu) {
    super.populateMenu(mcontext, menu);
    actionMenu.populateMenu(mcontext, menu);
    homeMenu.populateMenu(mcontext, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The feedback menu gets the item first; the login menu sees it only if that returns false,
    // and false comes back when neither handles it.
    boolean result = homeMenu.handleMenuItem(item);
    if (!result) {
      result = actionMenu.handleMenuItem(item);
    }
    return result;
  }

  @Override
  public void resetReservations() {
    // Does nothing until prepareContent has bound the reservation view.
    if (reservationView != null) {
      reservationView.updateCheckedState();
    }
  }
}
