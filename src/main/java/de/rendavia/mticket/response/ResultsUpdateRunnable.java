package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

/**
 * Acts on new results. One named result is taken directly; several collapse the list behind a
 * dummy field showing the first name.
 */
class ResultsUpdateRunnable implements Runnable {

    final StationSearchResultsListener owner;

    ResultsUpdateRunnable(StationSearchResultsListener outer) {
        owner = outer;

    }

    @Override
    public void run() {
        // a single named result is taken directly
        if ((owner.owner.resultAdapter.getCount() == 1) && (owner.owner.resultAdapter.getEntry(0).getName()
                .length() > 0)) {
            owner.owner.handleLocation(owner.owner.resultAdapter.getEntry(0));
        } else if (owner.owner.resultAdapter.getCount() > 1) {
            // when more than one result is available
            // hide the inputView and show the first result in its place
            owner.owner.inputView.setVisibility(View.GONE);
            // Tapping the dummy restores the list through RestoreResultsClickListener.
            HafTextView inputViewDummy = (HafTextView) owner.owner.rootView
                    .findViewById(R.id.input_view_dummy);

            inputViewDummy.setText(owner.owner.resultAdapter.getEntry(0).getName());
            inputViewDummy.setVisibility(View.VISIBLE);
            // hide the resultList
            owner.owner.resultList.setVisibility(View.GONE);
            ((HafTextView) owner.owner.rootView.findViewById(R.id.result_caption))
                    .setVisibility(View.GONE);
            // make the message view visible
            owner.owner.messageView.setVisibility(View.VISIBLE);

            // restore
            inputViewDummy.setOnClickListener(new RestoreResultsClickListener(this, inputViewDummy));

        }
    }

}
