package de.rendavia.mticket.response;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the splash view of the welcome page once it has slid out.
 */
class SlideOutListener implements Animation.AnimationListener {
    final WelcomePage page;

    SlideOutListener(WelcomePage page) {
        this.page = page;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        page.splashView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
