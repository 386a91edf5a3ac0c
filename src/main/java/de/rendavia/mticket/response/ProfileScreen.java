/*
 * Shows and edits the signed-in user's profile: name, picture, age, postal address, salutation,
 * saved payment cards and account deletion. prepareContent calls buildContent, which inflates the
 * layout into a reused container and fills it from the current CloudAccount profile. The view
 * fields set there are then used by showScreen, onClick and onAction, so buildContent must run
 * first. When the previous screen is a LoginRegisterScreen, the screen acts as a registration
 * step, which changes its title, where saving leads and what the menu action does.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafButton;
import de.talnolor.framework.HafEditText;
import de.talnolor.framework.HafRadioGroupTable;
import de.talnolor.framework.HafTextView;
import de.talnolor.framework.PayOrIdentCardView;
import de.talnolor.ui.view.CustomListView;

/**
 * The user profile screen.
 * 
 */
public class ProfileScreen extends BaseScreenFragment implements View.OnClickListener, ActionListener, FeedbackListener {
	// =================================================================
	// Private fields
	// =================================================================

	/**
	 * Dialog for choosing the picture source.
	 */
	private ListChoiceDialog imagePicker;

	/**
	 * Profile content view.
	 */
	private ViewGroup contentView;

	/**
	 * Save button.
	 */
	private HafButton saveButton;

	/**
	 * Radio table for the profile picture selection.
	 */
	private HafRadioGroupTable salutationTable;

	/**
	 * Forename input field.
	 */
	private HafEditText forenameField;

	/**
	 * Surname input field.
	 */
	private HafEditText surnameField;

	/**
	 * Image selection radio button.
	 */
	private RadioButton imageRadioButton;

	/**
	 * Error text message.
	 */
	private HafTextView imageErrorText;

	/**
	 * Previous screen from which this screen has been reached.
	 */
	private BaseScreenFragment previousScreen;

	/**
	 * Menu action for leaving the screen.
	 */
	private ActionItem saveAction = new ActionItem("", ActionItem.ACTION_MOVE, 1);

	/**
	 * Source for user preferences.
	 */
	private JourneyPreferences profileSource;

	/**
	 * Source for booking options.
	 */
	private Journey profileOptions;

	/**
	 * The cropped scaled bitmap representing image.
	 */
	private byte[] imageBytes;

	/**
	 * The preferred payment option spinner.
	 */
	Spinner preferredPaymentSpinner;

	/**
	 * The delete confirmation panel. The delete link shows it, and cancelling or a successful
	 * deletion hides it.
	 */
	private View errorMessageView;

	/**
	 * Registers saveAction as the menu item and this screen as its listener. A null profileSource
	 * is filled from the current profile in buildContent.
	 */
	public ProfileScreen(TalnolorContext app, BaseScreenFragment previousScreen, JourneyPreferences profileSource, Journey profileOptions) {
		super(app);

		this.previousScreen = previousScreen;

		this.addMenuItem(saveAction);
		this.setMenuListener(this);
		this.profileSource = profileSource;
		this.profileOptions = profileOptions;
	}

	public ProfileScreen(TalnolorContext app, BaseScreenFragment previousScreen) {
		// With null options, no journey is added to the profile on save.
		this(app, previousScreen, null, null);
	}

	/**
	 * Can run more than once: the container is created only once and cleared on later calls, so
	 * inflating again does not stack duplicate layouts.
	 */
	private void buildContent() {

		if (profileSource == null) {
			profileSource = CloudAccount.getCurrentProfile().getPreferences();
		}

		if (contentView == null) {
			contentView = new LinearLayout(talnolorContext.getApp());
			contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			        LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			contentView.removeAllViews();
		}
		LayoutInflater inflater = talnolorContext.getApp().getLayoutInflater();
		// Inflating with a non-null root attaches the layout and returns that root, so the lookups
		// below search the whole screen.
		View toInflate = inflater.inflate(R.layout.haf_profile_screen, contentView);

		View profileButton = toInflate.findViewById(R.id.profile_image_button);
		profileButton.setOnClickListener(this);

		saveButton = (HafButton) toInflate.findViewById(R.id.profile_button);
		saveButton.setOnClickListener(this);

		salutationTable = (HafRadioGroupTable) toInflate.findViewById(R.id.profile_radiogroup);

		imageRadioButton = (RadioButton) toInflate.findViewById(R.id.profile_image_3);
		forenameField = (HafEditText) toInflate.findViewById(R.id.profile_forename);
		surnameField = (HafEditText) toInflate.findViewById(R.id.profile_surname);
		imageErrorText = (HafTextView) toInflate.findViewById(R.id.image_error);
		errorMessageView = toInflate.findViewById(R.id.profile_error_message);
		View deleteLink = toInflate.findViewById(R.id.profile_delete);
		deleteLink.setOnClickListener(this);
		View cancelDeleteButton = toInflate.findViewById(R.id.profile_button_cancel);
		cancelDeleteButton.setOnClickListener(this);
		View confirmDeleteButton = toInflate.findViewById(R.id.profile_button_delete);
		confirmDeleteButton.setOnClickListener(this);
		
		// Cleared before reloading so that no picture from an earlier build survives when reading
		// the profile fails.
		imageBytes = null;

		// In the registration flow the button keeps the text from the layout, and only the icon
		// and title change.
		if (previousScreen instanceof LoginRegisterScreen) {
			this.setIconResId(R.drawable.haf_action_home_req);
			this.setTitle(R.string.haf_profile_register);
		} else {
			saveButton.setText(R.string.haf_save);
			setTitle(R.string.haf_menuitem_profile);
		}

		// If there is no current profile, the calls below throw, the exception is ignored, and the
		// fields stay empty.
		try {
			UserProfile profile = CloudAccount.getCurrentProfile();
			forenameField.setText(profile.getForename());
			surnameField.setText(profile.getSurname());

			salutationTable.check(profile.getImageResource());
			
			imageBytes = profile.getImage();

		} catch (Exception e) {
			// ignore, fields on profile screen will be empty
		}
		
		// Fetched again outside the try and possibly null, so each use below checks it.
		UserProfile profile = CloudAccount.getCurrentProfile();

		Spinner alterSpinner = (Spinner) contentView.findViewById(R.id.profile_alter);
		ArrayAdapter<Object> spinnerAltersAdapter = new ArrayAdapter<Object>(talnolorContext.getContext(),
		        R.layout.haf_simple_spinner_item);
		spinnerAltersAdapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
		alterSpinner.setAdapter(spinnerAltersAdapter);

		// The age choices run from child max plus one up to adult max, inclusive. For example,
		// limits of 14 and 64 give the items 15 to 64, and position 0 means 15.
		int minimumAge = talnolorContext.getContext().getResources().getInteger(R.integer.haf_traveller_child_max);
		int maximumAge = talnolorContext.getContext().getResources().getInteger(R.integer.haf_traveller_adult_max);
		for (int i = minimumAge + 1; i <= maximumAge; i++) {
			spinnerAltersAdapter.add(i);
		}

		// The position is age minus minimumAge minus one, the inverse of the save formula. With
		// minimumAge 14, age 30 selects position 15. An age of -1 means none is stored.
		if (profileSource != null && profile != null && profile.getAge() != -1) {
			alterSpinner.setSelection(profile.getAge() - minimumAge - 1);
		}

		// fill the payer address spinner
		BookingUtils.fillTravellerSpinner(talnolorContext, toInflate, R.id.profile_country, -1);

		{
			TextView textView;
			// street
			textView = (TextView) toInflate.findViewById(R.id.profile_street);
			// Only non-empty stored values replace the layout's text, and the street number,
			// postcode and city below follow the same rule.
			if (textView != null && profile != null && !TextUtils.isEmpty(profile.getStreet())) {
				textView.setText(profile.getStreet());
			}
			// nr
			textView = (TextView) toInflate.findViewById(R.id.profile_nr);
			if (textView != null && profile != null && !TextUtils.isEmpty(profile.getStreetNumber())) {
				textView.setText(profile.getStreetNumber());
			}
			// postcode
			textView = (TextView) toInflate.findViewById(R.id.profile_postcode);
			if (textView != null && profile != null && !TextUtils.isEmpty(profile.getZipCode())) {
				textView.setText(profile.getZipCode());
			}
			// city
			textView = (TextView) toInflate.findViewById(R.id.profile_city);
			if (textView != null && profile != null && !TextUtils.isEmpty(profile.getCity())) {
				textView.setText(profile.getCity());
			}
			// country
			Spinner spinner = (Spinner) toInflate.findViewById(R.id.profile_country);
			if (spinner != null && profile != null && !TextUtils.isEmpty(profile.getCountry())) {
				CountryList countryList = new CountryList(talnolorContext.getContext());
				// The spinner position and the CountryList index are used as the same number here
				// and on save. The range check skips names that are missing or out of range.
				int idx = countryList.indexOfName(profile.getCountry());
				if (idx >= 0 && idx < spinner.getAdapter().getCount()) {
					spinner.setSelection(idx);
				}
			}
			// salutation
			HafRadioGroupTable table = (HafRadioGroupTable) toInflate.findViewById(R.id.profile_salutation);
			if (table != null && profile != null && !TextUtils.isEmpty(profile.getSalutation())) {
				// "0" checks the male option and any other non-empty value checks the female
				// option, the same mapping the save step writes.
				table.check("0".equals(profile.getSalutation()) ? R.id.profile_mr : R.id.profile_ms);
			}
			
			View removeAddressLink = toInflate.findViewById(R.id.profile_address_delete);
			if (removeAddressLink != null) {
				removeAddressLink.setOnClickListener(this);
			}
			
			View infoLink = toInflate.findViewById(R.id.profile_personal_info);
			infoLink.setOnClickListener(this);

		}

		// The field must be assigned before setupPreferredPayment, which binds the spinner only
		// when it is not null.
		preferredPaymentSpinner = (Spinner) toInflate.findViewById(R.id.profile_payment_preferred);
		setupPreferredPayment();
		View paymentNewButton = toInflate.findViewById(R.id.profile_payment_new);
		if (paymentNewButton != null) {
			paymentNewButton.setOnClickListener(this);
		}
		loadPaymentList();

	}

	/**
	 * Builds a new adapter, empty view and listener on every call. The card listeners call it
	 * after a save or a selection to show the current cards.
	 */
	final void loadPaymentList() {
		CustomListView paymentList = (CustomListView) contentView.findViewById(R.id.profile_payment_list);
		if (paymentList != null) {

			View emptyView = LayoutInflater.from(talnolorContext.getContext()).inflate(R.layout.haf_empty_payment_list_view, null, false);

			ProfilePaymentListener profilePaymentListener = new ProfilePaymentListener(this);
			paymentList.setAdapter(CloudSyncManager.getInstance(talnolorContext).createAdapter(PaymentType.PAY, emptyView, profilePaymentListener, false, null, new DateTimeUtil(), null));
		}
	}

	/**
	 * Draws the stored picture cropped to a circle with the bounds of the radio button's left
	 * drawable, so that drawable must exist. The same steps follow a new picture in
	 * onPictureSelected.
	 */
	@Override
	public void showScreen() {
		super.showScreen();
		trackScreen("QIXXIT_DE_DE_AD_SideDrawer_ProfileAendern", "QIXXIT_DE_DE_AD_SideDrawer");
		
		if (imageBytes != null) {
			Bitmap b = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			
			Rect bounds = imageRadioButton.getCompoundDrawables()[0].getBounds();
		
			BitmapDrawable d = new BitmapDrawable(getResources(), TalnolorUtils.cropCircle(bounds, b));
			d.setBounds(bounds);
			
			imageRadioButton.setCompoundDrawables(d, null, null, null);
		}
	}
	
	@Override
	public View getContentView() {
		return contentView;
	}

	@Override
	public void prepareContent() {
		buildContent();
	}

	@Override
	public void onClick(View view) {
		// The dialog lists two sources, album at index 0 and camera at index 1, and the choice
		// comes back through onAction.
		if (view.getId() == R.id.profile_image_button) {

			imagePicker = new ListChoiceDialog(talnolorContext, talnolorContext.getContext().getResources()
			        .getString(R.string.haf_profile_own_picture), 3, true);

			imagePicker.addMenuItem(ResponsePage.backCommand);
			imagePicker.addItem(talnolorContext.getContext().getResources().getString(R.string.haf_profile_select_from_album), null);
			imagePicker.addItem(talnolorContext.getContext().getResources().getString(R.string.haf_profile_select_camera), null);
			imagePicker.setMenuListener(this);
			talnolorContext.getApp().pushDialog(imagePicker);

		} else if (view.getId() == R.id.profile_button) {

			// The third option means the user's own picture, so saving is refused with an error
			// until image bytes exist.
			if (salutationTable.getCheckedId() == R.id.profile_image_3 && imageBytes == null) {
				imageErrorText.setVisibility(View.VISIBLE);
			} else {
				// A ResponseException aborts the save with a connection error message; the form
				// keeps its input.
				try {
					imageErrorText.setVisibility(View.GONE);
					// If there is no current profile, a new one is created so that registration
					// can save its first profile.
					UserProfile profile = CloudAccount.getCurrentProfile();
					if (profile == null) {
						profile = new UserProfile(talnolorContext);
					}

					profile.setForename(forenameField.getText().toString());
					profile.setSurname(surnameField.getText().toString());
					profile.setImage(imageBytes);
					// Stores the checked radio id, and buildContent restores it with check().
					profile.setImageResource(salutationTable.getCheckedId());
					
					TextView textView;

					// street
					textView = (TextView) contentView.findViewById(R.id.profile_street);
					if (textView != null) {
						profile.setStreet(textView.getText().toString());
					}
					// nr
					textView = (TextView) contentView.findViewById(R.id.profile_nr);
					if (textView != null) {
						profile.setStreetNumber(textView.getText().toString());
					}
					// postcode
					textView = (TextView) contentView.findViewById(R.id.profile_postcode);
					if (textView != null) {
						profile.setZipCode(textView.getText().toString());
					}

					// city
					textView = (TextView) contentView.findViewById(R.id.profile_city);
					if (textView != null) {
						profile.setCity(textView.getText().toString());
					}

					// country
					Spinner spinner = (Spinner) contentView.findViewById(R.id.profile_country);
					// The country is written only when the position maps to a non-empty name.
					// Otherwise the profile keeps its earlier country.
					if (spinner != null && spinner.getSelectedItemPosition() >= 0) {
						CountryList countries = new CountryList(talnolorContext.getContext());
						String countryName = countries.getName(spinner.getSelectedItemPosition());
						if (!TextUtils.isEmpty(countryName)) {
							profile.setCountry(countryName);
						}
					}

					// salutation
					HafRadioGroupTable table = (HafRadioGroupTable) contentView.findViewById(R.id.profile_salutation);
					if (table != null) {
						// Only the male option gives "0", and any other checked state gives "1".
						boolean mf = table.getCheckedId() == R.id.profile_mr;
						profile.setSalutation(mf ? "0" : "1");
					}

					
					// The inverse of the position formula in buildContent: with minimumAge 14,
					// position 0 saves age 15.
					int minimumAge = talnolorContext.getContext().getResources().getInteger(R.integer.haf_traveller_child_max);
					profile.setAge(Integer.valueOf(minimumAge + 1
					        + ((Spinner) contentView.findViewById(R.id.profile_alter)).getSelectedItemPosition()));
					
					// The booking options passed to the constructor are added to the profile as a
					// journey before it is stored.
					if (profileOptions != null) {
						profile.addJourney(profileOptions, true);
					}
					// A CloudException thrown while storing the profile leaves the screen open
					// with an error toast.
					CloudAccount.setProfile(profile);

					// Registration continues to the success screen. A normal save hides the
					// keyboard, shows a toast and opens the "connection" stack.
					if (previousScreen instanceof LoginRegisterScreen) {
						talnolorContext.getApp().pushPageOnCurrentStack(new RegisterSuccessScreen(talnolorContext, this), null, 7);
					} else {
						InputMethodManager imm = (InputMethodManager) talnolorContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(this.getContentView().getWindowToken(), 0);
						}

						talnolorContext.getApp().showMessage(
						        talnolorContext.getContext().getResources().getString(R.string.haf_profile_save_toast), true);
						talnolorContext.getApp().openStack("connection");
					}

				} catch (CloudException e) {
					showConnectionError();
				}
			}
		} else if (view.getId() == R.id.profile_delete) {
			// The link only shows the confirmation panel. Deletion waits for the confirm button.
			errorMessageView.setVisibility(View.VISIBLE);
		} else if (view.getId() == R.id.profile_button_cancel) {
			errorMessageView.setVisibility(View.GONE);
		} else if (view.getId() == R.id.profile_button_delete) {
			// Navigation away happens only if the deletion succeeds.
			try {
				if (!CloudAccount.deleteAccount()) {
					showConnectionError();
					return;
				}
			} catch (CloudException e) {
				showConnectionError();
				return;
			}
			errorMessageView.setVisibility(View.GONE);
			// This is the same navigation call the menu action makes outside registration.
			talnolorContext.getApp().pushPageOnCurrentStack((BaseScreenFragment) null, (BaseScreenFragment) null, 7);
		} else if (view.getId() == R.id.profile_personal_info) {
			MessageDialog.showMessageById(talnolorContext.getContext(), R.string.haf_profile_personal, R.string.haf_profile_personal_info, R.string.haf_profile_info_close);
		}
		else if (view.getId() == R.id.profile_payment_new) {
			// Opens the inline new-card form. Its listener refreshes the selector and list once a
			// card is picked.
			final PayOrIdentCardView dataView = (PayOrIdentCardView) contentView.findViewById(R.id.profile_new_card_item);
			if (dataView != null) {
				CardActionListener payOrIdentActionListener = new ProfileNewCardListener(this);
				dataView.setup(talnolorContext, CardEditMode.NEW, PaymentType.PAY, null, null, null, payOrIdentActionListener, null);
				dataView.setVisibility(View.VISIBLE);
			}
		}
		else if (view.getId() == R.id.profile_address_delete) {
			TextView text;
			
			text = (TextView) contentView.findViewById(R.id.profile_street);
			if ( text != null) {
				text.setText("");
			}
			text = (TextView) contentView.findViewById(R.id.profile_nr);
			if ( text != null) {
				text.setText("");
			}
			text = (TextView) contentView.findViewById(R.id.profile_postcode);
			if ( text != null) {
				text.setText("");
			}
			text = (TextView) contentView.findViewById(R.id.profile_city);
			if ( text != null) {
				text.setText("");
			}
			Spinner spinner = (Spinner) contentView.findViewById(R.id.profile_country);
			if ( spinner != null) {
				// Position -1 clears the country selection along with the address text fields.
				spinner.setSelection(-1);
			}
			
		}
	}

	@Override
	public void onPictureSelected(String imageData, String path) {
		// The decoded bytes are kept for saving and drawn the same way as in showScreen.
		imageBytes = StringUtils.decodeBase64(imageData);
		
		Bitmap b = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
		
		Rect bounds = imageRadioButton.getCompoundDrawables()[0].getBounds();
	
		BitmapDrawable d = new BitmapDrawable(getResources(), TalnolorUtils.cropCircle(bounds, b));
		d.setBounds(bounds);
		
		imageRadioButton.setCompoundDrawables(d, null, null, null);
		
		// Checking the own-picture option lets the save button's image check pass.
		this.imageRadioButton.setChecked(true);

	}

	@Override
	public void onPictureError() {
	}

	@Override
	public void onAction(ActionItem item, BaseScreenFragment screen) {

		// Relies on imagePicker having been created in onClick. Index 0 opens the gallery, index 1
		// the camera, and then the screen is pushed back onto the stack.
		if (item == ListChoiceDialog.NO_SELECTION) {

			if (imagePicker.getSelectedIndex() == 0) {
				new GalleryImagePicker(talnolorContext, this).openGallery();
			}

			if (imagePicker.getSelectedIndex() == 1) {
				PhotoCaptureHandler captureHandler = new PhotoCaptureHandler(talnolorContext, this);
				captureHandler.launchCamera();
			}

			talnolorContext.getApp().pushPageOnCurrentStack(this, null, 9);
		}

		// In the registration flow, leaving through the menu deletes the current account, ignoring
		// failures, and returns to the previous screen.
		if (item == saveAction) {
			if (previousScreen != null && previousScreen instanceof LoginRegisterScreen) {
				try {
					CloudAccount.deleteAccount();
				} catch (CloudException e) {
					// ignore
				}
				talnolorContext.getApp().pushPageOnCurrentStack(previousScreen, null, 9);
			} else {
				talnolorContext.getApp().pushPageOnCurrentStack((BaseScreenFragment) null, (BaseScreenFragment) null, 7);
			}
		}
	}

	@Override
	public boolean isAnimated() {
		// Registration shows the screen without animation.
		return !(previousScreen instanceof LoginRegisterScreen);
	}


	/**
	 * Set up preferred payment option selector.
	 */
	final void setupPreferredPayment() {
		// The divider, label and spinner are shown only when the adapter holds more than one
		// entry. With a count of one, all three are hidden and the spinner stays unbound.
		SpinnerAdapter adapter = CloudSyncManager.getInstance(talnolorContext).getPaymentAdapter(PaymentType.PAY, null);
		int[] ids = { R.id.divider3, R.id.profile_payment_preferred_label, R.id.profile_payment_preferred };
		for (int id : ids) {
			View v = contentView.findViewById(id);
			if (v != null) {
				v.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
			}
		}

		if (preferredPaymentSpinner != null && adapter.getCount() > 1) {
			preferredPaymentSpinner.setAdapter(adapter);
			// A new listener is attached on every refresh, so its remembered selection starts
			// empty again.
			preferredPaymentSpinner.setOnItemSelectedListener(new PreferredPaymentSelectionListener(this));
			CloudSyncManager.getInstance(talnolorContext).bindSpinner(PaymentType.PAY, preferredPaymentSpinner, null);
		}
	}

	/**
	 * Shows a toast to the user for connection error.
	 */
	final void showConnectionError() {
		// Chooses the offline message when there is no network and a generic error otherwise.
		if (!TalnolorUtils.isNetworkConnected(talnolorContext)) {
			QixxitToast.createToast(talnolorContext.getContext(), R.string.haf_booking_error_offline, Toast.LENGTH_LONG).show();
		}
		else {
			QixxitToast.createToast(talnolorContext.getContext(), R.string.haf_error, Toast.LENGTH_LONG).show();
		}
	}
}
