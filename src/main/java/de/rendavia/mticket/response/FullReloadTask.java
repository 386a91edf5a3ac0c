package de.rendavia.mticket.response;

/**
 * Like ReloadTask, but calls reloadAll() first, before layout and values.
 */
class FullReloadTask implements Runnable {
    final ListItem2 panel;

    FullReloadTask(ListItem2 panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        panel.reloadAll();
        panel.refreshLayout();
        panel.updateValues();
    }
}
