/*
 * Opens the feedback web page in a view intent when the help button is clicked, choosing one of
 * two url strings by the hvv flag passed from BookingFeedbackScreen.
 */
package de.rendavia.mticket.response;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;

import de.talnolor.android.qixxit.R;

class FeedbackClickListener implements View.OnClickListener {
    final BookingFeedbackScreen screen;
    final Resources resources;
    final boolean hvv;

    FeedbackClickListener(final BookingFeedbackScreen screen, final Resources resources, final boolean hvv) {
        this.screen = screen;
        this.resources = resources;
        this.hvv = hvv;
    }

    @Override
    public void onClick(final View view) {
        String url = resources.getString(hvv ? R.string.haf_booking_hvv_feedback_webpage : R.string.haf_booking_feedback_webpage);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        // Started through the fragment, so the screen must be attached when the click arrives.
        screen.startActivity(intent);
    }
}
