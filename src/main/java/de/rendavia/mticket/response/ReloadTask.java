/*
 * Redraws a PageItem's layout and then refreshes its values, without the full reload
 * FullReloadTask does first.
 */
package de.rendavia.mticket.response;

class ReloadTask implements Runnable {
    final PageItem panel;

    ReloadTask(PageItem panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.refreshLayout();
        panel.updateValues();
    }
}
