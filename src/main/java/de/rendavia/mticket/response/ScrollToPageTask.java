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
        // Stops two paddings short of the column. With scrollX 600 and padding 16, it scrolls to
        // 568.
        this.owner.scrollView.smoothScrollTo(0, this.owner.columnInfos[this.index].scrollX - (this.owner.padding * 2));
    }
}
