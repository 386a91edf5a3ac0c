package de.rendavia.mticket.response;

import android.view.View;

/**
 * Told when a row of a CustomListView is clicked.
 */
public interface ListRowClickListener {
    void onItemClick(View view, int position);
}
