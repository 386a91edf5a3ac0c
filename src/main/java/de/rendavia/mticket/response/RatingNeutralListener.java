/*
 * Handles the neutral rating button by opening the feedback dialog, with the flag set to show that
 * it came from rating.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class RatingNeutralListener implements DialogInterface.OnClickListener {

    final RatingAndFeedbackDialogs helper;

    RatingNeutralListener(RatingAndFeedbackDialogs helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.showFeedbackDialog(true);
    }

}
