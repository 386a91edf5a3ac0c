/*
 * Wraps a single refreshLayout call on a PageItem as a Runnable.
 */
package de.rendavia.mticket.response;

class ListRedrawTask implements Runnable {
    final PageItem panel;

    ListRedrawTask(PageItem panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.refreshLayout();
    }
}
