/*
 * Shows the save or register-and-save controls for eligible route states. It then picks between
 * the feedback and survey views and sizes the vote text to match.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.view.View;

import de.talnolor.android.qixxit.R;

class UpdateViewsTask implements Runnable {
    final ConnectionDetailsFragment owner;

    UpdateViewsTask(ConnectionDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Save controls appear only for a single or combined route state.
        if (this.owner.routeState == null || this.owner.routeState.isEmpty() || this.owner.routeState.originFixed) {
            // A logged-in user sees the save button and its help; anyone else sees only the
            // register-and-save button.
            if (CloudAccount.isLoggedIn()) {
                this.owner.contentView.findViewById(R.id.haf_conn_save).setVisibility(View.VISIBLE);
                this.owner.contentView.findViewById(R.id.haf_conn_save_help).setVisibility(View.VISIBLE);
            } else {
                this.owner.contentView.findViewById(R.id.haf_conn_registernsave).setVisibility(View.VISIBLE);
            }
        }
        Resources res = this.owner.talnolorContext.getContext().getResources();
        float scale = res.getDisplayMetrics().density;
        // Feedback is shown while the app is not busy or the survey is done. Only otherwise are
        // the survey timers cancelled and the survey shown.
        if (!this.owner.talnolorContext.getApp().isBusy() || SurveyTeaser.isSurveyDone()) {
            this.owner.feedbackView.setVisibility(View.VISIBLE);
            this.owner.surveyView.setVisibility(View.GONE);
            // getDimension returns pixels and setTextSize takes sp, so dividing by density
            // converts between them. For example, 28 pixels at density 2.0 gives 14.
            this.owner.voteView.setTextSize(res.getDimension(R.dimen.haf_text_size_small) / scale);
            return;
        }
        SurveyTeaser.cancelTimers();
        this.owner.feedbackView.setVisibility(View.GONE);
        this.owner.surveyView.setVisibility(View.VISIBLE);
        this.owner.voteView.setTextSize(res.getDimension(R.dimen.haf_text_size_mini) / scale);
    }
}
