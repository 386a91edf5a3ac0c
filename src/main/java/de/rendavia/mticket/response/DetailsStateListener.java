package de.rendavia.mticket.response;

/**
 * Reloads the details once the animation completes on its own.
 */
class DetailsStateListener implements AnimatorListener {
    final ConnectionDetailsFragment owner;
    /**
     * Set when the animation is stopped, which suppresses the reload.
     */
    volatile boolean finished;

    DetailsStateListener(ConnectionDetailsFragment owner) {
        this.owner = owner;
        this.finished = false;
    }

    @Override
    public void onStopped(Animator animation) {
        this.finished = true;
    }

    @Override
    public void onFinished(Animator animation) {
        if (!this.finished) {
            this.owner.refreshContent();
        }
        this.owner.openAnimation = null;
    }

    @Override
    public void onStarted(Animator animator) {
    }

    @Override
    public void onPaused(Animator animator) {
    }
}
