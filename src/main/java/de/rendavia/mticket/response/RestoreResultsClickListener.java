/*
 * Undoes the collapsed state ResultsUpdateRunnable sets up, when the dummy showing the first
 * result is tapped: the result list, input view and result caption come back, and the dummy and
 * message view are hidden.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

class RestoreResultsClickListener implements View.OnClickListener {

    final HafTextView captionView;

    final ResultsUpdateRunnable owner;

    RestoreResultsClickListener(ResultsUpdateRunnable outer, HafTextView hafTextView) {
        owner = outer;
        captionView = hafTextView;
    }

    @Override
    public void onClick(View v) {
        // owner.owner.owner walks from ResultsUpdateRunnable through StationSearchResultsListener
        // to the StationSearchScreen.
        owner.owner.owner.resultList.setVisibility(View.VISIBLE);
        owner.owner.owner.inputView.setVisibility
                (View.VISIBLE);
        captionView.setVisibility(View.GONE);
        // hide the message view
        owner.owner.owner.messageView.setVisibility(View.GONE);
        ((HafTextView) owner.owner.owner.rootView.findViewById(R.id.result_caption))
                .setVisibility
                        (View.VISIBLE);
    }

}
