/*
 * Click listener that empties the given SearchFragment's search field; SearchFragment attaches it
 * to the erase button.
 */
package de.rendavia.mticket.response;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
    final SearchFragment search;

    ClearSearchClickListener(SearchFragment searchFragment) {
        search = searchFragment;
    }

    @Override
    public void onClick(View v) {
        search.searchField.setText("");
    }
}
