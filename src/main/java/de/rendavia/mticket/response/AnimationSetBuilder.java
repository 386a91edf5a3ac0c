/*
 * Wraps an AnimatorSet.Builder so that ValueAnimatorCompat objects can be scheduled by passing on
 * their animator field, and each method returns this so calls can be chained.
 */
package de.rendavia.mticket.response;

import android.animation.AnimatorSet;

/**
 * Orders wrapped animators against the one passed to AnimationSet.play.
 */
class AnimationSetBuilder {
    final AnimatorSet.Builder builder;

    AnimationSetBuilder(AnimatorSet.Builder builder) {
        this.builder = builder;
    }

    AnimationSetBuilder with(ValueAnimatorCompat anim) {
        builder.with(anim.animator);
        return this;
    }

    /**
     * The given animator starts only after the one passed to play has ended.
     */
    AnimationSetBuilder before(ValueAnimatorCompat anim) {
        builder.before(anim.animator);
        return this;
    }

    AnimationSetBuilder after(ValueAnimatorCompat anim) {
        builder.after(anim.animator);
        return this;
    }
}
