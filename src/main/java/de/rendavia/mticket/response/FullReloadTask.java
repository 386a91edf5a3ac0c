/*
 * Runs a PageItem's full reload, then redraws its layout and refreshes its shown values, in that
 * order.
 */
package de.rendavia.mticket.response;

class FullReloadTask implements Runnable {
    final PageItem panel;

    FullReloadTask(PageItem panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.reloadAll();
        panel.refreshLayout();
        panel.updateValues();
    }
}
