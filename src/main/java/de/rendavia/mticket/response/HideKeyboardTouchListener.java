/*
 * Wraps SwipeTouchListener for the station search result list. Every touch first hides the soft
 * keyboard of the input view, and only touches on a row the result adapter marks as a favorite are
 * passed on to the swipe handling.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

class HideKeyboardTouchListener extends SwipeTouchListener {

    final StationSearchScreen owner;

    HideKeyboardTouchListener(StationSearchScreen outer, ListView listView, DismissCallback callback) {
        super(listView, callback);
        owner = outer;
    }

    // Hide the keyboard when scrolling the results
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The keyboard is hidden before the row check, so even a touch that is not handed on
        // closes it.
        InputMethodManager imm = (InputMethodManager)owner.talnolorContext.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(owner.inputView.getWindowToken(), 0);

        View child = findChildViewUnder(motionEvent);
        // The row under the touch is mapped to its adapter position; returning false leaves every
        // other touch to the list's normal handling.
        if (child == null || !owner.resultAdapter.isFavoriteAt(owner.resultList.getPositionForView(child))) {
            // only swipeable entries are passed on, not a touch that misses every row
            return false;
        }
        return super.onTouch(view, motionEvent);
    }
}
