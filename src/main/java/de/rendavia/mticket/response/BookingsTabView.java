/*
 * Shows the user's bookings as a two-tab host, each tab holding a MyBookingsPage built with true
 * or with false. The pages are kept in bookingPages so refreshAll can reload all of them.
 * showScreen reloads them at once and then starts a thread in which BookingsRefreshRunnable syncs
 * tickets and reloads them again.
 */
package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;

import java.util.LinkedList;
import java.util.List;

public class BookingsTabView extends TabHostFragment {

    /**
     * Filled by createTabs during construction, in tab order; refreshAll walks it.
     */
    private final List<MyBookingsPage> bookingPages = new LinkedList<MyBookingsPage>();

    /**
     * Creates the two booking tabs and adds their pages to the given list.
     */
    private static TabDefinition[] createTabs(TalnolorContext talnolorContext,
                                              List<MyBookingsPage> trackItems) {
        TabDefinition result[] = new TabDefinition[2];
        MyBookingsPage f = new MyBookingsPage(talnolorContext, true);
        if (trackItems != null) {
            trackItems.add(f);
        }
        result[0] = new TabDefinition("BOOKINGS_TAB_0", f.getTitleRes(), f);

        f = new MyBookingsPage(talnolorContext, false);
        if (trackItems != null) {
            trackItems.add(f);
        }
        result[1] = new TabDefinition("BOOKINGS_TAB_1", f.getTitleRes(), f);

        return result;
    }

    public BookingsTabView(TalnolorContext talnolorContext, BaseScreenFragment locator) {
        // SDK versions below 11 get the layout without a pager.
        super(talnolorContext, locator,
                TalnolorUtils.getSdkVersion() < 11 ?
                        R.layout.haf_view_tabhost_no_pager :
                        R.layout.haf_view_tabhost,
                IndicatorStyle.TEXT
        );
        super.setTabDefinitions(createTabs(talnolorContext, bookingPages));

        setTitle(R.string.haf_menuitem_bookings);
    }

    public void refreshAll() {
        for (MyBookingsPage page : bookingPages) {
            page.loadBookings();
        }
    }

    @Override
    public void showScreen() {
        super.showScreen();
        refreshAll();
        // The ticket sync runs off the calling thread, so the pages are loaded now and a second
        // time after the sync returns.
        new Thread(new BookingsRefreshRunnable(this)).start();
    }

}
