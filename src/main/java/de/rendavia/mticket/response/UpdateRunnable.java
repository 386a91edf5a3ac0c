/*
 * Rebuilds the list view's rows from its adapter, adding a divider after each row when dividers
 * are on, and after the last row only if a trailing divider is asked for. Each click looks up the
 * item click listener when it happens, so a listener set later still receives it.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.LinearLayout;

import de.talnolor.ui.view.CustomListView;

/**
 * Rebuilds the rows of a CustomListView from its adapter, with dividers between them (and after
 * the last one if asked) and clicks passed to the item click listener.
 */
public class UpdateRunnable implements Runnable {
    private final CustomListView view;

    public UpdateRunnable(CustomListView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // Rows are cleared before the adapter check, so a null adapter leaves the view empty.
        view.removeAllViews();
        DataAdapter adapter = CustomListView.accessAdapter(view);
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View row = adapter.getView(i, null, view);
            if (row == null) {
                continue;
            }
            // A row the adapter returns as null is skipped, but the others still report their
            // adapter index.
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    ListRowClickListener listener = CustomListView.accessItemClickListener(view);
                    if (listener != null) {
                        listener.onItemClick(clicked, position);
                    }
                }
            });
            view.addView(row);
            boolean last = i == count - 1;
            // Example: with three rows and no trailing divider, dividers follow rows 0 and 1 only.
            if (CustomListView.accessAddDividers(view) && (!last || CustomListView.accessDividerAtEnd(view))) {
                View divider = CustomListView.accessCreateDividerView(view);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
                // The end margin is set only on the trailing divider.
                params.setMargins(CustomListView.accessDividerPadding(view), 0,
                        last ? CustomListView.accessDividerPaddingEnd(view) : 0, 0);
                view.addView(divider, params);
            }
        }
        view.requestLayout();
    }
}
