package de.rendavia.mticket.response;

/**
 * Applies backgroundResId. A null view or an id of 0 leaves the current background unchanged.
 */
class BackgroundRunnable implements Runnable {
    final ListItem2 owner;

    BackgroundRunnable(ListItem2 outer) {
        owner = outer;
    }

    @Override
    public void run() {
        if (owner.backgroundView != null) {
            if (owner.backgroundResId != 0) {
                owner.backgroundView.setBackgroundResource(owner.backgroundResId);
            }
        }
    }
}
