/*
 * Adds the booking feedback item to an options menu. When the item is chosen, it logs a
 * feedback_booking event through the tracker and opens a two-tab page: a pre-booking feedback
 * screen and a booking feedback screen for the stored ProviderConfig. populateMenu only inflates
 * the menu, and handleMenuItem does the rest using the screen, tracker and tab choice saved by the
 * constructor.
 */
package de.rendavia.mticket.response;

import android.view.Menu;
import android.view.MenuItem;

import de.talnolor.android.qixxit.R;

import java.util.HashMap;
import java.util.Map;

public class BookingFeedbackMenu {
    private ProviderConfig booking;
    private TalnolorContext screen;
    private boolean selectSecondTab;
    private BaseScreenFragment tracker;

    public BookingFeedbackMenu(TalnolorContext screen, BaseScreenFragment tracker, boolean selectSecondTab, ProviderConfig booking) {
        this.screen = screen;
        this.tracker = tracker;
        this.selectSecondTab = selectSecondTab;
        this.booking = booking;
    }

    public boolean populateMenu(TalnolorContext screen, Menu menu) {
        // Uses the screen passed as the parameter, not the one stored by the constructor.
        screen.getApp().getMenuInflater().inflate(R.menu.haf_menu_book_feedback, menu);
        // Always returns false after inflating.
        return false;
    }

    public boolean handleMenuItem(MenuItem item) {
        // Any other item id falls through to return false and is left unhandled.
        if (item.getItemId() == R.id.menu_book_feedback) {
            HashMap<String, Object> contentValues = new HashMap<>();
            contentValues.put("feedback_booking", "feedback_booking");
            this.tracker.trackEvent("feedback_booking", null, null, contentValues);
            BaseScreenFragment preFeedbackScreen = new PreBookingFeedbackScreen(this.screen, this.tracker);
            BaseScreenFragment feedbackScreen = new BookingFeedbackScreen(this.screen, this.tracker, this.booking);
            TabbedView tabbedView = new TabbedView(this.screen, new BaseScreenFragment[]{preFeedbackScreen, feedbackScreen}, new String[]{this.screen.getContext().getResources().getString(R.string.haf_booking_pre_feedback_tab_title), this.screen.getContext().getResources().getString(R.string.haf_booking_after_feedback_tab_title)});
            // With selectSecondTab false the pre-booking tab at index 0 opens, and with it true
            // the booking tab at index 1; the order matches the fragment and title arrays built
            // above.
            tabbedView.selectTab(!this.selectSecondTab ? 0 : 1);
            tabbedView.setIconResId(R.drawable.haf_action_home_req);
            tabbedView.setTitle(R.string.haf_title_booking_feedback);
            this.screen.getApp().pushPageOnCurrentStack(tabbedView, this.tracker, 7);
            // Reached only after the page has been pushed.
            return true;
        }
        return false;
    }
}
