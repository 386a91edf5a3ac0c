/*
 * Integer evaluator that sets each interpolated value as the height of the parent of
 * tab_content_view_tab. The parent's params must be FrameLayout ones or the cast fails. For
 * example, fraction 0.5 from 0 to 300 makes the parent 150 tall.
 */
package de.rendavia.mticket.response;

import android.animation.IntEvaluator;
import android.view.View;
import android.widget.FrameLayout;

import de.talnolor.android.qixxit.R;

class TabParentHeightEvaluator extends IntEvaluator {
    final ConnectionRequestScreen owner;

    TabParentHeightEvaluator(ConnectionRequestScreen obj) {
        this.owner = obj;
    }

    @Override
    public Integer evaluate(final float fraction, final Integer startValue, final Integer endValue) {
        int offset = super.evaluate(fraction, startValue, endValue);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                ((View) owner.requestScroller.getRootView().findViewById(R.id.tab_content_view_tab).getParent()).getLayoutParams();
        layoutParams.height = offset;
        ((View) owner.requestScroller.getRootView().findViewById(R.id.tab_content_view_tab).getParent()).setLayoutParams(layoutParams);
        return offset;
    }
}
