package de.rendavia.mticket.response;

import android.animation.Animator;

/**
 * Opens the booking detail screen when the animation runs to its end.
 */
class BookingDetailListener implements Animator.AnimatorListener {
    final ConnectionDetailsFragment owner;
    final BaseScreenFragment bookingData;
    /**
     * Volatile so a stop reported from another thread is seen by onAnimationEnd.
     */
    volatile boolean cancelled;

    BookingDetailListener(ConnectionDetailsFragment owner, BaseScreenFragment bookingData) {
        this.owner = owner;
        this.bookingData = bookingData;
        this.cancelled = false;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.owner.talnolorContext.getApp().setBusy(false);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        this.owner.talnolorContext.getApp().setBusy(true);
        // A stopped animation still reaches onAnimationEnd but must not open the screen. The animator
        // reference is cleared in both cases.
        if (!this.cancelled) {
            this.owner.talnolorContext.getApp().pushPageOnCurrentStack(this.bookingData, this.owner, 7);
            this.owner.trackScreen("QIXXIT_DE_DE_AD_Buchung_DetailansichtBuchung", "QIXXIT_DE_DE_AD_Buchung");
        }
        this.owner.navAnimation = null;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        this.owner.talnolorContext.getApp().setBusy(true);
        this.cancelled = true;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
