/*
 * Clears the station search text, hides the soft keyboard and then returns to the search screen's
 * parent page.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class ClearInputClickListener implements View.OnClickListener {
    final StationSearchScreen screen;

    ClearInputClickListener(StationSearchScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        // Going through setSearchText also switches the speech and clear buttons to their
        // empty-text state.
        screen.setSearchText("");

        InputMethodManager keyboard = (InputMethodManager) screen.talnolorContext.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            keyboard.hideSoftInputFromWindow(screen.getContentView().getWindowToken(), 0);
        }
        // The parent is pushed even when no keyboard service is found.
        screen.talnolorContext.getApp().pushPageOnCurrentStack(screen.parentScreen, null, 9);
    }
}
