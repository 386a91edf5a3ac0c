/*
 * Slides the teaser out once the hide delay posted by SurveyTeaserShowRunnable has elapsed.
 */
package de.rendavia.mticket.response;

class SurveyTeaserHideRunnable implements Runnable {
    final SurveyTeaserShowRunnable showTask;

    SurveyTeaserHideRunnable(SurveyTeaserShowRunnable showTask) {
        this.showTask = showTask;
    }

    @Override
    public void run() {
        showTask.teaser.hideTeaser();
    }
}
