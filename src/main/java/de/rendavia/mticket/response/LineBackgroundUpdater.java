/*
 * Runnable posted by IconTextLineItem.setBackgroundRes that applies the stored background to the
 * row view once one exists.
 */
package de.rendavia.mticket.response;

class LineBackgroundUpdater implements Runnable {
    final IconTextLineItem line;

    LineBackgroundUpdater(IconTextLineItem lineItem) {
        line = lineItem;
    }

    @Override
    public void run() {
        if (line.rowView != null) {
            if (line.backgroundRes != 0)
                line.rowView.setBackgroundResource(line.backgroundRes);
        }
    }
}
