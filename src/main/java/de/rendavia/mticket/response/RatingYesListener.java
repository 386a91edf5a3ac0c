/*
 * Handles the positive rating button by opening the app's store page, when the device can show it,
 * and then recording that rating is done.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

class RatingYesListener implements DialogInterface.OnClickListener {

    final RatingAndFeedbackDialogs helper;

    RatingYesListener(RatingAndFeedbackDialogs helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW);
        // The market link is built from the package name of the static context.
        goToMarket.setData(Uri.parse("market://details?id=" +
                RatingAndFeedbackDialogs.screen.getContext().getPackageName()));
        // The intent is started only when an activity can handle it, which avoids a crash on
        // devices without a store app.
        if (RatingAndFeedbackDialogs.screen.getApp().getPackageManager()
                .resolveActivity(goToMarket, PackageManager.MATCH_DEFAULT_ONLY) != null) {
            RatingAndFeedbackDialogs.screen.getApp().startActivity(goToMarket);
        }
        // ratingDone is stored as "1" even when no store activity was found.
        RecordStoreCache.open(RatingAndFeedbackDialogs.screen, "firststart").
                putString("ratingDone", "1");
    }

}
