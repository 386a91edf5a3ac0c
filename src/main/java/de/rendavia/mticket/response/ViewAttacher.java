/*
 * Shows or removes a small progress bar in a PageItem's progress container, as the visible flag
 * says.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.LinearLayout;

class ViewAttacher implements Runnable {
    final PageItem panel;
    final boolean visible;

    ViewAttacher(PageItem panel, boolean visible) {
        this.panel = panel;
        this.visible = visible;
    }

    @Override
    public void run() {
        // A null progressView means no bar is shown, so repeated requests do nothing: a second
        // show adds no extra bar and a hide without a bar leaves the container alone.
        if (visible && panel.progressView == null) {
            panel.progressView = ViewFactory.createSmallProgressBar(panel.context.getContext());
            panel.progressContainer.addView(panel.progressView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
            panel.progressContainer.setVisibility(View.VISIBLE);
        } else if (!visible && panel.progressView != null) {
            panel.progressContainer.removeView(panel.progressView);
            // Reset so the next show creates a fresh bar.
            panel.progressView = null;
            panel.progressContainer.setVisibility(View.GONE);
        }
    }
}
