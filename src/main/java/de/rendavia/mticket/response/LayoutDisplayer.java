/*
 * Replaces what the page's scroll view shows with the given layouts on the UI thread. Both
 * containers are emptied first, because Android refuses to add a view that still has a parent.
 * Each layout is then added in order and the selected item is highlighted.
 */
package de.rendavia.mticket.response;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

class LayoutDisplayer implements Runnable {

    final ResponsePage owner;
    final LinearLayout[] layouts;

    LayoutDisplayer(ResponsePage owner, LinearLayout[] layouts) {
        this.owner = owner;
        this.layouts = layouts;
    }

    @Override
    public void run() {

        owner.scrollView.removeAllViews();
        owner.contentLayout.removeAllViews();
        // A null array leaves the content layout empty but still puts it back into the scroll
        // view.
        for (int i = 0; layouts != null && i < layouts.length; i++) {
            owner.contentLayout.addView(layouts[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            if (i == owner.getSelectedIndex() && owner.getSelectedItem() != null) {
                owner.getSelectedItem().setHighlighted(true);
            }
        }

        // Put the content layout into the scroll view.
        owner.scrollView.addView(owner.contentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // Asks the root view to lay out again so the new children get measured.
        owner.rootView.requestLayout();
    }
}
