/*
 * Item click listener that stores the tapped suggestion's position in
 * SearchFragment.selectedSuggestion. SearchEditorActionListener reads that position on submit, and
 * no search starts here.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.AdapterView;

class SuggestionClickListener implements AdapterView.OnItemClickListener {
    final SearchFragment search;

    SuggestionClickListener(SearchFragment frag) {
        search = frag;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        search.selectedSuggestion = position;
    }
}
