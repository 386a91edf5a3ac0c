package de.rendavia.mticket.response;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Spinner;

import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.CreditCardType;

import java.util.Map;

/**
 * A small helper class that listens for text changes of the card number field and selects the
 * appropriate card type on the fly
 */
class CardTypeWatcher implements TextWatcher {
    /**
     * The payment input form.
     */
    final IdentificationForm detector;

    /**
     * Map for position of card type.
     */
    final Map providerIndexes;

    /**
     * View.
     */
    final View view;

    /**
     * Creates a new watcher for the card number field.
     *
     * @param detector        payment input form
     * @param providerIndexes map of available credit card providers
     * @param view            parent view
     */
    CardTypeWatcher(IdentificationForm detector, Map providerIndexes, View view) {
        this.detector = detector;
        this.providerIndexes = providerIndexes;
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Not used.
    }

    /**
     * Runs on every edit of the number field, so the provider spinner follows the detected type
     * while the user types.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        CreditCardType type = detector.providers.findTypeByNumber(charSequence.toString().replaceAll("\\s", ""));
        int index;
        // Values in the raw map are spinner positions stored as Integer. An undetected type, or
        // one with no entry, gives -1, which keeps the current selection.
        if (providerIndexes.containsKey(type)) {
            index = (Integer) providerIndexes.get(type);
        } else {
            index = -1;
        }
        Spinner spinner = view
                .findViewById(R.id.payment_spinner_identification_othercreditcard_provider);
        if (spinner != null && index >= 0) {
            spinner.setSelection(index);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Not used.
    }
}
