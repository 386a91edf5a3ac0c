/*
 * Shows a login item only while the user is not logged in, and starts login from either the menu
 * item or a click on its action view. Both paths call startLogin, which pushes a login/register
 * screen with a LoginRunnable callback; that callback reads the package-visible screen, booking
 * and options fields directly.
 */
package de.rendavia.mticket.response;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

public class BookingLoginMenu {
    BookingData booking;
    private boolean loggedIn;
    ConnectionDetailsFragment options;
    TalnolorContext screen;
    private BaseScreenFragment tracker;

    public BookingLoginMenu(TalnolorContext screen, BaseScreenFragment tracker, boolean loggedIn, BookingData booking, ConnectionDetailsFragment options) {
        this.screen = screen;
        this.tracker = tracker;
        this.loggedIn = loggedIn;
        this.booking = booking;
        this.options = options;
    }

    public boolean populateMenu(TalnolorContext screen, Menu menu) {
        // While logged in, nothing is inflated and the menu gets no login item.
        if (this.loggedIn) {
            return false;
        }
        screen.getApp().getMenuInflater().inflate(R.menu.haf_menu_book_login, menu);
        MenuItem loginItem = menu.findItem(R.id.menu_book_login);
        // Without an item or an action view, no click listener is attached.
        if (loginItem == null || loginItem.getActionView() == null) {
            return false;
        }
        // The cast throws ClassCastException if the inflated action view is not a TextView.
        TextView loginView = (TextView) loginItem.getActionView();
        loginView.setText(loginItem.getTitle());
        // Clicks on a custom action view don't reach the menu item handler, so this listener calls
        // startLogin itself.
        loginView.setOnClickListener(new LoginClickListener(this));
        return false;
    }

    public boolean handleMenuItem(MenuItem item) {
        if (item.getItemId() != R.id.menu_book_login) {
            return false;
        }
        startLogin();
        return true;
    }

    /**
     * Package-private, so LoginClickListener in the same package can call it.
     */
    final void startLogin() {
        LoginRunnable callback = new LoginRunnable(this);
        this.screen.getApp().pushPage(new LoginRegisterScreen(this.screen, this.tracker, null, null, null, callback), null, "register", 12);
    }
}
