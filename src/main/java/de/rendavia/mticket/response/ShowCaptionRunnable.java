package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

/**
 * Applies, on the UI thread, the progress visibility and caption text worked out in
 * ResultCallback3.
 */
class ShowCaptionRunnable implements Runnable {

    final String caption;

    final ResultCallback3 owner;

    final int visibility;

    ShowCaptionRunnable(ResultCallback3 outer, int i, String s) {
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
