package de.rendavia.mticket.response;

import android.content.DialogInterface;

/**
 * "No" in the rating dialog: the answer is kept, so the app does not ask for a rating again.
 */
class RatingNoListener implements DialogInterface.OnClickListener {
    final RatingAndFeedbackDialogs helper;

    RatingNoListener(RatingAndFeedbackDialogs helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RecordStoreCache.open(RatingAndFeedbackDialogs.screen, "firststart").putString("ratingDone", "1");
    }
}
