/*
 * Runnable posted by IconTextLineItem.setImageBackgroundRes that shows the separator with the
 * stored image, or hides it when the resource is 0; nothing happens before the separator is built.
 */
package de.rendavia.mticket.response;

import android.view.View;

class LineImageUpdater implements Runnable {
    final IconTextLineItem line;

    LineImageUpdater(IconTextLineItem lineItem) {
        line = lineItem;
    }

    @Override
    public void run() {
        if (line.separatorView != null) {
            if (line.imageBackgroundRes != 0) {
                line.separatorView.setBackgroundResource(line.imageBackgroundRes);
                line.separatorView.setVisibility(View.VISIBLE);
            }
            else {
                line.separatorView.setVisibility(View.GONE);
            }
        }
    }
}
