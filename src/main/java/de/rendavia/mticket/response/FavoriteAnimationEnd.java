/*
 * Runs when the preceding favorite animation ends. It removes the icon from its parent, sets the
 * favorite as an endpoint and refreshes the other pages. It then reuses the same AnimationSet to
 * fade in the destination favorite's name and label over 500 ms, with FavoriteFadeEnd as the next
 * stage.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.talnolor.android.qixxit.R;

class FavoriteAnimationEnd extends PanelTransition {
    final ConnectionRequestScreen owner;
    final ImageView icon;
    final Favorite item;
    final AnimationSet animator;

    FavoriteAnimationEnd(ConnectionRequestScreen screen, ImageView obj, Favorite fav, AnimationSet anim) {
        this.owner = screen;
        this.icon = obj;
        this.item = fav;
        this.animator = anim;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ((ViewGroup) icon.getParent()).removeView(icon);
        owner.setFavoriteEndpoint(item, true, 0);
        owner.refreshOtherPages();
        // Removing this listener before the set restarts keeps the fade's end from entering this
        // method again.
        animator.removeListener(this);
        animator.playTogether(
                ObjectAnimatorCompat.ofFloat(owner.destinationFavorite.findViewById(R.id.fav_name), "alpha", new float[]{0f, 1.0f}),
                ObjectAnimatorCompat.ofFloat(owner.destinationFavorite.findViewById(R.id.label), "alpha", new float[]{0f, 1.0f})
        );
        animator.addListener(new FavoriteFadeEnd(this));
        animator.setDuration(500);
        animator.start();
    }
}
