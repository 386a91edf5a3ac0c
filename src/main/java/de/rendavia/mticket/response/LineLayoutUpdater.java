/*
 * Runnable that reruns IconTextLineItem.refreshColumns on the UI thread.
 */
package de.rendavia.mticket.response;

class LineLayoutUpdater implements Runnable {
    final IconTextLineItem line;

    LineLayoutUpdater(IconTextLineItem iconTextLineItem) {
        line = iconTextLineItem;
    }

    @Override
    public void run() {
        line.refreshColumns();
    }
}
