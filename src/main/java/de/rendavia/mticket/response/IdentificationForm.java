/*
 * Drives a payment identification screen: configureForCardType fills the date, country and
 * provider spinners and shows or hides fields for a card type, populateForm copies a BookingData
 * into the views, validate checks every shown field and reveals per-group error texts, and
 * collectForm copies the views back. Every method takes the root view and looks fields up by id,
 * skipping a missing field wherever a null check is made. The BookingData held in identification
 * is the shared state: collectForm and setCardType write it, and populateForm and
 * getIdentification read it. setupProviderSpinner builds the provider list from the optional
 * whitelist and attaches a card-type watcher to the card-number field, replacing any earlier one.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafCheckBox;
import de.talnolor.framework.HafDefaultTextSpinner;
import de.talnolor.framework.HafEditText;
import de.talnolor.pojos.CreditCardType;
import de.talnolor.pojos.IdentityCardType;
import de.talnolor.pojos.OrderCustomer;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class IdentificationForm {

	/**
	 * Optional whitelist of credit card types; when it or its type array is null,
	 * setupProviderSpinner lists every provider.
	 */
	private ProviderConfig providerFilter;

    /**
     * Package-private so CardScanClickListener can hand it to the card scan; it also supplies the
     * context for adapters and country lists.
     */
    TalnolorContext host;

    /**
     * Never null after construction, because the constructor substitutes an empty BookingData;
     * every read and write of form data goes through this one instance.
     */
    private BookingData identification;

    /**
     * Source of provider labels, type codes and types by index, used both to build the spinner and
     * to map between labels and codes.
     */
    CreditCardVendors providers;

    /**
     * May be null; CardScanClickListener checks it before calling onCancelled.
     */
    CardActionListener listener;

    /**
     * Last watcher attached to the card-number field, kept so the next setupProviderSpinner call
     * can remove it before adding a new one.
     */
    private CardTypeWatcher cardTypeWatcher;

	public IdentificationForm(TalnolorContext host, BookingData identification,
                              CardActionListener listener, ProviderConfig providerFilter) {
		// No view is touched here; the views are filled only by later calls to
		// configureForCardType and populateForm.
		this.host = host;
		this.identification = identification != null ? identification : new BookingData();
		this.providers = new CreditCardVendors(host);
		this.listener = listener;
        this.providerFilter = providerFilter;
	}

	/**
	 * Validates the visible fields of the payment form.
	 */
	public boolean validate(View view, int errorMessageId) {
		// Each group is validated even after an earlier one fails, so every group's error text is
		// updated in one pass; result is threaded through as defaultValue, so one failing group
		// makes the whole result false.
		boolean result = true;

		// This first group shares the caller's errorMessageId; validateGroup skips ids missing
		// from the layout or hidden, so the same list works whichever of these fields a layout
		// shows.
		int[] vrepids = new int[] {
		        // customer birthday
		        R.id.haf_payment_identification_birth_date_day_spinner,
		        R.id.haf_payment_identification_birth_date_month_spinner,
		        R.id.haf_payment_identification_birth_date_year_spinner,
		        // SEPA profile birthday
		        R.id.payment_edit_sepa_birthday_day_spinner,
		        R.id.payment_edit_sepa_birthday_month_spinner,
		        R.id.payment_edit_sepa_birthday_year_spinner,
		        // identity card
		        R.id.payment_perso_last4nr, R.id.payment_spinner_perso_country,
		        // EC card
		        R.id.payment_edit_identification_maestro_blz,
		        R.id.payment_edit_identification_maestro_account_nr,
		        // credit card
		        R.id.payment_edit_identification_othercreditcard_nr,
		        R.id.payment_spinner_identification_othercreditcard_provider,
		        R.id.haf_payment_identification_method_day_spinner,
		        R.id.haf_payment_identification_method_month_spinner,
		        R.id.haf_payment_identification_method_year_spinner,
		        R.id.payment_edit_identification_bahncard_nr
		};
		result = validateGroup(view, vrepids, errorMessageId, result);

		vrepids = new int[] { R.id.payment_edit_sepa_name,
				R.id.payment_edit_sepa_surname };
		result = validateGroup(view, vrepids, errorMessageId, result);

		// IBAN and BIC each get their own error text, so the user sees which of the two failed.
		vrepids = new int[] { R.id.payment_edit_sepa_iban };
		result = validateGroup(view, vrepids, R.id.payment_iban_check_error,
				result);

		vrepids = new int[] { R.id.payment_edit_sepa_bic };
		result = validateGroup(view, vrepids, R.id.payment_bic_check_error,
				result);

		// Both check boxes must be ticked, and one shared error text covers them.
		vrepids = new int[] { R.id.payment_check_logpay,
				R.id.payment_check_disclaimer };
		result = validateGroup(view, vrepids, R.id.payment_check_error, result);

		return result;
	}

	public static boolean validateGroup(View view, int[] vrepids,
			int errorMessageId, boolean defaultValue) {
		// With a null id list or root view, defaultValue comes back unchanged and no error text is
		// touched.
		if (vrepids != null && view != null) {
			// Each group starts from true, so only its own failures show its error text. Earlier
			// failures are still carried forward in the returned result.
			boolean ok = true;
			for (int id : vrepids) {
				View formedit = view.findViewById(id);
				if (formedit != null) {
					// isShown is false when the field or any ancestor is hidden. validateView is
					// evaluated before ok so every shown field gets marked, even after an earlier
					// field has failed; with ok first, evaluation would stop at the first failure.
					if(formedit.isShown())
						ok = validateView(formedit, view) && ok;
				}
			}
			// If the error text is missing from the root, the failure shows only in the returned
			// value.
			TextView errorTxt = (TextView) view.findViewById(errorMessageId);
			if (errorTxt != null) {
				errorTxt.setVisibility(ok ? View.GONE : View.VISIBLE);
				if(!ok) {
					// Add scroll-to-view listener
					ViewTreeObserver vto = errorTxt.getViewTreeObserver();
					// The listener runs after the next layout pass, when the now visible error
					// text has a position, and scrolls to it.
					vto.addOnGlobalLayoutListener(new ScrollToViewListener(
							errorTxt, view));
				}
			}
			// Example: defaultValue false and ok true still return false, yet this group's error
			// text stays hidden.
			return ok && defaultValue;
		}
		return defaultValue;
	}
	
	/**
	 * Any view that is not one of the three framework types counts as valid. On failure an edit
	 * field or check box calls setError with its tag as the message, so each such view's tag must
	 * be a String or null.
	 */
	public static boolean validateView(View view, View parent) {
	    boolean result = true;

	    if (view instanceof HafEditText) {
            HafEditText edit = (HafEditText) view;
            switch (edit.getId()) {
            // These required text fields only need to be non-empty.
            case R.id.payment_billing_name:
            case R.id.payment_billing_surname:
            case R.id.payment_billing_street:
            case R.id.payment_billing_street_nr:
            case R.id.payment_billing_town:
            case R.id.payment_edit_sepa_name:
            case R.id.payment_edit_sepa_surname:
                result = !TextUtils.isEmpty(edit.getText())
                        && edit.getText().length() >= 1;
                break;
            // Postcode needs at least four characters; its content is not checked to be digits.
            case R.id.payment_billing_plz:
                result = !TextUtils.isEmpty(edit.getText())
                        && edit.getText().length() >= 4;
                break;
            // The whole text must match Android's email pattern.
            case R.id.payment_billing_email:
                result = !TextUtils.isEmpty(edit.getText())
                        && Patterns.EMAIL_ADDRESS.matcher(edit.getText()).matches();
                break;
            case R.id.payment_billing_email_confirm:
                // Needs the email field in parent; the texts are compared by content with case
                // kept, so differing case counts as a mismatch.
                HafEditText emailView = (HafEditText) parent
                        .findViewById(R.id.payment_billing_email);
                result = !TextUtils
                        .isEmpty(edit.getText())
                        && TextUtils.equals(emailView.getText(), edit.getText());
                break;
            case R.id.payment_creditcard_validation_code:
                result = !TextUtils.isEmpty(edit.getText())
                        && edit.getText().length() >= 3;
                break;
            case R.id.payment_edit_identification_othercreditcard_nr:
                // Whitespace is stripped, then at least 12 characters and the Luhn check.
                result = !TextUtils.isEmpty(edit.getText())
                        && edit.getText().toString().replaceAll("\\s", "").length() >= 12
                        && isValidCardNumber(edit.getText().toString().replaceAll("\\s", ""));
                break;
            // isValidIban strips the whitespace itself.
            case R.id.payment_edit_sepa_iban:
                result = !TextUtils.isEmpty(edit.getText())
                        && isValidIban(edit.getText().toString());
                break;
            // BIC is accepted by length alone, 8 or 11 characters, and spaces count toward that
            // length.
            case R.id.payment_edit_sepa_bic:
                result = !TextUtils.isEmpty(edit.getText())
                        && (edit.getText().length() == 8 || edit.getText().length() == 11);
                break;
            // Any other edit field is required but otherwise unchecked.
            default:
                result = !TextUtils.isEmpty(edit.getText())
                        && edit.getText().length() >= 1;
                break;
            }
            if (!result) {
                edit.setError(true);
                edit.setError((String) edit.getTag());
            } else {
                edit.setCorrect(true);
            }
        } else if (view instanceof HafDefaultTextSpinner) {
            HafDefaultTextSpinner spinner = (HafDefaultTextSpinner) view;
            // Position -1 means nothing is selected; the early return skips setCorrect.
            if (spinner.getSelectedItemPosition() == -1) {
                spinner.setError(true);
                return false;
            }
            spinner.setCorrect(true);
        } else if (view instanceof HafCheckBox) {
            HafCheckBox cb = (HafCheckBox) view;
            // A check box is valid only when ticked.
            result = cb.isChecked();
            if (!result) {
                cb.setError(true);
                cb.setError((String) cb.getTag());
                return result;
            }
            cb.setCorrect(true);
        }

	    return result;
	}
	
	/**
	 * Mod-97 IBAN check: move the first four characters to the end, turn letters into numbers, and
	 * require remainder 1 when the resulting digit string is divided by 97.
	 */
	public static boolean isValidIban(String iban) {
	    boolean valid = false;
        HashMap<Character, Integer> letterValues = new HashMap<Character, Integer>();
        // i plus 87 is the character code, so 10 maps to 'a' and 35 to 'z'; keys are lowercase
        // only.
        for (int i = 10; i < 36; i++) {
            letterValues.put((char) (i + 87), i);
        }

        // The length check counts spaces in the raw input, so any input of ten characters or fewer
        // is rejected before stripping.
        if (!TextUtils.isEmpty(iban) && iban.length() > 10) {
            String numesnIban = "";
            // Lowercasing first lets the lowercase-only letter table cover both cases.
            String ibanWithoutSpaces = iban.toLowerCase().replaceAll("\\s+", "");
            String ibanFirstChars = ibanWithoutSpaces.substring(0, 4);
            // The country code and check digits move to the end, so "de89..." becomes "...de89"
            // before letters are replaced.
            String ibanFinal = ibanWithoutSpaces.substring(4) + ibanFirstChars;

            for (int i = 0; i < ibanFinal.length(); i++) {
                Character c = ibanFinal.charAt(i);

                // Each letter becomes two digits, so "de" appends "1314"; any character other than
                // a letter or digit rejects the IBAN at once.
                if (letterValues.containsKey(c)) {
                    numesnIban += letterValues.get(c);
                } else if (c >= '0' && c <= '9') {
                    numesnIban += c;
                } else {
                    return false;
                }
            }

            // BigInteger is needed because the digit string can exceed the 19 digits a long holds.
            BigInteger numIban = new BigInteger(numesnIban);
            numIban = numIban.remainder(new BigInteger("97"));

            if (numIban.longValue() == 1) {
                valid = true;
            }
        }

        return valid;
    }
	
	   /**
	    * Each character becomes a digit by subtracting '0', so the input should hold only digits;
	    * the caller in validateView strips whitespace first.
	    */
	   public static boolean isValidCardNumber(String cardNumber) {
	       int[] numberArray = new int[cardNumber.length()];
	       for (int i = 0; i < cardNumber.length(); i++) {
	           numberArray[i] = cardNumber.charAt(i) - '0';
	       }
	       return passesLuhnCheck(numberArray);
	    }
	    
	    /**
	     * Luhn check over the digits. Example: {5, 9} takes 9 as is, doubles 5 to 10 and subtracts
	     * 9 to get 1, sum 10, so it passes.
	     */
	    public static boolean passesLuhnCheck(int[] n) {
	        int checkSum = 0;
	        for (int i = 0; i < n.length; i++) {
	            // i counts from the right, so i = 0 is the check digit and is never doubled.
	            int digit = n[n.length - i - 1];
	            if (i % 2 == 1)
	                digit *= 2;
	            // A doubled digit is at most 18, and subtracting 9 equals adding its two digits.
	            if (digit > 9)
	                digit -= 9;
	            checkSum += digit;
	        }
	        return checkSum % 10 == 0;
	    }

    /**
     * Copies the views into identification; each section is written only when its key view exists,
     * and fields it does not reach keep their stored values.
     */
    public void collectForm(View view, boolean isEdit) {

        BookingData data = identification;
        // A non-empty issuer means the card data came from a provider; the card number, type code,
        // expiry and provider label are then left untouched, while the CVC, profile and SEPA
        // sections are still written.
        boolean fromProvider = !TextUtils.isEmpty(data.getIssuer());

        // Pan/CC number
        TextView panText =
            (TextView) view
                    .findViewById(R.id.payment_edit_identification_othercreditcard_nr);
        // Whitespace is removed, so a grouped number "4111 1111" is stored as "41111111".
        String pan =
            panText != null ? panText.getText().toString().replaceAll(
                "\\s", "") : null;
        if (!fromProvider && pan != null) {
            data.setArrival(pan);
        }

        // The credit card provider
        Spinner creditcard =
            (Spinner) view
                    .findViewById(R.id.payment_spinner_identification_othercreditcard_provider);
        String provider =
            creditcard != null && creditcard.getSelectedItem() != null ? creditcard
                    .getSelectedItem().toString()
                    : null;
        // The selected label is mapped back to a type code; when no code comes back, provider
        // becomes "", so endDate is set to "" and bookingNumber to null.
        String oiCode = providers.typeCodeForLabel(provider);
        provider = oiCode != null ? provider : "";
        if (!fromProvider) {
            data.setBookingNumber(oiCode); // type code is relevant
            // Expiry date
            data.setTravelerCount(BookingUtils.getSpinnerValue(view,
                    R.id.haf_payment_identification_method_month_spinner));
            data.setQuota(BookingUtils.getSpinnerValue(view,
                    R.id.haf_payment_identification_method_year_spinner));
            data.setEndDate(provider);
        }
        
        // CVC / security code
        TextView cvc =
            (TextView) view
                    .findViewById(R.id.payment_creditcard_validation_code);
        // The CVC is written even for provider data, with whitespace removed.
        if (cvc != null) {
            data.setStartDate(cvc.getText().toString().replaceAll("\\s", ""));
        }
        
        // Profile data
        OrderCustomer profile = new OrderCustomer();
        RadioGroup genderChoices =
            (RadioGroup) view.findViewById(R.id.payment_gender_choice);
        // The profile is built only when the gender group exists; the billing text fields are then
        // read without null checks, so they must exist alongside it.
        if (genderChoices != null) {
            boolean male =
                genderChoices.getCheckedRadioButtonId() == R.id.payment_gender_male;
            // "0" when the male button is checked, "1" for any other choice, including none.
            profile.setSalutation(male ? "0" : "1");
            profile.setFirstName(((TextView) view
                    .findViewById(R.id.payment_billing_name)).getText().toString());
            profile.setLastName(((TextView) view
                    .findViewById(R.id.payment_billing_surname)).getText().toString());
            // street + ' ' + number as "street & number"
            profile.setStreetAndNumber(((TextView) view
                    .findViewById(R.id.payment_billing_street)).getText().toString()
                    + " "
                    + ((TextView) view
                            .findViewById(R.id.payment_billing_street_nr)).getText().toString());
            // separate values for street and number
            profile.setStreet(((TextView) view
                    .findViewById(R.id.payment_billing_street)).getText().toString());
            profile.setNumber(((TextView) view
                    .findViewById(R.id.payment_billing_street_nr)).getText().toString());
            ContactDetails contact = new ContactDetails();
            contact.name = ((TextView) view.findViewById(R.id.payment_billing_street)).getText().toString();
            contact.phone = ((TextView) view.findViewById(R.id.payment_billing_street_nr)).getText().toString();
            identification.setContactDetails(contact);
            profile.setZipCode(((TextView) view
                    .findViewById(R.id.payment_billing_plz)).getText().toString());
            profile.setCity(((TextView) view
                    .findViewById(R.id.payment_billing_town)).getText().toString());
            Spinner countryBox =
                (Spinner) view.findViewById(R.id.payment_spinner_billing_country);
            // A country is set only when an item is selected; the name is taken from CountryList
            // at the same position, so the spinner is expected to list countries in CountryList
            // order.
            if (countryBox != null
                    && countryBox.getSelectedItemPosition() >= 0) {
                profile.setCountry(new CountryList(host.getContext())
                        .getName(countryBox.getSelectedItemPosition()));
            }
            profile.setEmail(((TextView) view
                    .findViewById(R.id.payment_billing_email)).getText().toString());

            // The customer number comes from the current cloud profile, not from the form.
            profile.setCustomerNumber(CloudAccount.getCurrentProfile()
                    .getCustomerNumber());

            identification.setCustomer(profile);
        }

        // SEPA data
        TextView iban = (TextView) view.findViewById(R.id.payment_edit_sepa_iban);
        // The SEPA section is collected only when the IBAN field exists; the BIC and name fields
        // are then read without null checks.
        if (iban != null) {        

            ItemSummary sepa = new ItemSummary();
            sepa.note = iban.getText().toString();
            sepa.price = ((TextView) view.findViewById(R.id.payment_edit_sepa_bic)).getText().toString();
            sepa.title = ((TextView) view.findViewById(R.id.payment_edit_sepa_name)).getText().toString();
            sepa.detail = ((TextView) view.findViewById(R.id.payment_edit_sepa_surname)).getText().toString();
            sepa.code = BookingUtils.getSpinnerValue(view,
                    R.id.payment_edit_sepa_birthday_day_spinner);
            sepa.quantity = BookingUtils.getSpinnerValue(view, R.id.payment_edit_sepa_birthday_month_spinner);
            sepa.rank = BookingUtils.getSpinnerValue(view, R.id.payment_edit_sepa_birthday_year_spinner);

            identification.setItemSummary(sepa);
            // This replaces any card type set earlier through setCardType.
            identification.setCardType(IdentityCardType.SEPA);
        }
    }

    public void populateForm(View view) {
        // Only non-null or non-empty stored values change a view, so other fields keep their
        // current content. Day and month positions are the value minus one.
        BookingData data = identification;
        Spinner daySpinner;
        Spinner monthSpinner;
        Spinner yearSpinner;
        
        if (data.getPrice() != null) {
            daySpinner =
                (Spinner) view
                        .findViewById(R.id.haf_payment_identification_method_day_spinner);
            if (daySpinner != null) {
                daySpinner.setSelection(data.getPrice() - 1);
            }
        }
        if (data.getTax() != null) {
            monthSpinner =
                (Spinner) view
                        .findViewById(R.id.haf_payment_identification_method_month_spinner);
            if (monthSpinner != null) {
                monthSpinner.setSelection(data.getTax() - 1);
            }
        }
        if (data.getFee() != null) {
            // Expiry year positions count from the current year: the current year selects 0, the
            // next year 1.
            int offset = new DateTimeUtil().getField(Calendar.YEAR);
            yearSpinner =
                (Spinner) view
                        .findViewById(R.id.haf_payment_identification_method_year_spinner);
            if (yearSpinner != null) {
                yearSpinner.setSelection(data.getFee() - offset);
            }
        }
        // card number hint
        TextView ntrv =
            (TextView) view
                    .findViewById(R.id.payment_edit_identification_othercreditcard_nr);
        if (ntrv != null) {
            // The same product code appears as a hint here and as text in the second card-number
            // field below.
            if (!TextUtils.isEmpty(data.getProductCode())) {
                ntrv.setHint(data.getProductCode());
            }
        }
        // e.g. Bahncard id
        ntrv = (TextView) view.findViewById(R.id.payment_edit_identification_bahncard_nr);
        if (ntrv != null) {
            if (!TextUtils.isEmpty(data.getProductCode())) {
                ntrv.setText(data.getProductCode());
            }
        }
        // personal ID card issuer country:
        Spinner spv =
            (Spinner) view.findViewById(R.id.payment_spinner_perso_country);
        if (spv != null) {
            if (!TextUtils.isEmpty(data.getProductName())) {
                // A name that CountryList does not know gives index -1 and leaves the spinner
                // unchanged.
                int index = new CountryList(host.getContext()).indexOfName(data.getProductName());
                if (index >= 0) {
                    spv.setSelection(index);
                }
            }
        }
        // pre-select credit card issuer:
        String cardType = data.getEndDate() != null ? data.getEndDate() : data.getServiceLevel();
        if (!TextUtils.isEmpty(cardType)) {
            String label = providers.labelForTypeCode(cardType);
            if (!TextUtils.isEmpty(label)) {
                int index = providers.indexOfLabel(label);
                if (index >= 0) {
                    // This rebuilds the provider adapter, replaces the card-type watcher and
                    // selects the label's position in the possibly filtered list.
                    setupProviderSpinner(view, -1);
                    Spinner ps = (Spinner) view.findViewById(R.id.payment_spinner_identification_othercreditcard_provider);
                    // Items are matched to the label by equality; with no match the spinner keeps
                    // its default selection.
                    for (int i = 0; ps != null && i < ps.getCount(); i++) {
                        if (label.equals(ps.getItemAtPosition(i))) {
                            ps.setSelection(i);
                            break;
                        }
                    }
                }
            }
        }

        FareInfo fareInfo = data.getFareInfo();
        // These expiry spinners were already set above from price, tax and fee; when both sources
        // are present, the fare info values win because they are applied last.
        if (fareInfo != null) {
            // identity card number
            TextView tv =
                (TextView) view.findViewById(R.id.payment_perso_last4nr);
            if (tv != null) {
                if (!TextUtils.isEmpty(fareInfo.currency)) {
                    tv.setText(fareInfo.currency);
                }
            }

            // identification date, day
            daySpinner =
                (Spinner) view
                        .findViewById(R.id.haf_payment_identification_method_day_spinner);
            if (daySpinner != null) {
                if (fareInfo.total != null) {
                    daySpinner.setSelection(fareInfo.total - 1);
                }
            }

            // identification date, month
            monthSpinner =
                (Spinner) view
                        .findViewById(R.id.haf_payment_identification_method_month_spinner);
            if (monthSpinner != null) {
                if (fareInfo.adults != null) {
                    monthSpinner.setSelection(fareInfo.adults - 1);
                }
            }

            // identification date, year
            int offset = new DateTimeUtil().getField(Calendar.YEAR);
            yearSpinner =
                (Spinner) view
                        .findViewById(R.id.haf_payment_identification_method_year_spinner);
            if (yearSpinner != null) {
                if (fareInfo.children != null) {
                    yearSpinner.setSelection(fareInfo.children - offset);
                }
            }

            // identity card birthday, day
            daySpinner =
                (Spinner) view
                        .findViewById(R.id.haf_payment_identification_birth_date_day_spinner);
            if (daySpinner != null) {
                if (fareInfo.seniors != null) {
                    daySpinner.setSelection(fareInfo.seniors - 1);
                }
            }

            // identity card birthday, month
            monthSpinner =
                (Spinner) view
                        .findViewById(R.id.haf_payment_identification_birth_date_month_spinner);
            if (monthSpinner != null) {
                if (fareInfo.students != null) {
                    monthSpinner.setSelection(fareInfo.students - 1);
                }
            }

            // identity card birthday, year
            yearSpinner =
                (Spinner) view
                        .findViewById(R.id.haf_payment_identification_birth_date_year_spinner);
            if (yearSpinner != null) {
                if (fareInfo.bikes != null) {
                    // Birth year uses the reverse subtraction: with current year Y, the year Y
                    // minus 30 selects position 30.
                    yearSpinner.setSelection(offset - fareInfo.bikes);
                }
            }

        }

        // EC card account:
        ActionLink el = data.getActionLink();
        if (el != null) {
            ntrv =
                (TextView) view
                        .findViewById(R.id.payment_edit_identification_maestro_account_nr);
            if (ntrv != null) {
                if (!TextUtils.isEmpty(el.url)) {
                    ntrv.setText(el.url);
                }
            }

            // EC card bank id
            ntrv =
                (TextView) view
                        .findViewById(R.id.payment_edit_identification_maestro_blz);
            if (ntrv != null) {
                if (!TextUtils.isEmpty(el.label)) {
                    ntrv.setText(el.label);
                }
            }
        }

        // SEPA data
        ItemSummary sepa = data.getItemSummary();
        // These fields mirror collectForm: note, price, title and detail hold IBAN, BIC, first
        // name and surname, and code, quantity and rank the birthday.
        if (sepa != null) {
            TextView iban = (TextView) view.findViewById(R.id.payment_edit_sepa_iban);
            if (iban != null) {
                if (!TextUtils.isEmpty(sepa.note)) {
                    iban.setText(sepa.note);
                }
            }

            TextView bic = (TextView) view.findViewById(R.id.payment_edit_sepa_bic);
            if (bic != null) {
                if (!TextUtils.isEmpty(sepa.price)) {
                    bic.setText(sepa.price);
                }
            }

            TextView name = (TextView) view.findViewById(R.id.payment_edit_sepa_name);
            if (name != null) {
                if (!TextUtils.isEmpty(sepa.title)) {
                    name.setText(sepa.title);
                }
            }

            TextView surname = (TextView) view.findViewById(R.id.payment_edit_sepa_surname);
            if (surname != null) {
                if (!TextUtils.isEmpty(sepa.detail)) {
                    surname.setText(sepa.detail);
                }
            }


            int offset = new DateTimeUtil().getField(Calendar.YEAR);

            daySpinner =
                (Spinner) view
                        .findViewById(R.id.payment_edit_sepa_birthday_day_spinner);
            if (daySpinner != null) {
                if (sepa.code != null) {
                    daySpinner.setSelection(sepa.code - 1);
                }
            }

            monthSpinner =
                (Spinner) view
                        .findViewById(R.id.payment_edit_sepa_birthday_month_spinner);
            if (monthSpinner != null) {
                if (sepa.quantity != null) {
                    monthSpinner.setSelection(sepa.quantity - 1);
                }
            }

            yearSpinner =
                (Spinner) view
                        .findViewById(R.id.payment_edit_sepa_birthday_year_spinner);
            if (yearSpinner != null) {
                if (sepa.rank != null) {
                    // Same reverse year offset as the identity card birth year.
                    yearSpinner.setSelection(offset - sepa.rank);
                }
            }
        }

    }

    public void configureForCardType(View view, IdentityCardType itemType, boolean isEditMode) {
        // The date and country spinners filled here are the ones populateForm later selects
        // positions in. For the three card types the day id is 0, so no day spinner is filled, and
        // 0, 0 stands where the birthday calls pass a year range.
        BookingUtils.fillCreditCardExpirySpinners(
            host,
            view,
            // no day field for card types
            itemType == IdentityCardType.EC_CARD
                    || itemType == IdentityCardType.OTHER_CREDIT_CARD
                    || itemType == IdentityCardType.CREDIT_CARD ? 0
                    : R.id.haf_payment_identification_method_day_spinner,
            R.id.haf_payment_identification_method_month_spinner,
            R.id.haf_payment_identification_method_year_spinner, 0, 0);

        final int now = new DateTimeUtil().getField(Calendar.YEAR);
        // Birthday years span the 120 years before the current year, up to the current one.
        BookingUtils.fillCreditCardExpirySpinners(host, view,
                R.id.haf_payment_identification_birth_date_day_spinner,
                R.id.haf_payment_identification_birth_date_month_spinner,
                R.id.haf_payment_identification_birth_date_year_spinner,
                now - 120, now);
        BookingUtils.fillCreditCardExpirySpinners(host, view,
                R.id.payment_edit_sepa_birthday_day_spinner,
                R.id.payment_edit_sepa_birthday_month_spinner,
                R.id.payment_edit_sepa_birthday_year_spinner, now - 120, now);

        // Init country
        BookingUtils.fillTravellerSpinner(host, view,
                R.id.payment_spinner_perso_country, -1);

        // Init providers
        setupProviderSpinner(view, -1);

        // Hide delete button and navigation
        if (isEditMode) {
            int[] hideThese = { R.id.payident_delete_btn,
                    R.id.haf_payment_identification_method_save_hint,
                    R.id.haf_payment_identification_method_back_btn,
                    R.id.haf_payment_identification_method_proceed_btn };
            for (int id : hideThese) {
                View hide = view.findViewById(id);
                if (hide != null) {
                    hide.setVisibility(View.GONE);
                }
            }
        }

        if (itemType == IdentityCardType.EC_CARD
                || itemType == IdentityCardType.OTHER_CREDIT_CARD
                || itemType == IdentityCardType.CREDIT_CARD) {
            View dayexpdate =
                view.findViewById(R.id.haf_payment_identification_method_day_spinner);
            if (dayexpdate != null) {
                // The unfilled day spinner is hidden as well.
                dayexpdate.setVisibility(View.GONE);
            }
        }

        View scanBtn = view.findViewById(R.id.haf_payment_creditcard_scanner_sub);
        // Only credit card types relabel the expiry field and show the scan button; any other type
        // hides it. Each call sets a new CardScanClickListener, replacing the previous one.
        if (itemType == IdentityCardType.OTHER_CREDIT_CARD || itemType == IdentityCardType.CREDIT_CARD) {
            TextView expDateLbl = (TextView) view.findViewById(R.id.haf_payment_identification_method_expiration_label);
            if (expDateLbl != null) {
                expDateLbl.setText(R.string.haf_payment_creditcard_expirationdate);
            }
            if (scanBtn != null) {
                scanBtn.setVisibility(View.VISIBLE);
                scanBtn.setOnClickListener(new CardScanClickListener(this, view));
            }
        } else if (scanBtn != null) {
            scanBtn.setVisibility(View.GONE);
        }
    }

	public BookingData getIdentification() {
		// The live instance is returned, so a later collectForm changes what a caller already
		// holds.
		return identification;
	}

    public void setCardType(IdentityCardType cardType) {
        // collectForm later replaces this with SEPA whenever the IBAN field exists.
        identification.setCardType(cardType);
    }

    /**
     * index is a position in the possibly filtered adapter; out-of-range values, -1 included,
     * leave the selection to the spinner.
     */
    public void setupProviderSpinner(View view, int index) {
        Spinner ps =
            (Spinner) view.findViewById(R.id.payment_spinner_identification_othercreditcard_provider);
        // Maps each listed card type to its adapter position for the card-type watcher. Example:
        // providers A, B, C with whitelist {A, C} give labels A, C and positions A to 0, C to 1.
        final Map<CreditCardType, Integer> positions = new HashMap<CreditCardType, Integer>();
        if (ps != null) {
            // A non-null list means filtering is on; null means every provider is listed.
            final List<CreditCardType> availableCreditCardTypes =
                providerFilter != null && providerFilter.getCreditCardTypes() != null ?
                        new LinkedList<CreditCardType>() : null;
            if (availableCreditCardTypes != null) {
                for (int i = 0; i < providerFilter.getCreditCardTypes().length; i++) {
                    availableCreditCardTypes.add(providerFilter.getCreditCardTypes()[i]);
                }
            }
            ArrayAdapter<String> adapter = 
                new ArrayAdapter<String>(host.getContext(), R.layout.haf_simple_spinner_item);
            for (int i = 0; i < providers.getCount(); i++) {
                if (availableCreditCardTypes != null) {
                    if (availableCreditCardTypes.contains(providers.getType(i))) {
                        // add only credit cards which are defined in the credit card whitelist
                        adapter.add(providers.getLabel(i));
                        // adapter.getCount() - 1 is the position of the label just added.
                        positions.put(providers.getType(i), adapter.getCount() - 1);
                    }
                } else {
                    // add all credit cards
                    adapter.add(providers.getLabel(i));
                    positions.put(providers.getType(i), adapter.getCount() - 1);
                }
            }
            adapter.setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
            ps.setAdapter(adapter);
            if (index >= 0 && index < adapter.getCount()) {
                ps.setSelection(index);
            }
        }
        Toast.makeText(host.getContext(), R.string.haf_payment_creditcard_unsupported, Toast.LENGTH_SHORT);
        TextView tv =
            (TextView) view
                    .findViewById(R.id.payment_edit_identification_othercreditcard_nr);
        if (tv != null) {
            // A new watcher replaces the one added by an earlier call.
            if (cardTypeWatcher != null) {
                tv.removeTextChangedListener(cardTypeWatcher);
            }
            // When the provider spinner is missing, positions stays empty and the watcher gets an
            // empty map.
            cardTypeWatcher = new CardTypeWatcher(this, positions, view);
            tv.addTextChangedListener(cardTypeWatcher);
        }
    }

}
