/*
 * Toggles the eco indicator on click. When its scroll view is visible, the indicator is hidden; in
 * any other state, invisible or gone, it is shown.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.QixxitEcoIndicator;

public class EcoToggleClickListener implements View.OnClickListener {
    final QixxitEcoIndicator indicator;

    public EcoToggleClickListener(QixxitEcoIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onClick(View v) {
        if (indicator.getScrollView().getVisibility() == View.VISIBLE) {
            indicator.applyVisibility(View.GONE);
        } else {
            indicator.applyVisibility(View.VISIBLE);
        }
    }
}
