package de.rendavia.mticket.response;

/**
 * Lays out the panel again, then refreshes its values, in that order.
 */
class ReloadTask implements Runnable {
    final ListItem2 panel;

    ReloadTask(ListItem2 panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.refreshLayout();
        panel.updateValues();
    }
}
