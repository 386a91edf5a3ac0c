/*
 * Runs after the favorite fade-in ends: it closes the screen's overlay dialog and refreshes the
 * request form.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;

class FavoriteFadeEnd extends PanelTransition {
    final FavoriteAnimationEnd parent;

    FavoriteFadeEnd(FavoriteAnimationEnd parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        parent.owner.overlayDialog.dismiss();
        parent.owner.refreshForm();
    }
}
