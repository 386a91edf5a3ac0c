/*
 * Wraps a single refreshLayout call on a PageItem as a Runnable.
 */
package de.rendavia.mticket.response;

class ItemsRedrawTask implements Runnable {
    final PageItem panel;

    ItemsRedrawTask(PageItem panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.refreshLayout();
    }
}
