/*
 * Shows a PageItem's first value in its value view, directly in a TextView or in the first child
 * of a LinearLayout, then hides the view when that value is empty.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class TextUpdater implements Runnable {
    final PageItem panel;

    TextUpdater(PageItem panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (panel.values == null || panel.valueView == null) {
            return;
        }

        // Only child 0 is written, unlike ChildTextUpdater; that child is cast to TextView.
        if (panel.valueView instanceof TextView) {
            ((TextView) panel.valueView).setText(panel.values[0]);
        } else if (panel.valueView instanceof LinearLayout) {
            ((TextView) ((LinearLayout) panel.valueView).getChildAt(0)).setText(panel.values[0]);
        }
        panel.valueView.setVisibility(panel.values[0].length() > 0 ? View.VISIBLE : View.GONE);
        panel.valueView.requestLayout();
    }
}
