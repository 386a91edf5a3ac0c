/*
 * Treats every editor action from the station search input as a search, whatever its action id or
 * key event: the soft keyboard is hidden and the owner's submitSearch runs.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class StationSearchEditorActionListener implements TextView.OnEditorActionListener {

    final StationSearchScreen owner;
    final StationListener helper;

    StationSearchEditorActionListener(StationSearchScreen paramStationSearchScreen, StationListener location) {
        owner = paramStationSearchScreen;
        helper = location;
    }

    // If the user presses the search button on the soft keyboard,
    // launch a search
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        InputMethodManager inputmethodmanager = (InputMethodManager) owner.talnolorContext.getContext
                ().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputmethodmanager.hideSoftInputFromWindow(owner.inputView.getWindowToken(), 0);

        owner.submitSearch();
        // Returning true marks the action as consumed, so the editor applies no default handling
        // of its own.
        return true;
    }
}
