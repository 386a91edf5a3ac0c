/*
 * Listens to the expand animation built by LayoutPassListener. It hides the indeterminate progress
 * indicator while the animation runs and shows it again on end or cancel. onAnimationEnd also
 * refreshes the from/to fields.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;

class PanelAnimatorListener implements Animator.AnimatorListener {
    final LayoutPassListener owner;


    PanelAnimatorListener(LayoutPassListener obj) {
        this.owner = obj;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.owner.talnolorContext.getApp().setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.owner.talnolorContext.getApp().setProgressBarIndeterminateVisibility(true);
        owner.owner.refreshFromTo();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        owner.owner.talnolorContext.getApp().setProgressBarIndeterminateVisibility(true);
    }
}
