package de.rendavia.mticket.response;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;

/**
 * Plays wrapped animators together or in sequence through a platform AnimatorSet. Listeners get
 * that AnimatorSet as their animation.
 */
class AnimationSet {
    final AnimatorSet set = new AnimatorSet();

    AnimationSetBuilder play(ValueAnimatorCompat anim) {
        return new AnimationSetBuilder(set.play(anim.animator));
    }

    void playTogether(ValueAnimatorCompat... anims) {
        Animator[] items = new Animator[anims.length];
        for (int i = 0; i < anims.length; i++) {
            items[i] = anims[i].animator;
        }
        set.playTogether(items);
    }

    void setDuration(long duration) {
        set.setDuration(duration);
    }

    void setInterpolator(TimeInterpolator interpolator) {
        set.setInterpolator(interpolator);
    }

    void addListener(Animator.AnimatorListener listener) {
        set.addListener(listener);
    }

    void removeListener(Animator.AnimatorListener listener) {
        set.removeListener(listener);
    }

    void start() {
        set.start();
    }

    void cancel() {
        set.cancel();
    }

    /**
     * Stops the animators where they are without telling the set's listeners, so the set's own end
     * and cancel listeners may call it (cancel would call them again).
     */
    void stop() {
        for (Animator child : set.getChildAnimations()) {
            child.cancel();
        }
    }
}
