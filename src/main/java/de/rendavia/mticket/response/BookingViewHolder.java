/*
 * Holds the child views of one booking row, looked up once when the row is inflated and kept as
 * its tag so recycled rows skip repeated lookups.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.talnolor.framework.QixxitRouteViewExpandableView;

class BookingViewHolder {
    final MyBookingsPage parent;
	View background;
	QixxitRouteViewExpandableView connectionsView;
	TextView validationText;
	Button ticketButton;
	Button routeButton;
	Button deleteButton;
	
	BookingViewHolder(MyBookingsPage parent) {
        this.parent = parent;
	}
}
