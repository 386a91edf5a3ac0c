/*
 * Acts only on the end of an animation: it sets the teaser view to GONE, so it also gives up its
 * layout space, and it ignores start and repeat events.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the survey teaser once its slide-out animation has ended.
 */
class SurveyTeaserHideAnimationListener implements Animation.AnimationListener {
    final SurveyTeaser teaser;

    SurveyTeaserHideAnimationListener(SurveyTeaser teaser) {
        this.teaser = teaser;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        teaser.teaserView.setVisibility(View.GONE);
    }
}
