/*
 * Logs a verbose message, then calls startAnimationView on the view it was built with, so the
 * start can be posted to run later.
 */
package de.rendavia.mticket.response;

import de.rendavia.mobileshop.ticketmanager.view.ticket.AnimationView;

public class AnimationStartRunnable implements Runnable {

    final AnimationView animationView;

    public AnimationStartRunnable(AnimationView animationView) {
        this.animationView = animationView;
    }

    public void run() {
        AppLogger.verbose(AnimationView.TAG, "Handler startAnimationView postDelayed");
        this.animationView.startAnimationView();
    }
}
