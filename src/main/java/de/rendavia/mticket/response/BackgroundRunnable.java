package de.rendavia.mticket.response;

/**
 * Applies the background resource. A null view or an id of 0 leaves the current background unchanged.
 */
class BackgroundRunnable implements Runnable {
    final PageItem owner;

    BackgroundRunnable(PageItem outer) {
        owner = outer;
    }

    @Override
    public void run() {
        if (owner.background != null) {
            if (owner.getBackgroundRes() != 0) {
                owner.background.setBackgroundResource(owner.getBackgroundRes());
            }
        }
    }
}
