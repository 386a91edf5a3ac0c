/*
 * Text watcher on the search field that clears the chosen suggestion and asks for fresh location
 * suggestions after edits.
 */
package de.rendavia.mticket.response;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final SearchFragment search;
    final LocationSuggestAdapter adapter;

    SearchTextWatcher(SearchFragment searchFrag, LocationSuggestAdapter adap) {
        this.search = searchFrag;
        this.adapter   = adap;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,int count) {
        // Any edit drops the earlier choice, so a stale position is not used on submit.
        search.selectedSuggestion = -1;
        // Only single-character inserts or deletes schedule a search. Pasting five characters
        // (difference 5) or replacing one character with another (difference 0) does not.
        if (Math.abs(count - before) == 1) {
            adapter.scheduleSearch (search.searchField.getText().toString());
        }
    }
}
