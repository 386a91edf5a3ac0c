/*
 * Shows the ticket offers for one section of a trip, loads them with OfferSearchTask and fetches
 * details for a selected offer. setup must run first. It picks the provider config for the product
 * at offerIndex, creates that provider's search request or a DBAngebotssucheRequest, inflates the
 * layout and prepares the loading animation. buildSearchRequest fills the request from the
 * travelers, the checked class and the trip sections between startIndex and endIndex. Static
 * accessors and setters such as setOfferItems and setContextToken let task classes read this view
 * and store results in it. detailsByOffer caches detail responses per offer. onValidityChanged and
 * fillBookingRequest read it for the seat reservation, and refreshOffers reloads only when
 * travelers or class changed or a search is still pending or running.
 */
package de.talnolor.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.rendavia.mticket.response.TalnolorContext;
import de.rendavia.mticket.response.BaseScreenFragment;
import de.rendavia.mticket.response.BookingData;
import de.rendavia.mticket.response.BookingProviderRegistry;
import de.rendavia.mticket.response.DateTimeUtil;
import de.rendavia.mticket.response.OfferDetailsTask;
import de.rendavia.mticket.response.OfferSearchTask;
import de.rendavia.mticket.response.ProviderConfig;
import de.rendavia.mticket.response.OffersLoadingListener;
import de.rendavia.mticket.response.SelectionListener;
import de.rendavia.mticket.response.TicketRadioView;
import de.rendavia.mticket.response.Trip;
import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.AngebotsdetailsRequest;
import de.talnolor.pojos.AngebotsdetailsResponse;
import de.talnolor.pojos.AngebotssucheRequest;
import de.talnolor.pojos.DBAngebotssucheRequest;
import de.talnolor.pojos.Offer;
import de.talnolor.pojos.Schedule;
import de.talnolor.pojos.SeatReservation;
import de.talnolor.pojos.Train;
import de.talnolor.pojos.Traveler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Displays the offers for the selected travelers and loads the conditions of each.
 */
public class QixxitBookingOffersView extends RelativeLayout implements SelectionListener {

	private TalnolorContext session;

	private LinearLayout pricesLayout;
	/**
	 * This starting instance is never executed. Its status stays PENDING until loadOffers replaces
	 * it, so refreshOffers treats a view that never loaded as needing a reload.
	 */
	private OfferSearchTask offersTask = new OfferSearchTask(this, false);
	private List<Traveler> travelers;
	private List<TicketRadioView> offerItems = new ArrayList<TicketRadioView>();
	private ScrollView scrollView;
	private QixxitLoadingIndicator loadingIndicator;
	private ImageView loadingImage;
	/**
	 * A Hashtable keyed by offer, so neither keys nor values may be null.
	 */
	public Hashtable<Offer, AngebotsdetailsResponse> detailsByOffer = new Hashtable<Offer, AngebotsdetailsResponse>();

	private QixxitBookingTravellersView travellersView;
	private QixxitBookingReservationView reservationView;
	private BaseScreenFragment bookingData;
	/**
	 * Stays null until setSavedEnabledStates is called. disableViews and enableViews use it
	 * without a null check.
	 */
	private HashMap<View, Boolean> savedEnabledStates;

	private RotateAnimation loadingAnimation;

	private TextView headerView;

	private OffersLoadingListener loadingListener;
	private ProviderConfig offerSearch;
	private Trip tripModel;
	/**
	 * startIndex and endIndex bound the trip sections used for the search. offerIndex picks the
	 * product, provider and message for this view.
	 */
	private int startIndex;
	private int endIndex;
	private int offerIndex;
	private String contextToken;
	private AngebotssucheRequest searchRequest;
	/**
	 * Set by loadOffersOnce after its first load, so later calls do nothing.
	 */
	private boolean initialized;

	// accessors used by the task classes
	public static int getOfferIndex(final QixxitBookingOffersView view) {
		return view.offerIndex;
	}

	public static RotateAnimation getLoadingAnimation(final QixxitBookingOffersView view) {
		return view.loadingAnimation;
	}

	public static ImageView getLoadingImage(final QixxitBookingOffersView view) {
		return view.loadingImage;
	}

	public static LinearLayout getPricesLayout(final QixxitBookingOffersView view) {
		return view.pricesLayout;
	}

	public static ScrollView getScrollView(final QixxitBookingOffersView view) {
		return view.scrollView;
	}

	public static TextView getHeaderView(final QixxitBookingOffersView view) {
		return view.headerView;
	}

	public static TalnolorContext getSession(final QixxitBookingOffersView view) {
		return view.session;
	}

	public static BaseScreenFragment getBookingData(final QixxitBookingOffersView view) {
		return view.bookingData;
	}

	public static OffersLoadingListener getLoadingListener(final QixxitBookingOffersView view) {
		return view.loadingListener;
	}

	public static ProviderConfig getOfferSearch(final QixxitBookingOffersView view) {
		return view.offerSearch;
	}

	public static Trip getTripModel(final QixxitBookingOffersView view) {
		return view.tripModel;
	}

	public static QixxitBookingReservationView getReservationView(final QixxitBookingOffersView view) {
		return view.reservationView;
	}

	public static QixxitBookingTravellersView getTravellersView(final QixxitBookingOffersView view) {
		return view.travellersView;
	}

	public static QixxitLoadingIndicator getLoadingIndicator(final QixxitBookingOffersView view) {
		return view.loadingIndicator;
	}

	public static AngebotssucheRequest getSearchRequest(final QixxitBookingOffersView view) {
		return view.searchRequest;
	}

	public static String setContextToken(final QixxitBookingOffersView view, final String contextToken) {
		view.contextToken = contextToken;
		return contextToken;
	}

	public static HashMap setSavedEnabledStates(final QixxitBookingOffersView view, final HashMap savedEnabledStates) {
		view.savedEnabledStates = savedEnabledStates;
		return savedEnabledStates;
	}

	public static List getOfferItems(final QixxitBookingOffersView view) {
		return view.offerItems;
	}

	public static List setOfferItems(final QixxitBookingOffersView view, final List offerItems) {
		view.offerItems = offerItems;
		return offerItems;
	}

	public static void buildSearchRequestFor(final QixxitBookingOffersView view) {
		view.buildSearchRequest();
	}

	public static void disableViewsIn(final QixxitBookingOffersView view, final ViewGroup group) {
		view.disableViews(group);
	}

	public static void loadOffersFor(final QixxitBookingOffersView view, final boolean ignoreTravelerVersion) {
		view.loadOffers(ignoreTravelerVersion);
	}

	public static List getTravelers(final QixxitBookingOffersView view) {
		return view.travelers;
	}

	public static void enableViewsIn(final QixxitBookingOffersView view, final ViewGroup group) {
		view.enableViews(group);
	}

	public QixxitBookingOffersView(final Context context) {
		super(context);
	}

	public QixxitBookingOffersView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public QixxitBookingOffersView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setup(final TalnolorContext session, final QixxitLoadingIndicator loadingIndicator, final List<Traveler> travelerList, final QixxitBookingTravellersView travellersView,
			final QixxitBookingReservationView reservationView, final Trip trip, final int startIndex, final int endIndex, final ScrollView scrollView, final int offerIndex, final BaseScreenFragment bookingData,
			final OffersLoadingListener loadingListener) {
		this.loadingIndicator = loadingIndicator;
		this.session = session;
		this.travelers = travelerList;
		this.travellersView = travellersView;
		this.reservationView = reservationView;
		this.tripModel = trip;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.scrollView = scrollView;
		this.offerIndex = offerIndex;
		this.bookingData = bookingData;
		this.loadingListener = loadingListener;

		// The provider is looked up by the product at offerIndex. When no provider is found, a
		// DBAngebotssucheRequest is used.
		offerSearch = BookingProviderRegistry.getInstance(session).getProvider(trip.getProductAt(offerIndex));
		if (offerSearch != null) {
			searchRequest = offerSearch.newSearchRequest();
		}
		else {
			searchRequest = new DBAngebotssucheRequest();
		}

		// Inflation must come before the findViewById calls below, which would otherwise return
		// null.
		inflate(session.getContext(), R.layout.haf_booking_offers_view, this);

		if (loadingIndicator != null) {
			loadingIndicator.setText(R.string.haf_ticket_loading_conditions);
		}

		loadingImage = (ImageView) findViewById(R.id.haf_loading_image);
		headerView = (TextView) findViewById(R.id.ticket_header);

		// The animation is only created here, not started. It stays null when the image is missing
		// or has no BitmapDrawable, so readers of getLoadingAnimation must allow for null.
		if (loadingImage != null) {
			Drawable drawable = loadingImage.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				loadingAnimation = new RotateAnimation(0, 360, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
				loadingAnimation.setDuration(2000);
				loadingAnimation.setRepeatCount(Animation.INFINITE);
				loadingAnimation.setInterpolator(new LinearInterpolator());
			}
		}

		pricesLayout = (LinearLayout) findViewById(R.id.ticket_prices);
	}

	public void setTravellerList(final List<Traveler> traveler) {
		this.travelers = traveler;
	}

	private void loadOffers(final boolean ignoreTravelerVersion) {

		// An AsyncTask instance cannot run twice, so a new task replaces the old one, which is
		// cancelled first.
		offersTask.cancel(true);
		offersTask = new OfferSearchTask(this, ignoreTravelerVersion);
		offersTask.execute();

	}

	/**
	 * Recurses into nested groups and records only leaf views, keeping each leaf's previous
	 * enabled state. Group views themselves are not disabled. Calling this twice records false for
	 * leaves it has already disabled.
	 */
	private void disableViews(final ViewGroup group) {
		for (int i = 0, n = group.getChildCount(); i < n; i++) {
			View currentView = group.getChildAt(i);
			if (currentView instanceof ViewGroup) {
				disableViews((ViewGroup) currentView);
			}
			else {
				savedEnabledStates.put(currentView, currentView.isEnabled());
				currentView.setEnabled(false);
			}
		}
	}

	private void enableViews(final ViewGroup group) {
		for (int i = 0, n = group.getChildCount(); i < n; i++) {
			View currentView = group.getChildAt(i);
			if (currentView instanceof ViewGroup) {
				enableViews((ViewGroup) currentView);
			}
			else {
				// A leaf with no saved entry is enabled. For example, a button added after
				// disableViews ends up enabled even if it started disabled.
				boolean enabledStatus = savedEnabledStates.containsKey(currentView) ? savedEnabledStates.get(currentView) : true;
				currentView.setEnabled(enabledStatus);
			}
		}
	}

	public Offer getSelectedOffer() {
		// Returns the first item that is checked but not configured. A checked configured item is
		// skipped, so the result can be null even with a selection.
		for (TicketRadioView offerView : offerItems) {
			if (offerView.isChecked() && !offerView.isConfigured()) {
				return offerView.getOffer();
			}
		}
		return null;
	}

	public void fillBookingRequest(final BookingData selectedOffer) {
		// Travelers come from the last search request rather than the current list, so the booking
		// matches the offers that were actually loaded.
		selectedOffer.setTravelers(searchRequest.getTravelerList());
		String travelerClassUpdated = travellersView.getCheckedClass();
		// An empty checked class falls back to the class the search was made with.
		selectedOffer.setComment(TextUtils.isEmpty(travelerClassUpdated) ? searchRequest.getTravelerClass() : travelerClassUpdated);
		selectedOffer.setRoute(contextToken);
		selectedOffer.setDeparture(travellersView.getBahnBonus());
		// Only the first checked item is used. A configured item gets a null offer but still gives
		// its schedule.
		for (TicketRadioView offerView : offerItems) {
			if (offerView.isChecked()) {
				selectedOffer.setOffer(!offerView.isConfigured() ? offerView.getOffer() : null);
				selectedOffer.setSchedule(offerView.getSchedule());
				selectedOffer.setLanguage(tripModel.getMessageAt(offerIndex));
				SeatReservation seatReservation = null;
				// A seat reservation is taken only when details for this offer are cached.
				if (offerView.getOffer() != null && detailsByOffer.get(offerView.getOffer()) != null) {
					seatReservation = detailsByOffer.get(offerView.getOffer()).getOfferDetails().getSeatReservation();
				}
				if (reservationView != null && reservationView.getVisibility() == View.VISIBLE) {
					reservationView.applySelection(selectedOffer, seatReservation);
				}
				return;
			}
		}
	}

	private void buildSearchRequest() {
		// A new list of new Traveler objects is built, so later edits to travelers do not reach
		// the request directly, and refreshOffers can compare the two.
		List<Traveler> travelerList = new ArrayList<Traveler>();
		for (Traveler traveler : travelers) {
			travelerList.add(new Traveler(traveler));
		}
		searchRequest.setTravelerList(travelerList);
		searchRequest.setTravelerClass(travellersView.getCheckedClass());
		searchRequest.setStart(tripModel.getFirstNote(startIndex));
		searchRequest.setDest(tripModel.getLastNote(endIndex));
		DateTimeUtil beginTime = DateTimeUtil.fromDaysAndHhmm(tripModel.getDays(), tripModel.getStartIndex(startIndex));
		// Separators are stripped from the date and time strings; for example, a time of 09:45
		// becomes 0945.
		searchRequest.setStartDate(beginTime.toDateString().replace("-", ""));
		searchRequest.setStartTime(beginTime.toTimeString().replace(":", ""));
		Schedule schedule = new Schedule();
		// Starts at -1 so the result is the number of JOURNEY sections minus one. Three journey
		// sections give 2 transfers; none gives -1.
		int transfers = -1;
		for (int j = startIndex; j <= endIndex; j++) {
			if ("JOURNEY".equals(tripModel.getSeventhText(j))) {
				transfers++;
				Train train = new Train();
				DateTimeUtil segmentStart = DateTimeUtil.fromDaysAndHhmm(tripModel.getDays(), tripModel.getStartIndex(j));
				DateTimeUtil segmentEnd = DateTimeUtil.fromDaysAndHhmm(tripModel.getDays(), tripModel.getEndIndexAt(j));
				train.setArrTime(segmentEnd.toTimeString().replace(":", ""));
				train.setDepTime(segmentStart.toTimeString().replace(":", ""));
				// The empty-string concatenation converts the trip value to a String.
				train.setDest("" + tripModel.getLastNote(j));
				train.setStart("" + tripModel.getFirstNote(j));
				train.setTrainName(tripModel.getThirdName(j));
				train.setTransportType("Transport");
				schedule.getTrainlist().add(train);
			}
		}

		schedule.setTransfers(transfers);
		schedule.setDate(beginTime.toDateString().replace("-", ""));
		searchRequest.setSchedule(schedule);
		searchRequest.setCtxRecon(tripModel.getMessageAt(offerIndex));
	}

	@Override
	public void onSelected(final Offer offer, final Schedule schedule, final String offersToken, final List<Traveler> travelerList) {

		// The task is given the offer as well as the request, so its result can be matched to that
		// offer.
		AngebotsdetailsRequest detailsRequest = new AngebotsdetailsRequest();
		detailsRequest.setOffer(offer);
		detailsRequest.setSchedule(schedule);
		detailsRequest.setOffersToken(offersToken);
		detailsRequest.setTravelerList(travelerList);
		new OfferDetailsTask(this, offer).execute(detailsRequest);
	}

	@Override
	public void onValidityChanged(final boolean isValid) {
		// Uses the first checked offer with cached details. The reservation view is shown only
		// when such an offer has a seat reservation, and hidden otherwise.
		SeatReservation seatReservation = null;
		for (TicketRadioView offerView : offerItems) {
			if (offerView.isChecked() && offerView.getOffer() != null) {
				if (detailsByOffer.get(offerView.getOffer()) != null) {
					seatReservation = detailsByOffer.get(offerView.getOffer()).getOfferDetails().getSeatReservation();
					break;
				}
			}
		}
		if (seatReservation != null && reservationView != null) {
			reservationView.setSeatReservation(seatReservation);
			reservationView.setVisibility(View.VISIBLE);
		}
		else if (reservationView != null) {
			reservationView.setVisibility(View.GONE);
		}
		if (loadingListener != null) {
			loadingListener.onResult(isValid);
		}
	}

	public void refreshOffers(final boolean ignoreTravelerVersion) {
		boolean needReloading;
		// A reload is needed when the request's traveler list differs from the current travelers
		// by List.equals or by size. It is also needed when the class changed: the null-safe
		// comparison reloads, for example, when the request class is null and a class is now
		// checked.
		needReloading = !searchRequest.getTravelerList().equals(travelers) || searchRequest.getTravelerList().size() != travelers.size();
		needReloading = needReloading
				|| (searchRequest.getTravelerClass() == null ? travellersView.getCheckedClass() != null : !searchRequest.getTravelerClass().equals(travellersView.getCheckedClass()));
		// With no reload needed and no search pending or running, the listener is told whether no
		// checked item is configured. One checked configured item reports false.
		if (!needReloading && offersTask.getStatus() != AsyncTask.Status.PENDING && offersTask.getStatus() != AsyncTask.Status.RUNNING) {
			if (loadingListener != null) {
				boolean configuredAlready = true;
				if (offerItems != null) {
					for (TicketRadioView offerView : offerItems) {
						configuredAlready = configuredAlready && !(offerView.isChecked() && offerView.isConfigured());
					}
				}
				loadingListener.onResult(configuredAlready);
			}
		}
		else {
			// The listener gets false before a new search starts, so callers treat the offers as
			// not ready while loading.
			if (loadingListener != null) {
				loadingListener.onResult(false);
			}
			loadOffers(ignoreTravelerVersion);
		}
	}

	/**
	 * Only the first call starts a search, whatever flag later calls pass.
	 */
	public void loadOffersOnce(final boolean ignoreTravelerVersion) {
		if (!initialized) {
			loadOffers(ignoreTravelerVersion);
			initialized = true;
		}
	}

}
