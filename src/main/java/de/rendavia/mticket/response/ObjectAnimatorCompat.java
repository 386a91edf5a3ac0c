package de.rendavia.mticket.response;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

/**
 * Wraps a platform ObjectAnimator whose duration and start delay can be chained; ofValues builds
 * an animator that only feeds the values through the evaluator, which applies them itself.
 */
class ObjectAnimatorCompat extends ValueAnimatorCompat {
    ObjectAnimatorCompat(ObjectAnimator animator) {
        super(animator);
    }

    static ObjectAnimatorCompat ofFloat(Object target, String propertyName, float... values) {
        return new ObjectAnimatorCompat(ObjectAnimator.ofFloat(target, propertyName, values));
    }

    static ValueAnimatorCompat ofValues(TypeEvaluator evaluator, Object... values) {
        return new ValueAnimatorCompat(ValueAnimator.ofObject(evaluator, values));
    }

    @Override
    ObjectAnimatorCompat setDuration(long duration) {
        super.setDuration(duration);
        return this;
    }

    ObjectAnimatorCompat setStartDelay(long delay) {
        animator.setStartDelay(delay);
        return this;
    }
}
