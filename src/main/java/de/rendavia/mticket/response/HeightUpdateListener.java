/*
 * Applies each value of the height ValueAnimator started in performDismiss to the dismissed row,
 * so the row shrinks frame by frame.
 */
package de.rendavia.mticket.response;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

    class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        final SwipeTouchListener owner;
        final ViewGroup.LayoutParams params;
        final View view;

        HeightUpdateListener(SwipeTouchListener owner, ViewGroup.LayoutParams lp, View dismissView) {
            this.owner = owner;
            this.params = lp;
            this.view = dismissView;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            params.height = (Integer) animation.getAnimatedValue();
            // Reassigning the LayoutParams is what requests a new layout; changing the height
            // field alone does not trigger one.
            view.setLayoutParams(params);
        }
    }
