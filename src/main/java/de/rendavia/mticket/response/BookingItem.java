package de.rendavia.mticket.response;

import android.view.View;

/**
 * One view of a row's booking area: column 0 is the left half, 1 the right half, and a negative
 * column spans the whole area. subView, when set, sits below the view in the left half.
 */
class BookingItem {
    final ConnectionDetailsFragment owner;
    View view;
    View subView;
    int column;

    BookingItem(ConnectionDetailsFragment owner) {
        this.owner = owner;
    }
}
