package de.rendavia.mticket.response;

/**
 * Smoothly scrolls the row list to the column at index.
 */
class ScrollToPageTask implements Runnable {
    final ConnectionDetailsFragment owner;
    final int index;

    ScrollToPageTask(ConnectionDetailsFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        // Stops two spacings short of the column. With a top of 600 and spacing 16, it scrolls to
        // 568.
        this.owner.scrollView.smoothScrollTo(0, this.owner.columnInfos[this.index].top - (this.owner.spacing * 2));
    }
}
