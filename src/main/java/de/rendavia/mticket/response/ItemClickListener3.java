package de.rendavia.mticket.response;

import android.view.View;

/**
 * Told when a row of a CustomListView is clicked.
 */
public interface ItemClickListener3 {
    void onItemClick(View view, int position);
}
