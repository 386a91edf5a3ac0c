package de.rendavia.mticket.response;

import android.view.View;
import android.widget.TextView;

import de.talnolor.framework.LoadingIndicator;

/**
 * Marks the numbered view of a LoadingIndicator as done and shows its trip count, if it is text.
 */
public class UpdateFramesTask implements Runnable {
    private final LoadingIndicator indicator;
    private final int count;
    private final int index;

    public UpdateFramesTask(LoadingIndicator indicator, int count, int index) {
        this.indicator = indicator;
        this.count = count;
        this.index = index;
    }

    @Override
    public void run() {
        // The views are numbered from 1, the index from 0.
        View view = indicator.findViewById(indicator.getResources().getIdentifier(
                "haf_loading_imageView" + (index + 1), "id", indicator.getContext().getPackageName()));
        if (view != null) {
            view.setSelected(true);
            if (view instanceof TextView && count > 0) {
                ((TextView) view).setText(String.valueOf(count));
            }
        }
    }
}
