/*
 * Dismisses the survey teaser. It stops the pending show and hide timers, slides the teaser out
 * and records the survey as done.
 */
package de.rendavia.mticket.response;

import android.view.View;

class SurveyTeaserCancelListener implements View.OnClickListener {
    final SurveyTeaser teaser;

    SurveyTeaserCancelListener(SurveyTeaser teaser) {
        this.teaser = teaser;
    }

    @Override
    public void onClick(View view) {
        SurveyTeaser.cancelTimers();
        teaser.hideTeaser();
        SurveyTeaser.setSurveyDone(true);
    }
}
