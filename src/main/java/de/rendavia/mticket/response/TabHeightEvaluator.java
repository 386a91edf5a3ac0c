/*
 * Integer evaluator that sets each interpolated value as the height of tab_content_view_tab, found
 * from the scroller's root view. Its params must be LinearLayout ones or the cast fails. For
 * example, fraction 0.25 from 400 to 0 gives 300.
 */
package de.rendavia.mticket.response;

import android.animation.IntEvaluator;
import android.widget.LinearLayout;

import de.talnolor.android.qixxit.R;

class TabHeightEvaluator extends IntEvaluator {
    final ConnectionRequestScreen owner;

    TabHeightEvaluator(ConnectionRequestScreen obj) {
        this.owner = obj;
    }

    @Override
    public Integer evaluate(final float fraction, final Integer startValue, final Integer endValue) {
        int offset = super.evaluate(fraction, startValue, endValue);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                owner.requestScroller.getRootView().findViewById(R.id.tab_content_view_tab).getLayoutParams();
        layoutParams.height = offset;
        owner.requestScroller.getRootView().findViewById(R.id.tab_content_view_tab).setLayoutParams(layoutParams);
        return offset;
    }
}
