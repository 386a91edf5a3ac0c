/*
 * Copies a PageItem's values into its value view, one string per child TextView when the view is a
 * LinearLayout, then hides the view when the first value is empty.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class ChildTextUpdater implements Runnable {
    final PageItem panel;

    ChildTextUpdater(PageItem panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        if (panel.values == null || panel.valueView == null) {
            return;
        }

        if (panel.valueView instanceof TextView) {
            ((TextView) panel.valueView).setText(panel.values[0]);
        } else if (panel.valueView instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) panel.valueView;
            int count = layout.getChildCount();
            // Stops at the shorter of child count and values length, so extra children keep their
            // old text and extra values are dropped; every child is cast to TextView.
            for (int i = 0; i < count && i < panel.values.length; i++) {
                ((TextView) layout.getChildAt(i)).setText(panel.values[i]);
            }
        }
        // Visibility follows values[0] alone: an empty first string gives GONE even when later
        // children received text.
        panel.valueView.setVisibility(panel.values[0].length() > 0 ? View.VISIBLE : View.GONE);
        panel.valueView.requestLayout();
    }
}
