/*
 * Runs once, after the next layout pass of the search input: it focuses the input, forces the soft
 * keyboard open and then unregisters itself. StationSearchScreen.showScreen registers it after
 * moving the input into the action bar, where focusing has to wait until the view is laid out.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

class FocusOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final StationSearchScreen screen;

    FocusOnLayoutListener(StationSearchScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onGlobalLayout() {
        screen.inputView.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) this.screen.talnolorContext.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            // toggleSoftInput flips the keyboard state, so hiding first makes the SHOW_FORCED
            // toggle open the keyboard instead of closing one that is already visible.
            keyboard.hideSoftInputFromWindow(screen.getContentView().getWindowToken(), 0);
            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
        // Removing the listener makes it one-shot; otherwise every later layout would refocus the
        // input and reopen the keyboard.
        screen.inputView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
