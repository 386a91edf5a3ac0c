/*
 * A form view for adding, editing or deleting one stored payment or identification card. setup
 * stores the session, edit mode and purpose, chooses a card type and creates an
 * IdentificationForm, then inflates the layout that resolveLayout picks for that type.
 * inflateLayout rebuilds all children and adjusts the subtitle, delete button, type spinner, name
 * label and save hint to the edit mode, then hands the new form to the controller. A click hides
 * the keyboard, then validates and starts a lookup, preferred or delete task. The static accessors
 * give the listener and task classes access to private state, so they can switch layouts and show
 * loading. setup must run before any inflate or click, because session and identController are
 * used without null checks.
 */
package de.talnolor.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.rendavia.mticket.response.TalnolorContext;
import de.rendavia.mticket.response.BookingData;
import de.rendavia.mticket.response.BookingUtils;
import de.rendavia.mticket.response.CardActionListener;
import de.rendavia.mticket.response.CardEditMode;
import de.rendavia.mticket.response.CardSubTypeListener;
import de.rendavia.mticket.response.CloudAccount;
import de.rendavia.mticket.response.IdentificationForm;
import de.rendavia.mticket.response.IdentityCardTypeMap;
import de.rendavia.mticket.response.PaymentType;
import de.rendavia.mticket.response.ProviderConfig;
import de.rendavia.mticket.response.SaveCardLookupTask;
import de.rendavia.mticket.response.SaveCardPreferredTask;
import de.rendavia.mticket.response.SaveCardTask;
import de.rendavia.mticket.response.UserProfile;
import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.IdentityCardType;
import de.talnolor.pojos.StoredData;

import java.util.LinkedList;
import java.util.List;

public class PayOrIdentCardView extends LinearLayout implements View.OnClickListener {

	private TalnolorContext session;
	private IdentificationForm identController;
	private IdentityCardTypeMap methodList;
	/**
	 * Children that showLoading(true) hid and that showLoading(false) makes visible again.
	 */
	private List<View> hiddenViews = new LinkedList<View>();
	private CardActionListener listener;
	private StoredData storedData;
	/**
	 * Decides which controls inflateLayout shows and what the proceed button does in onClick.
	 */
	private CardEditMode editMode;
	private IdentityCardType cardType;

	private PaymentType purpose;

	// accessors used by the listener and task classes
	public static int resolveLayoutFor(final PayOrIdentCardView view, final IdentityCardType cardType) {
		// resolveLayout also sets the type on the controller, so calling this has that side effect
		// and does more than a lookup.
		return view.resolveLayout(cardType);
	}

	public static TalnolorContext getSession(final PayOrIdentCardView view) {
		return view.session;
	}

	public static IdentificationForm getIdentController(final PayOrIdentCardView view) {
		return view.identController;
	}

	public static CardActionListener getListener(final PayOrIdentCardView view) {
		return view.listener;
	}

	public static IdentityCardTypeMap getMethodList(final PayOrIdentCardView view) {
		return view.methodList;
	}

	public static PaymentType getPurpose(final PayOrIdentCardView view) {
		return view.purpose;
	}

	public static IdentityCardType getCardType(final PayOrIdentCardView view) {
		return view.cardType;
	}

	/**
	 * Only the field changes here; the layout and controller stay as they are until
	 * inflateLayoutFor or resolveLayoutFor is called.
	 */
	public static IdentityCardType setCardType(final PayOrIdentCardView view, final IdentityCardType cardType) {
		view.cardType = cardType;
		return cardType;
	}

	public static void inflateLayoutFor(final PayOrIdentCardView view, final int layout) {
		view.inflateLayout(layout);
	}

	public static void showLoadingFor(final PayOrIdentCardView view, final boolean show) {
		view.showLoading(show);
	}

	public PayOrIdentCardView(final Context context) {
		super(context);
	}

	public PayOrIdentCardView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public PayOrIdentCardView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Binds the view to the given card and inflates the layout matching its type.
	 */
	public void setup(final TalnolorContext session, final CardEditMode editMode, final PaymentType purpose, final IdentityCardType cardType, final StoredData cardData, final IdentityCardType[] availableTypes,
			final CardActionListener listener, final ProviderConfig prefs) {
		this.session = session;
		this.editMode = editMode;
		this.purpose = purpose;
		this.storedData = cardData;
		methodList = new IdentityCardTypeMap(session, availableTypes);
		this.cardType = cardType;
		this.listener = listener;
		// With no type given, the first available type wins. For example, {SEPA, ID_CARD} gives
		// SEPA, and a null or empty array gives CREDIT_CARD.
		if (this.cardType == null) {
			this.cardType = availableTypes != null && availableTypes.length > 0 ? availableTypes[0] : IdentityCardType.CREDIT_CARD;
		}
		// The controller starts from an empty BookingData. Stored card values are copied into it
		// only in the next step.
		identController = new IdentificationForm(session, new BookingData(), listener, prefs);
		// A stored card's own pay type overrides the type passed in and the fallback above.
		if (cardData != null && cardData.getData() != null) {
			BookingUtils.transferCardData(identController.getIdentification(), cardData, false);
			this.cardType = cardData.getData().getPayType();
		}
		// This must come after the controller exists, because resolveLayout calls
		// identController.setCardType.
		inflateLayout(resolveLayout(this.cardType));
		// The form is filled only after inflation, so the fields that populateForm writes to exist
		// by then.
		if (cardData != null) {
			identController.populateForm(this);
		}
	}

	private void inflateLayout(final int layout) {
		// Clearing first lets a later call with a new layout replace the old form instead of
		// appending a second one.
		removeAllViews();
		setOrientation(VERTICAL);

		// The same medium margin is applied on all four sides.
		int padding = session.getContext().getResources().getDimensionPixelOffset(R.dimen.haf_margin_medium);
		setPadding(padding, padding, padding, padding);
		// inflate layout
		inflate(session.getContext(), layout, this);

		// configure the layout as it's needed

		{
			TextView subtitleView = (TextView) findViewById(R.id.payment_identification_method_sub_title);
			if (subtitleView != null) {
				// Only the PAY purpose gets a mode-specific subtitle. For any other purpose the
				// text from the layout stays.
				if (editMode == CardEditMode.NEW || editMode == CardEditMode.ADD) {
					if (purpose == PaymentType.PAY) {
						subtitleView.setText(R.string.haf_payment_payment_creditcard_method_add);
					}
				}

				else if (editMode == CardEditMode.EDIT) {
					if (purpose == PaymentType.PAY) {
						subtitleView.setText(R.string.haf_payment_payment_creditcard_method_edit);
					}
				}
			}

			View deleteBtn = findViewById(R.id.payident_delete_btn);
			deleteBtn.setOnClickListener(this);

			// The delete button is hidden for NEW and ADD and stays visible in other modes such as
			// EDIT.
			if (deleteBtn != null && (editMode == CardEditMode.NEW || editMode == CardEditMode.ADD)) {
				deleteBtn.setVisibility(View.GONE);
			}

		}
		{
			// The type spinner is offered only when a new card is created. In other modes the type
			// is fixed and the spinner is hidden.
			Spinner spinnerMethodSub = (Spinner) findViewById(R.id.payment_spinner_identification_method_sub);
			if (spinnerMethodSub != null) {
				if (editMode == CardEditMode.NEW || editMode == CardEditMode.ADD) {

					ArrayAdapter<String> spinnerList = new ArrayAdapter<String>(session.getContext(), R.layout.haf_simple_spinner_item);

					// Labels are added in methodList order, so a spinner position equals
					// methodList.indexOf for the same type.
					String[] labels = methodList.getLabels();
					for (String label : labels) {
						spinnerList.add(label);
					}
					spinnerList.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
					spinnerMethodSub.setAdapter(spinnerList);

					int cardIndex = methodList.indexOf(cardType);
					// When plain CREDIT_CARD is not in the list, OTHER_CREDIT_CARD is selected in
					// its place. If neither is present, the adapter's default selection stays.
					if (cardIndex < 0 && cardType == IdentityCardType.CREDIT_CARD) {
						cardIndex = methodList.indexOf(IdentityCardType.OTHER_CREDIT_CARD);
					}
					if (cardIndex >= 0) {
						spinnerMethodSub.setSelection(cardIndex);
					}

					// Later spinner changes go to CardSubTypeListener, which receives this view.
					spinnerMethodSub.setOnItemSelectedListener(new CardSubTypeListener(this, null));
				}

				else {
					spinnerMethodSub.setVisibility(View.GONE);
				}
			}
		}

		{
			TextView methodName = (TextView) findViewById(R.id.payident_method_name);
			if (methodName != null) {
				int index = methodList.indexOf(cardType);
				String[] labels = methodList.getLabels();
				// The label is shown only in EDIT and only when the index lies inside the labels
				// array. A type missing from methodList gives -1 and hides the label.
				if (editMode == CardEditMode.EDIT && index >= 0 && labels != null && index < labels.length) {
					methodName.setText(labels[index]);
					methodName.setVisibility(View.VISIBLE);

				}
				else {
					methodName.setVisibility(View.GONE);
				}
			}
		}

		{
			TextView saveHint = (TextView) findViewById(R.id.haf_payment_identification_method_save_hint);
			// The save hint is hidden only in EDIT. In every other mode the layout's own
			// visibility stays.
			if (saveHint != null && editMode == CardEditMode.EDIT) {
				saveHint.setVisibility(View.GONE);
			}
		}
		{
			View view = findViewById(R.id.haf_payment_identification_method_back_btn);
			if (view != null) {
				view.setOnClickListener(this);
			}
		}

		{
			View view = findViewById(R.id.haf_payment_identification_method_proceed_btn);
			if (view != null) {
				view.setOnClickListener(this);
			}
		}

		// When a profile exists, the SEPA name fields are prefilled from it. A field is written
		// only if it exists in the current layout and the profile value is non-null.
		UserProfile profile = CloudAccount.getCurrentProfile();
		if (profile != null) {
			{
				// copy firstname to sepa
				View firstname = findViewById(R.id.payment_edit_sepa_name);
				if (firstname != null && profile.getForename() != null) {
					((TextView) firstname).setText(profile.getForename());
				}
				View surname = findViewById(R.id.payment_edit_sepa_surname);
				if (surname != null && profile.getSurname() != null) {
					((TextView) surname).setText(profile.getSurname());
				}

			}

		}

		// This is the last step, so the controller sees the fully configured layout. The flag is
		// true only in ADD mode.
		identController.configureForCardType(this, cardType, editMode == CardEditMode.ADD);
	}

	private int resolveLayout(final IdentityCardType cardType) {
		// The other-credit-card screen is the default for CREDIT_CARD, OTHER_CREDIT_CARD, null and
		// any type not matched below.
		int layout = R.layout.haf_qixxit_ident_method_screen_othercreditcard;

		if (cardType == IdentityCardType.BAHN_BONUS_CARD) {
			layout = R.layout.haf_qixxit_ident_method_screen_bahnbonus;
		}
		else if (cardType == IdentityCardType.BAHN_CARD) {
			layout = R.layout.haf_qixxit_ident_method_screen_bahncard;
		}
		else if (cardType == IdentityCardType.ID_CARD) {
			layout = R.layout.haf_qixxit_ident_method_screen_perso;
		}
		else if (cardType == IdentityCardType.EC_CARD) {
			layout = R.layout.haf_qixxit_ident_method_screen_maestro;
		}
		else if (cardType == IdentityCardType.SEPA) {
			layout = R.layout.haf_qixxit_ident_method_screen_sepa;
		}

		identController.setCardType(cardType);
		return layout;
	}

	@Override
	public void onClick(final View v) {

		// The soft keyboard is hidden on every handled click, before the button is identified.
		InputMethodManager iMM = (InputMethodManager) session.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (iMM != null) {
			iMM.hideSoftInputFromWindow(getWindowToken(), 0);
		}

		// Back only hides this view; no data is saved or cleared.
		if (v.getId() == R.id.haf_payment_identification_method_back_btn) {
			setVisibility(View.GONE);
		}

		else if (v.getId() == R.id.haf_payment_identification_method_proceed_btn) {
			// If validation fails, nothing is started. The controller is given the error group id,
			// so it can report problems in that group.
			if (isValid()) {
				// NEW starts a lookup task. EDIT passes the stored card to the preferred task.
				if (editMode == CardEditMode.NEW) {
					new SaveCardLookupTask(this, null).execute();
				}
				else if (editMode == CardEditMode.EDIT) {
					new SaveCardPreferredTask(this, null).execute(storedData);
				}
			}
		}

		else if (v.getId() == R.id.payident_delete_btn) {
			// Delete needs stored data; with none, the click only hides the keyboard.
			if (storedData != null) {
				new SaveCardTask(this, null).execute(storedData);
			}
		}
	}

	/**
	 * Delegates to the controller with this view as the form root.
	 */
	public boolean isValid() {
		return identController.validate(this, R.id.haf_payident_group_error);
	}

	private void showLoading(final boolean show) {
		ImageView loadingImage = (ImageView) findViewById(R.id.haf_booking_load_img);
		if (loadingImage != null) {
			if (show) {
				loadingImage.setVisibility(View.VISIBLE);
				Drawable drawable = loadingImage.getDrawable();
				if (drawable instanceof BitmapDrawable) {
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					// The pivot is (width/2, height/2) in bitmap pixels, for example (24, 24) for
					// 48 px. That gives one full turn every 2000 ms, repeated until cleared.
					RotateAnimation loadingAnimation = new RotateAnimation(0, 360, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
					loadingAnimation.setDuration(2000);
					loadingAnimation.setRepeatCount(Animation.INFINITE);
					loadingAnimation.setInterpolator(new LinearInterpolator());
					loadingImage.startAnimation(loadingAnimation);
				}
			}
			else {
				loadingImage.setVisibility(View.GONE);
				loadingImage.clearAnimation();
			}
		}
		// Only direct children are checked. Each child that is visible, other than the loading
		// image, is hidden and recorded, so the matching false call restores exactly those.
		// Children that were already GONE or INVISIBLE stay that way.
		if (show) {
			hiddenViews.clear();
			for (int i = 0, n = getChildCount(); i < n; i++) {
				View child = getChildAt(i);
				if (R.id.haf_booking_load_img != child.getId() && child.getVisibility() == View.VISIBLE) {
					child.setVisibility(View.GONE);
					hiddenViews.add(child);
				}
			}
		}
		else {
			for (View child : hiddenViews) {
				child.setVisibility(View.VISIBLE);
			}
			// The list is cleared after restoring, so a second false call does nothing.
			hiddenViews.clear();
		}
	}

}
