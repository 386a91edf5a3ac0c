/*
 * Shows the payment step of a booking: a billing address form plus either a picker over stored
 * payment cards or an input view for a new card. onCreateView inflates the layout, shows one of
 * the two card views depending on whether CloudSyncManager reports stored PAY entries, and then
 * prefills fields from bookingData. PaymentProceedClickListener calls validateForm and then
 * clearBookingData. clearBookingData resets per-booking fields and collects the form back into the
 * shared bookingData before the overview screen is pushed. The focus listener is added in
 * showScreen and removed in onLeave, so each field is validated as focus leaves it.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.PayOrIdentCardView;
import de.talnolor.framework.QixxitMethodQuickBookingView;
import de.talnolor.pojos.IdentityCardType;
import de.talnolor.pojos.StoredData;

import java.util.HashMap;

/**
 * Address form with payment methods
 */
public class BookingPaymentScreen extends BaseScreenFragment implements
		ActionListener, CardActionListener, StoredDataCallback {
	/**
	 * Root of the inflated layout, set in onCreateView; every method that looks up views, and the
	 * listeners that read it, need onCreateView to have run first.
	 */
	View paymentView;

	/**
	 * Built in onCreateView; clearBookingData uses it to copy the form fields into bookingData.
	 */
	private IdentificationForm inputValidator;

	private PayOrIdentCardView cardInputView;
	private QixxitMethodQuickBookingView quickBookingView;
	/**
	 * Card last chosen, set by onDataReady and by clearBookingData from the picker; its pay type
	 * decides whether the validation-code row is shown.
	 */
	private StoredData storedData;
	/**
	 * Provider settings, package-visible so the click listeners can read them; the new-card setup
	 * allows null here and then passes null card types.
	 */
	ProviderConfig bookingContext;

	private BaseScreenFragment parentScreen;
	private CountryList countryAdapter;

	private BookingFeedbackMenu menuHandler;
	private BookingLoginMenu ticketMenuHandler;
	/**
	 * Shared booking model: read to prefill the form and written back by clearBookingData;
	 * package-visible for PaymentProceedClickListener.
	 */
	BookingData bookingData;
	ConnectionDetailsFragment bookingParams;
	/**
	 * When true, fillFromProfile hides both email fields once a stored email has been filled in.
	 */
	private boolean saveForNextBooking = false;

	/**
	 * Validates the field that just lost focus; it is registered only while the screen is shown.
	 */
	private ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener = new PaymentFocusChangeListener(this);
	private TextView validationCodeView;

	/**
	 * Only stores references and sets up title, icon and menus; no views exist until onCreateView,
	 * and the login menu gets the login state as it is at construction.
	 */
	public BookingPaymentScreen(TalnolorContext talnolorContext,
			BaseScreenFragment parentScreen, BookingData bookingModel, boolean saveForNextBooking, ConnectionDetailsFragment bookingParams,
			ProviderConfig bookingContext) {
		super(talnolorContext);
		this.parentScreen = parentScreen;
		this.bookingData = bookingModel;
		this.bookingParams = bookingParams;
		this.bookingContext = bookingContext;
		// Country names that fillFromProfile uses to map a stored country to a spinner position.
		this.countryAdapter = new CountryList(talnolorContext.getContext());
		setIconResId(R.drawable.haf_action_home_ticket);
		setTitle(R.string.haf_booking_title);
		// Back is the only action item added here, and onAction handles only it.
		addMenuItem(ResponsePage.backCommand);
		setMenuListener(this);
		this.menuHandler = new BookingFeedbackMenu(talnolorContext, this, false, bookingContext);
		this.ticketMenuHandler = new BookingLoginMenu(talnolorContext, this,
				CloudAccount.isLoggedIn(), bookingModel, bookingParams);
		this.saveForNextBooking = saveForNextBooking;
	}

	@Override
	public void onAction(ActionItem action, BaseScreenFragment target) {
		// Back runs clearBookingData first, which also collects the current form into bookingData,
		// and only then navigates to parentScreen.
		if (action == ResponsePage.backCommand) {
			clearBookingData();
			HashMap<String, Object> params = new HashMap<>();
			String buttonName = "buttonback_booking";
			params.put(buttonName, buttonName);
			trackEvent(buttonName, null, null, params);
			// Returns to the screen that opened this one, passing this screen as the second
			// argument.
			talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, this, 9);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		paymentView = inflater.inflate(R.layout.haf_qixxit_booking_payment_screen, container, false);
		// The billing-country spinner must be filled before fillFromProfile, which later selects
		// an index in it.
		BookingUtils.fillTravellerSpinner(talnolorContext, paymentView, R.id.payment_spinner_billing_country, 1);

		// init form
		inputValidator = new IdentificationForm(talnolorContext, bookingData, null, bookingContext);

		CheckBox saveForNextBookingCheckBox = paymentView.findViewById(R.id.payment_check_save_for_next_booking);
		if (saveForNextBookingCheckBox != null) {
			if (!CloudAccount.isLoggedIn()) {
				// not logged in -> hide quick ident
				saveForNextBookingCheckBox.setVisibility(View.GONE);
			}
		}

		CloudSyncManager csm = CloudSyncManager.getInstance(talnolorContext);

		// if history exists, add history spinner
		quickBookingView = paymentView
				.findViewById(R.id.payment_creditcard_view);
		cardInputView = paymentView
				.findViewById(R.id.payment_creditcard_input_view);
		if (quickBookingView != null && cardInputView != null) {
			// display history or allow to add new card
			if (csm.countStoredData(PaymentType.PAY, bookingContext) > 0) {
				StoredData pod = null;
				// Preselects the card whose token an earlier clearBookingData stored as issuer;
				// with no issuer, pod stays null.
				if (!TextUtils.isEmpty(bookingData.getIssuer())) {
					pod = csm.findByToken(bookingData.getIssuer());
				}
				quickBookingView
						.bind(talnolorContext, PaymentType.PAY, true,
								bookingData, pod, this, this, bookingContext);
				// If the picker holds a card, apply it at once so the validation-code row matches
				// that card's pay type.
				if (quickBookingView.getStoredData() != null) {
					onDataReady(quickBookingView.getStoredData(),
							PaymentType.PAY);
				}
				quickBookingView.setVisibility(View.VISIBLE);
				cardInputView.setVisibility(View.GONE);
				// hide save checkbox for preselected payments
				saveForNextBookingCheckBox.setVisibility(View.GONE);
			} else {
				// New-card path: a fresh StoredData is seeded from card details already held in
				// bookingData before the input view is set up with it.
				StoredData sd = new StoredData();
				// transfer inline data
				BookingUtils.transferCardData(bookingData, sd, true);
				cardInputView.setup(
						talnolorContext,
						CardEditMode.ADD,
						PaymentType.PAY,
						IdentityCardType.CREDIT_CARD,
						sd,
						(bookingContext != null) ? bookingContext
								.getIdentityCardTypes() : null, this, bookingContext);
				quickBookingView.setVisibility(View.GONE);
				cardInputView.setVisibility(View.VISIBLE);
				// show save checkbox only if user is logged in
				if (CloudAccount.isLoggedIn()) {
					saveForNextBookingCheckBox.setVisibility(View.VISIBLE);
				}
				// With no card data yet, the row follows the CREDIT_CARD default, which shows the
				// validation fields.
				updateValidationVisibility((sd.getData() != null) ? sd
						.getData().getPayType() : IdentityCardType.CREDIT_CARD);
			}
		}

		// The validation code is masked like a password; this lookup has no null check, so the
		// layout must contain the view.
		validationCodeView = paymentView
				.findViewById(R.id.payment_creditcard_validation_code);
		validationCodeView
				.setTransformationMethod(new MaskedPasswordTransformation());

		View validationCodeInfoButton = paymentView
				.findViewById(R.id.payment_creditcard_validation_code_help);
		if (validationCodeInfoButton != null) {
			validationCodeInfoButton.setOnClickListener(new ValidationCodeHelpClickListener(this));
		}

		View proceed = paymentView.findViewById(R.id.payment_proceed_btn);
		if (proceed != null) {
			proceed.setOnClickListener(new PaymentProceedClickListener(this));
		}

		// populate existing values
		fillFromProfile();
		// Second onDataReady pass, after the prefill, and only while stored PAY entries exist: it
		// empties the validation code field again and resets its visibility for the picked card.
		if (quickBookingView != null) {
			if (quickBookingView.getStoredData() != null) {
				if (csm.countStoredData(PaymentType.PAY, bookingContext) > 0) {
					onDataReady(quickBookingView.getStoredData(),
							PaymentType.PAY);
				}
			}
		}
		return paymentView;
	}

	@Override
	public View getContentView() {
		return paymentView;
	}

	@Override
	public boolean isAnimated() {
		return false;
	}

	@Override
	public void showScreen() {
		super.showScreen();
		BookingTracker.trackBookingData(this, "QIXXIT_DE_DE_AD_Buchung_2Payment", "QIXXIT_DE_EN_AD_Buchung_2Payment", bookingData, false, talnolorContext);
		// Added on every showScreen; onLeave removes it, so the two calls must stay paired.
		if (focusChangeListener != null) {
			paymentView.getViewTreeObserver().addOnGlobalFocusChangeListener(
					focusChangeListener);
		}
	}

	@Override
	public void onLeave() {
		super.onLeave();
		// Closes the keyboard for the content view's window before the focus listener is detached.
		InputMethodManager imm = (InputMethodManager) talnolorContext
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
		}
		if (focusChangeListener != null) {
			paymentView.getViewTreeObserver().removeOnGlobalFocusChangeListener(
					focusChangeListener);
		}
	}

	/**
	 * Validate form
	 */
	final boolean validateForm() {
		// validate
		final int[] fieldsToValidate = { R.id.payment_billing_name,
				R.id.payment_billing_surname, R.id.payment_billing_street,
				R.id.payment_billing_street_nr, R.id.payment_billing_plz,
				R.id.payment_billing_town, R.id.payment_spinner_billing_country,
				R.id.payment_billing_email, R.id.payment_billing_email_confirm,
				// identification
				R.id.payment_edit_identification_othercreditcard_nr,
				R.id.payment_spinner_identification_othercreditcard_provider,
				R.id.haf_payment_identification_method_day_spinner,
				R.id.haf_payment_identification_method_month_spinner,
				R.id.haf_payment_identification_method_year_spinner,
				R.id.payment_creditcard_validation_code };

		// visual check for cc form
		boolean ccResult = (cardInputView.getVisibility() == View.VISIBLE && cardInputView
				.isValid())
				|| (quickBookingView.getVisibility() == View.VISIBLE && quickBookingView
						.getStoredData() != null);
		// Both parts must pass. validateGroup checks the listed billing and card fields and
		// reports into haf_payment_error. ccResult needs either a visible, valid new-card view or
		// a visible picker holding a card. Example: picker visible with nothing selected gives
		// ccResult false, so proceed is blocked even if every address field is valid.
		return IdentificationForm.validateGroup(paymentView, fieldsToValidate,
				R.id.haf_payment_error, true)
				&& ccResult;
	}

	/**
	 * Each field is written only when its source value is non-empty, so missing values leave the
	 * layout's content as it is.
	 */
	private void fillFromProfile() {
		// fill profile
		if (bookingData.getCustomer() != null) {
			if (!TextUtils.isEmpty(bookingData.getCustomer().getSalutation())) {
				RadioGroup choice = paymentView
						.findViewById(R.id.payment_gender_choice);
				// Salutation "0" selects male; any other non-empty value selects female.
				if ("0".equals(bookingData.getCustomer().getSalutation())) {
					choice.check(R.id.payment_gender_male);
				} else {
					choice.check(R.id.payment_gender_female);
				}
			}
			if (!TextUtils.isEmpty(bookingData.getCustomer().getFirstName())) {
				TextView name = paymentView
						.findViewById(R.id.payment_billing_name);
				name.setText(bookingData.getCustomer().getFirstName());
			}
			if (!TextUtils.isEmpty(bookingData.getCustomer().getLastName())) {
				TextView surname = paymentView
						.findViewById(R.id.payment_billing_surname);
				surname.setText(bookingData.getCustomer().getLastName());
			}
		}
		if (bookingData.getContactDetails() != null) {
			// The contact details' name and phone go into the street and street-number fields.
			if (!TextUtils.isEmpty(bookingData.getContactDetails().name)) {
				TextView street = paymentView
						.findViewById(R.id.payment_billing_street);
				street.setText(bookingData.getContactDetails().name);
			}
			if (!TextUtils.isEmpty(bookingData.getContactDetails().phone)) {
				TextView nr = paymentView
						.findViewById(R.id.payment_billing_street_nr);
				nr.setText(bookingData.getContactDetails().phone);
			}
		}

		if (bookingData.getCustomer() != null) {
			if (!TextUtils.isEmpty(bookingData.getCustomer().getZipCode())) {
				TextView plz = paymentView
						.findViewById(R.id.payment_billing_plz);
				plz.setText(bookingData.getCustomer().getZipCode());
			}
		}
		if (bookingData.getCustomer() != null) {
			if (!TextUtils.isEmpty(bookingData.getCustomer().getCity())) {
				TextView town = paymentView
						.findViewById(R.id.payment_billing_town);
				town.setText(bookingData.getCustomer().getCity());
			}
		}
		if (bookingData.getCustomer() != null) {
			if (!TextUtils.isEmpty(bookingData.getCustomer().getCountry())) {
				// Linear search by exact name; the first match is selected, and a country not in
				// the adapter leaves the spinner unchanged.
				final int size = countryAdapter.getCount();
				for (int i = 0; i < size; ++i) {
					if (bookingData.getCustomer().getCountry()
							.equals(countryAdapter.getName(i))) {
						Spinner countrySpinner = paymentView
								.findViewById(R.id.payment_spinner_billing_country);
						countrySpinner.setSelection(i);
						break;
					}
				}
			}
		}
		if (bookingData.getCustomer() != null) {
			if (!TextUtils.isEmpty(bookingData.getCustomer().getEmail())) {
				TextView emailConfirm = paymentView
						.findViewById(R.id.payment_billing_email_confirm);
				TextView email = paymentView
						.findViewById(R.id.payment_billing_email);
				email.setText(bookingData.getCustomer().getEmail());
				emailConfirm.setText(bookingData.getCustomer().getEmail());
				// The known email stays in both fields but they are hidden from the user.
				if (saveForNextBooking) {
					email.setVisibility(View.GONE);
					emailConfirm.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Clear booking data-transient fields
	 */
	final void clearBookingData() {
		// clear data from last booking
		bookingData.setContactDetails(null);
		bookingData.setFareInfo(null);
		bookingData.setActionLink(null);
		bookingData.setStartDate(null);
		bookingData.setArrival(null);
		bookingData.setTravelerCount(null);
		bookingData.setQuota(null);
		bookingData.setEndDate(null);
		bookingData.setBookingNumber(null);
		bookingData.setItemSummary(null);
		// Card type is reset to CREDIT_CARD rather than null.
		bookingData.setCardType(IdentityCardType.CREDIT_CARD);

		// With the picker visible, the chosen card's token is kept as issuer, which onCreateView
		// uses next time to preselect it; no selection clears the issuer.
		if (quickBookingView != null
				&& quickBookingView.getVisibility() == View.VISIBLE) {
			storedData = quickBookingView.getStoredData();
			bookingData.setIssuer((storedData != null) ? storedData.getToken()
					: null);
		} else {
			// On the new-card path the save choice counts only if the box is both visible and
			// checked, and it is stored through setRoundTrip; for guests the box is hidden, so
			// this is false.
			CheckBox saveForNextBookingCheckBox = paymentView
					.findViewById(R.id.payment_check_save_for_next_booking);
			bookingData
					.setRoundTrip(saveForNextBookingCheckBox != null
							&& saveForNextBookingCheckBox.getVisibility() == View.VISIBLE
							&& saveForNextBookingCheckBox.isChecked());
		}
		// Runs after the resets, so any field it writes keeps the form's value instead of being
		// nulled.
		inputValidator.collectForm(paymentView, true);
	}

	/**
	 * The validation row and its divider show only for CREDIT_CARD and OTHER_CREDIT_CARD; any
	 * other type, including null, hides both.
	 */
	private void updateValidationVisibility(IdentityCardType type) {
		boolean hasValidation = (type == IdentityCardType.CREDIT_CARD || type == IdentityCardType.OTHER_CREDIT_CARD);
		paymentView.findViewById(R.id.divider_creditcard_validation)
				.setVisibility(hasValidation ? View.VISIBLE : View.GONE);
		paymentView.findViewById(R.id.payment_creditcard_validation)
				.setVisibility(hasValidation ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSaved() {

	}

	@Override
	public void onCardSelected(StoredData storedData) {
		// not in use
	}

	@Override
	public void onFailed() {
		// The message depends on connectivity: offline gets the offline text, otherwise a generic
		// error.
		if (!TalnolorUtils.isNetworkConnected(talnolorContext)) {
			QixxitToast.createToast(talnolorContext.getContext(),
					R.string.haf_booking_error_offline, Toast.LENGTH_LONG).show();
		} else {
			QixxitToast.createToast(talnolorContext.getContext(), R.string.haf_error,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCancelled() {
		// Only tracked; no screen state changes.
		BookingTracker.trackEvent(this, "ccscan_booking");
	}

	@Override
	public void onCardTypeSelected(IdentityCardType type) {
		updateValidationVisibility(type);
	}

	@Override
	public void onCardDeleted(StoredData storedData) {

	}

	@Override
	public void onDataReady(StoredData attachments, PaymentType ccHistoryView) {
		// Only PAY results are handled. The selection is stored and a typed validation code is
		// emptied, so a code entered for one card is not left for another. Visibility then follows
		// the card's pay type.
		if (ccHistoryView == PaymentType.PAY) {
			storedData = attachments;
			TextView vcView = paymentView
					.findViewById(R.id.payment_creditcard_validation_code);
			if (vcView != null) {
				vcView.setText("");
			}

			updateValidationVisibility((this.storedData.getPayType()));
		}
	}

	@Override
	public void onSavedPreferred() {

	}

	@Override
	public boolean populateMenu(TalnolorContext talnolorContext, Menu menu) {
		super.populateMenu(talnolorContext, menu);
		// Login menu entries are added before feedback entries.
		this.ticketMenuHandler.populateMenu(talnolorContext, menu);
		this.menuHandler.populateMenu(talnolorContext, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The feedback menu gets the first chance; the login menu sees the item only if that
		// returned false.
		boolean result = this.menuHandler.handleMenuItem(item);
		if (result == false) {
			result = this.ticketMenuHandler.handleMenuItem(item);
		}
		return result;
	}

}
