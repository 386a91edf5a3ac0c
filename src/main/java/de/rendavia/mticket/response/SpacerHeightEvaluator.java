/*
 * Integer evaluator that returns the interpolated value and also sets it as the empty spacer's
 * height when the view's id is conn_via. For example, fraction 0.5 from 0 to 200 returns 100 and
 * makes the spacer 100 px tall.
 */
package de.rendavia.mticket.response;

import android.animation.IntEvaluator;
import android.view.View;
import android.view.ViewGroup;

import de.talnolor.android.qixxit.R;

class SpacerHeightEvaluator extends IntEvaluator {
    final ConnectionRequestScreen owner;
    final View view;

    SpacerHeightEvaluator(ConnectionRequestScreen obj, View v) {
        this.owner = obj;
        view = v;
    }

    @Override
    public Integer evaluate(final float fraction, final Integer startValue, final Integer endValue) {
        int offset = super.evaluate(fraction, startValue, endValue);
        ViewGroup.LayoutParams layoutParams = owner.requestScroller.findViewById(R.id.conn_empty_spacer).getLayoutParams();
        if (view.getId() == R.id.conn_via)
            layoutParams.height = offset;
        // The params are set again even when the height did not change, which still requests a new
        // layout.
        owner.requestScroller.findViewById(R.id.conn_empty_spacer).setLayoutParams(layoutParams);
        return offset;
    }
}
