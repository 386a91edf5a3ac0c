/*
 * Positive-button handler of the overwrite warning: confirming runs the screen's saveFavorite even
 * though a favorite with that title exists.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

class SaveFavoriteListener implements DialogInterface.OnClickListener {
    final FavoriteEditScreen screen;

    SaveFavoriteListener(FavoriteEditScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        screen.saveFavorite();
    }
}
