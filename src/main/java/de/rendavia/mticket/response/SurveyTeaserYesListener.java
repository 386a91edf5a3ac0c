/*
 * Opens the survey at the stored URL in a SurveyWebPage, with the current top page as its parent,
 * and pushes it on the page stack. It then stops the timers, hides the teaser and marks the survey
 * done.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;

class SurveyTeaserYesListener implements View.OnClickListener {
    final SurveyTeaser teaser;

    SurveyTeaserYesListener(SurveyTeaser teaser) {
        this.teaser = teaser;
    }

    @Override
    public void onClick(View view) {
        BaseScreenFragment parent = SurveyTeaser.context.getApp().peekPage(true);

        BaseScreenFragment screen = new SurveyWebPage(SurveyTeaser.context, parent, SurveyTeaser.preferences.getString("qixxit_survey_url"), SurveyTeaser.context.getContext().getResources().getString(R.string.haf_survey_title));
        SurveyTeaser.context.getApp().pushPageOnCurrentStack(screen, null, 7);

        SurveyTeaser.cancelTimers();
        teaser.hideTeaser();
        SurveyTeaser.setSurveyDone(true);
    }
}
