/*
 * Opens the owner's booking URL when its button is clicked, handing it to BookingTracker.launchUrl
 * in app mode and to a generic ACTION_VIEW intent otherwise.
 */
package de.rendavia.mticket.response;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class BookingClickListener implements View.OnClickListener {
    final TicketRadioView owner;
    final TalnolorContext context;

    BookingClickListener(TicketRadioView owner, TalnolorContext talnolorContext) {
        this.owner = owner;
        this.context = talnolorContext;
    }

    @Override
    public void onClick(View view) {
        if (owner.appMode) {
            BookingTracker.launchUrl(context, owner.bookingUrl);
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(owner.bookingUrl));
            // The new-task flag lets the intent be started from a context that is not an activity.
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApp().startActivity(browserIntent);
        }
    }
}
