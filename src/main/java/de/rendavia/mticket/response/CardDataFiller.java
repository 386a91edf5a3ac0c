/*
 * Receives the result of a credit card scan and copies it into the payment form inside the parent
 * listener's view: the number into its text field, and the expiry month and year into their
 * spinners. Fields or spinners missing from the layout, an empty number and values outside a
 * spinner's range are skipped rather than failing. A cancelled scan only shows an error toast.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.CreditCardData;

import java.util.Calendar;

class CardDataFiller implements CreditCardScanCallback {
    /**
     * The parent click listener.
     */
    final CardScanClickListener parent;

    /**
     * Creates a new scan callback.
     *
     * @param parent the parent click listener
     */
    CardDataFiller(CardScanClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onCardScanned(CreditCardData data) {
        // A null scan result leaves the whole form unchanged.
        if (data != null) {
            TextView nrField = parent.view
                    .findViewById(R.id.payment_edit_identification_othercreditcard_nr);
            if (!TextUtils.isEmpty(data.getNumber()) && nrField != null) {
                nrField.setText(data.getNumber());
            }

            // The month spinner starts with January at position 0
            Spinner monthSpinner = parent.view
                    .findViewById(R.id.haf_payment_identification_method_month_spinner);
            // Month 1 to 12 maps to position month minus 1, so expiry month 3 selects position 2;
            // a month below 1 or past the adapter's last item leaves the selection as it was.
            if (data.getExpiryMonth() != null && monthSpinner != null
                    && data.getExpiryMonth() >= 1 && data.getExpiryMonth() - 1 < monthSpinner
                    .getAdapter().getCount()) {
                monthSpinner.setSelection(data.getExpiryMonth() - 1);
            }

            // The year spinner starts with the current year
            Spinner yearSpinner = parent.view
                    .findViewById(R.id.haf_payment_identification_method_year_spinner);
            DateTimeUtil dateTime = new DateTimeUtil();
            int currentYear = dateTime.getField(Calendar.YEAR);
            // The position is the offset from the current year: if the current year is Y, expiry
            // year Y+2 selects position 2; past years and offsets at or beyond the adapter count
            // are ignored.
            if (data.getExpiryYear() != null && yearSpinner != null
                    && data.getExpiryYear() >= currentYear
                    && data.getExpiryYear() - currentYear < yearSpinner.getAdapter().getCount()) {
                yearSpinner.setSelection(data.getExpiryYear() - currentYear);
            }
        }
    }

    @Override
    public void onCancelled() {
        // The cancellation is shown as a generic error toast, using the context of the host
        // reached through the parent's owner.
        Toast.makeText(parent.owner.host.getContext(), R.string.haf_error, Toast.LENGTH_LONG).show();
    }
}
