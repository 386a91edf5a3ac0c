/*
 * Hides the given eco indicator by applying View.GONE on each click of the attached view; it keeps
 * no other state.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.framework.QixxitEcoIndicator;

/**
 * Hides the indicator.
 */
public class EcoCloseClickListener implements View.OnClickListener {
    final QixxitEcoIndicator indicator;

    public EcoCloseClickListener(QixxitEcoIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void onClick(View view) {
        indicator.applyVisibility(View.GONE);
    }
}
