package de.rendavia.mticket.response;

import android.content.DialogInterface;

/**
 * Positive button of an alert message: closes it and marks it confirmed.
 */
final class DialogPositiveListener implements DialogInterface.OnClickListener {

    private final AlertHandler owner;

    DialogPositiveListener(AlertHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dismiss();
        owner.confirmed = true;
    }
}
