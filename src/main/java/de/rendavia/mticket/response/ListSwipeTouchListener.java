package de.rendavia.mticket.response;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import de.talnolor.android.qixxit.R;

/**
 * Scrolls a list of round buttons, three per row, with the finger and snaps to whole rows on
 * release.
 */
public class ListSwipeTouchListener implements View.OnTouchListener {

    private ListView listView;
    private TalnolorContext host;

    /**
     * Index of the first item in the row to show at the top.
     */
    private int firstPosition = 0;
    private float downY;
    private float lastY;
    private float minHeight = 0;

    public ListSwipeTouchListener(ListView listView, TalnolorContext host) {
        this.listView = listView;
        this.host = host;
        this.minHeight = host.getContext().getResources().getDimension(R.dimen.haf_fav_start_height);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean consume = false;

        try {
            // Keeps the list and its grandparent from taking over move events; if that parent is
            // missing or not a ViewGroup, the exception is ignored.
            this.listView.requestDisallowInterceptTouchEvent(true);
            ((ViewGroup) this.listView.getParent().getParent()).requestDisallowInterceptTouchEvent(true);
        } catch (Exception e) {
            // ignore, the parent hierarchy may be missing
        }

        if (this.listView.getAdapter() == null) {
            // there's no adapter for our List, so do nothing
            return false;
        }
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The start point is kept for click detection and for speed and distance on release.
            this.downY = motionEvent.getRawY();
            this.lastY = motionEvent.getRawY();
        } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE
                && this.listView.getAdapter().getCount() > 3) {
            // Scrolls by the finger movement since the last event, e.g. a 20 px upward move
            // scrolls down 20 px. Three or fewer items fit in one row and are not scrolled.
            this.listView.smoothScrollBy((int) (this.lastY - motionEvent.getRawY()), 0);
            this.lastY = motionEvent.getRawY();
            consume = true;
        } else if ((motionEvent.getActionMasked() == MotionEvent.ACTION_UP ||
                motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
            // look if the touch was just a click
            if (Math.abs(this.downY - motionEvent.getRawY()) <
                    ViewConfiguration.get(this.host.getContext()).getScaledTouchSlop()) {
                // Movement under the touch slop counts as a click, so the list returns to the
                // current row.
                this.listView.requestDisallowInterceptTouchEvent(true);
                // this was a click, scroll back to the current row
                if (TalnolorUtils.getSdkVersion() >= 11) {
                    this.listView.smoothScrollToPositionFromTop(this.firstPosition, 0);
                } else {
                    this.listView.setSelectionFromTop(this.firstPosition, 0);
                }

                // check if long press has been held long enough
                if (Math.abs(motionEvent.getDownTime() - motionEvent.getEventTime()) >
                        ViewConfiguration.getLongPressTimeout() && view.getTag() != null &&
                        view.getTag() instanceof ButtonViewHolder) {
                    // A held press opens the edit screen for the favourite at the holder's
                    // position; ConnectionButtonAdapter puts this holder on items and icons.
                    ButtonViewHolder viewHolder = (ButtonViewHolder) view.getTag();
                    Favorite selectedFavorite = (Favorite)
                            this.listView.getAdapter().getItem(viewHolder.position);
                    this.host.getApp().pushPageOnCurrentStack(
                            new FavoriteEditScreen(this.host, selectedFavorite,
                                    this.host.getApp().peekPage(true)), null,
                            7);
                    consume = true;
                }
            } else if (this.listView.getAdapter().getCount() > 3) {
                // define average velocity of the finger
                double speed = (Math.abs(this.downY - motionEvent.getRawY()) /
                        Math.abs(motionEvent.getDownTime() - motionEvent.getEventTime())) * 1000;
                // snap to correct item
                consume = snapToPosition(motionEvent.getRawY(),
                        speed > ViewConfiguration.get(this.host.getContext()).getScaledMinimumFlingVelocity() &&
                                Math.abs(this.downY - motionEvent.getRawY()) <
                                        ViewConfiguration.get(this.host.getContext()).getScaledTouchSlop());
            } else {
                consume = true;
            }
        } else {
            consume = true;
        }

        return consume;
    }

    /**
     * Scrolls the List so it stays in three columns.
     *
     * @param flinging set to true when there has been a big "fling"
     * @return always true
     */
    private boolean snapToPosition(float position, boolean flinging) {
        // snap to correct item
        int difference = (int) Math.abs(this.downY - position);
        // Snapping needs at least half a row of travel; position below downY means the finger
        // moved up.
        if (difference >= this.minHeight / 2 && position < this.downY) {
            // bottom is where user slides up and more rows appear
            if (flinging) {
                // if we have flung very strongly, scroll to the next row
                this.firstPosition += 3;
            } else {
                // user has to pass at least half of a row before next row shows up
                float rows = (this.downY - position) / this.minHeight;
                // Moves past the rows dragged, e.g. with minHeight 100, a 250 px drag (2.5 rows)
                // adds 3 and a 400 px drag adds 6; the compound assignment truncates to int.
                this.firstPosition += 3 - rows % 3 + rows;
            }

            // check if we will scroll beyond the end
            if (this.firstPosition >= this.listView.getAdapter().getCount() ||
                    this.firstPosition + 3 > this.listView.getAdapter().getCount()) {
                // we are already out of bounds, or the last row is incomplete
                // scroll down to the last row
                this.firstPosition = this.listView.getAdapter().getCount() - 3;
            }
        } else if (difference >= this.minHeight / 2 && position > this.downY) {
            // top is where user slides down again
            if (flinging) {
                // if we have flung very strongly, scroll to the previous row
                this.firstPosition -= 3;
            } else {
                // user has to pass at least half of a row before previous row appears
                float rows = (position - this.downY) / this.minHeight;
                // Same formula as the upward case, subtracted.
                this.firstPosition -= 3 - rows % 3 + rows;
            }

            // check if there is enough room to scroll down
            if (this.firstPosition < 0) {
                // we are already out of bounds, scroll up to the first row
                this.firstPosition = 0;
            }
            // Rounds up to the next multiple of three, e.g. 4 becomes 6.
            if (this.firstPosition % 3 != 0) {
                // we have scrolled upwards and need to be a little lower to align
                // the rows correctly
                this.firstPosition += 3 - this.firstPosition % 3;
            }
        }

        // API 11 and later scroll smoothly; older versions jump straight to the row.
        if (TalnolorUtils.getSdkVersion() >= 11) {
            this.listView.smoothScrollToPositionFromTop(this.firstPosition, 0);
        } else {
            this.listView.setSelectionFromTop(this.firstPosition, 0);
        }

        return true;
    }
}
