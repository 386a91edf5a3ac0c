/*
 * Handles the delete-route button of the edit screen's dialog. An existing favorite is removed
 * from the current profile; for a new one, an entry is added there by name and serialized
 * location. The screen then deletes or stores the favorite, drops the temporary original station
 * and returns.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class DeleteFavoriteListener implements DialogInterface.OnClickListener {
    final FavoriteEditScreen screen;
    final boolean wholeRoute;

    DeleteFavoriteListener(FavoriteEditScreen screen, boolean wholeRoute) {
        this.screen = screen;
        this.wholeRoute = wholeRoute;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (screen.favorite != null) {
            CloudAccount.getCurrentProfile().removeFavorite(screen.favorite);
        } else {
            CloudAccount.getCurrentProfile().addFavorite(screen.favoriteName, screen.location.serialize());
        }

        if (wholeRoute) {
            screen.deleteFavorite();
        } else {
            // A null favorite means the favorite is still new, so storeFavorite adds it instead of
            // updating an existing one.
            screen.storeFavorite(screen.favorite == null);
        }

        if (screen.originalLocation != null) {
            StationRegistry.removeStation(screen.talnolorContext, screen.originalLocation);
            screen.originalLocation = null;
        }

        screen.talnolorContext.getApp().pushPageOnCurrentStack(screen.returnScreen, null, 9);
    }
}
