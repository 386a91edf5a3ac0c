/*
 * Pauses swipe-to-dismiss while the user drags the list to scroll, so a scroll gesture is not read
 * as a row swipe.
 */
package de.rendavia.mticket.response;

import android.widget.AbsListView;

class SwipePauseScrollListener implements AbsListView.OnScrollListener {

    final SwipeTouchListener owner;

    SwipePauseScrollListener(SwipeTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Fling and idle states both re-enable swiping.
        owner.setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
