package de.rendavia.mticket.response;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Base of the transition listeners: the start and the end of the animation reach onStart and
 * onEnd, which do nothing unless a subclass overrides them.
 */
abstract class PanelTransition extends AnimatorListenerAdapter {
    @Override
    public void onAnimationStart(Animator animation) {
        onStart(animation);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        onEnd(animation);
    }

    public void onStart(Animator animation) {
    }

    public void onEnd(Animator animation) {
    }
}
