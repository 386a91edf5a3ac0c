/*
 * Row click handler for the filter list that flips the checked state of the tapped entry.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.AdapterView;

class FilterItemClickListener implements AdapterView.OnItemClickListener {

    final MapScreen fragment;

    FilterItemClickListener(MapScreen fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ToggleListAdapter adapter = (ToggleListAdapter) parent.getAdapter();
        // The row view is passed along so the adapter can update the row that was tapped.
        adapter.toggleItem(position, view);
    }
}
