/*
 * Handles the alter-route button of the edit screen's delete dialog. It updates the current
 * profile's entry for the favorite, then either deletes or stores the favorite itself. It removes
 * the temporarily registered original station and returns to the screen's return page. It reads
 * and writes the screen's package-private fields directly.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class AlterRouteListener implements DialogInterface.OnClickListener {
    final FavoriteEditScreen screen;
    final boolean alterRoute;

    AlterRouteListener(FavoriteEditScreen screen, boolean alterRoute) {
        this.screen = screen;
        this.alterRoute = alterRoute;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whole-route path: the profile entry gets a null location, then the favorite itself is
        // deleted.
        if (alterRoute) {
            if (screen.favorite != null) {
                CloudAccount.getCurrentProfile().replaceFavorite(screen.favorite, null);
            } else {
                CloudAccount.getCurrentProfile().addFavorite(screen.favoriteName, screen.location.serialize(),
                        (LocationItem) null);
            }

            screen.deleteFavorite();
        } else {
            if (screen.favorite != null) {
                // The screen's location is passed on only while its serialized form still equals
                // the stored location string; otherwise null is passed.
                if (screen.favorite.getLocationString().equals(screen.location.serialize())) {
                    CloudAccount.getCurrentProfile().replaceFavorite(screen.favorite, screen.location);
                } else {
                    CloudAccount.getCurrentProfile().replaceFavorite(screen.favorite, null);
                }
                screen.storeFavorite(false);
            } else {
                CloudAccount.getCurrentProfile().addFavorite(screen.favoriteName, screen.location.serialize(),
                        screen.location);
                screen.storeFavorite(true);
            }
        }

        // storeFavorite already clears originalLocation, so this mainly covers the whole-route
        // path, where deleteFavorite leaves it set if no favorite exists.
        if (screen.originalLocation != null) {
            StationRegistry.removeStation(screen.talnolorContext, screen.originalLocation);
            screen.originalLocation = null;
        }

        screen.talnolorContext.getApp().pushPageOnCurrentStack(screen.returnScreen, null, 9);
    }
}
