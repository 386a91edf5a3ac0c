/*
 * Shows the teaser, then posts a SurveyTeaserHideRunnable on the main looper. The handler and
 * runnable go into SurveyTeaser's static fields so cancelTimers can remove them.
 */
package de.rendavia.mticket.response;

import android.os.Handler;
import android.os.Looper;

class SurveyTeaserShowRunnable implements Runnable {
    final SurveyTeaser teaser;

    SurveyTeaserShowRunnable(SurveyTeaser teaser) {
        this.teaser = teaser;
    }

    @Override
    public void run() {
        teaser.showTeaser();

        // The delay is the stored seconds times 1000: for example, "20" gives 20000 ms. Without a
        // stored value it is 20000 ms.
        int ms = (SurveyTeaser.preferences.contains("qixxit_survey_hide") && SurveyTeaser.preferences.getString("qixxit_survey_hide") != null) ?
                1000 * Integer.valueOf(SurveyTeaser.preferences.getString("qixxit_survey_hide")).intValue() : 20000;

        SurveyTeaser.showHandler = new Handler(Looper.getMainLooper());
        SurveyTeaser.showRunnable = new SurveyTeaserHideRunnable(this);
        SurveyTeaser.showHandler.postDelayed(SurveyTeaser.showRunnable , ms);
    }
}
