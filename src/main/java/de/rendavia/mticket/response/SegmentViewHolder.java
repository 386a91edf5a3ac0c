/*
 * A plain holder for one segment's index, label view and view, tied to its details fragment.
 */
package de.rendavia.mticket.response;

import android.view.View;

class SegmentViewHolder {
    public int index;
    public View labelView;
    public View view;
    final ConnectionDetailsFragment owner;

    SegmentViewHolder(ConnectionDetailsFragment owner) {
        this.owner = owner;
    }
}
