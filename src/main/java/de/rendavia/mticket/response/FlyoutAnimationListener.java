package de.rendavia.mticket.response;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listens to a flyout's hide animation: once the content has slid out, its container is taken
 * off screen the way it started, GONE for top and bottom flyouts, INVISIBLE for side ones.
 */
class FlyoutAnimationListener implements Animation.AnimationListener {
    final MapFlyout flyout;

    FlyoutAnimationListener(MapFlyout flyout) {
        this.flyout = flyout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        flyout.contentContainer.setVisibility(flyout.hidden ? View.GONE : View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
