package de.rendavia.mticket.response;

/**
 * Only lays out the panel again and leaves the values untouched.
 */
class ListRedrawTask implements Runnable {
    final ListItem2 panel;

    ListRedrawTask(ListItem2 panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.refreshLayout();
    }
}
