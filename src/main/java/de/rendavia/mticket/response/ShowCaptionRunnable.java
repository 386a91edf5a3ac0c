package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

/**
 * Applies, on the UI thread, the progress visibility and caption text worked out in
 * StationSearchResultsListener.
 */
class ShowCaptionRunnable implements Runnable {

    final String caption;

    final StationSearchResultsListener owner;

    final int visibility;

    ShowCaptionRunnable(StationSearchResultsListener outer, int i, String s) {
        owner = outer;
        visibility = i;
        caption = s;
    }

    @Override
    public void run() {
        owner.owner.progressIndicator.setVisibility(visibility);
        ((HafTextView) owner.owner.rootView.findViewById(R.id.result_caption))
                .setText(caption);
    }

}
