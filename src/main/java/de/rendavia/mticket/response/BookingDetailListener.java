package de.rendavia.mticket.response;

/**
 * Opens the booking detail screen when the animation runs to its end.
 */
class BookingDetailListener implements AnimatorListener {
    final ConnectionDetailsFragment owner;
    final BaseScreenFragment bookingData;
    /**
     * Volatile so a stop reported from another thread is seen by onFinished.
     */
    volatile boolean cancelled;

    BookingDetailListener(ConnectionDetailsFragment owner, BaseScreenFragment bookingData) {
        this.owner = owner;
        this.bookingData = bookingData;
        this.cancelled = false;
    }

    @Override
    public void onStarted(Animator animator) {
        this.owner.talnolorContext.getActivity().setBusy(false);
    }

    @Override
    public void onFinished(Animator animation) {
        this.owner.talnolorContext.getActivity().setBusy(true);
        // A stopped animation still reaches onFinished but must not open the screen. The animator
        // reference is cleared in both cases.
        if (!this.cancelled) {
            this.owner.talnolorContext.getActivity().showScreen(this.bookingData, this.owner, 7);
            this.owner.trackScreen("QIXXIT_DE_DE_AD_Buchung_DetailansichtBuchung", "QIXXIT_DE_DE_AD_Buchung");
        }
        this.owner.navAnimation = null;
    }

    @Override
    public void onStopped(Animator animation) {
        this.owner.talnolorContext.getActivity().setBusy(true);
        animation.cancel();
        this.cancelled = true;
    }

    @Override
    public void onPaused(Animator animator) {
    }
}
