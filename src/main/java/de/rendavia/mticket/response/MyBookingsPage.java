/*
 * A fragment that lists either current or old tickets. The constructor creates an empty adapter
 * and loads tickets from BookingUtils, and BookingListUpdater fills the adapter on the main
 * thread. onCreateView binds that adapter to the list. showScreen shows an empty-state message
 * only when the user is logged out and has no tickets, and onRemoved reloads the list.
 */
package de.rendavia.mticket.response;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.talnolor.android.qixxit.R;
import de.talnolor.pojos.CloudTicketData;

import java.util.LinkedList;
import java.util.List;

/**
 * Screen to display past & present tickets.
 */
public class MyBookingsPage extends BaseScreenFragment implements RemoveCallback {
    /**
     * true selects current tickets and their title; false selects old ones.
     */
    boolean current = false;
    BookingAdapter adapter;
    private View rootView;
    private ListView bookingList;
    private View emptyMessageView;

    public MyBookingsPage(TalnolorContext context, boolean current) {
        super(context);
        this.current = current;
        adapter = new BookingAdapter(this, context, new LinkedList<>());
        loadBookings();
    }

    public void loadBookings() {
        // Tickets are read on the calling thread; only the adapter update is posted.
        List<CloudTicketData> tickets = BookingUtils.getTickets(current);
        // Force the result to be displayed in the ui thread
        new Handler(Looper.getMainLooper()).post(
                new BookingListUpdater(this, tickets)
        );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.haf_screen_my_bookings, container, false);
        this.emptyMessageView = rootView.findViewById(R.id.haf_msg_view);
        this.bookingList = rootView.findViewById(R.id.bookingList);
        this.bookingList.setAdapter(adapter);
        return this.rootView;
    }

    @Override
    public View getContentView() {
        return this.rootView;
    }

    @Override
    public void showScreen() {
        super.showScreen();

        // emptyMessageView is set only in onCreateView, so the view must be created before this
        // runs.
        if (!CloudAccount.isLoggedIn() && BookingUtils.getTickets(current).size() == 0) {
            emptyMessageView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.GONE);
        }
    }

    public int getTitleRes() {
        if (current) {
            return R.string.haf_my_bookings_current;
        } else {
            return R.string.haf_my_bookings_old;
        }
    }

    @Override
    public void onRemoved() {
        this.loadBookings();
    }
}
