package de.rendavia.mticket.response;

/**
 * Calls setBusy(false) when an animation starts and setBusy(true) when it finishes or stops.
 */
class AnimationStateListener implements AnimatorListener {
    final ConnectionDetailsFragment owner;

    AnimationStateListener(ConnectionDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onStarted(Animator animator) {
        this.owner.talnolorContext.getApp().setBusy(false);
    }

    @Override
    public void onFinished(Animator animation) {
        this.owner.talnolorContext.getApp().setBusy(true);
    }

    @Override
    public void onStopped(Animator animation) {
        this.owner.talnolorContext.getApp().setBusy(true);
    }

    @Override
    public void onPaused(Animator animator) {
    }
}
