/*
 * On a tap, calls onCancelled on the owning form's listener if one is set, then starts a card scan
 * through BookingUtils with a new CardDataFiller wrapping this listener and the form's host.
 */
package de.rendavia.mticket.response;

import android.view.View;

class CardScanClickListener implements android.view.View.OnClickListener {

    final IdentificationForm owner;

    final View view;

    CardScanClickListener(IdentificationForm owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onCancelled();
        }
        BookingUtils.startCardScan(new CardDataFiller(this), owner.host);
    }
}
