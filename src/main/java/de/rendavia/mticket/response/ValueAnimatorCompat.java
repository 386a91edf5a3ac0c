package de.rendavia.mticket.response;

import android.animation.ValueAnimator;

/**
 * Wraps a platform ValueAnimator so that its setters can be chained while an AnimationSet is
 * built.
 */
class ValueAnimatorCompat {
    final ValueAnimator animator;

    ValueAnimatorCompat(ValueAnimator animator) {
        this.animator = animator;
    }

    ValueAnimatorCompat setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }
}
