package de.rendavia.mticket.response;

import android.view.View;
import android.view.ViewGroup;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

/**
 * The caption above the rows of a connection's column. Only a leg of a round trip has one: it
 * says whether the connection is the outward or the return leg. Otherwise the header is empty.
 */
class ConnectionHeader {
    final ConnectionDetailsFragment owner;
    private final HafTextView caption;

    ConnectionHeader(TalnolorContext context, ConnectionDetailsFragment owner, Trip connection, RouteState state) {
        this.owner = owner;
        if (state != null && state.destinationMode != null) {
            caption = new HafTextView(context.getContext(), null, R.attr.hafTextViewSmallStyle);
            caption.setText(connection != null && connection == state.destination
                    ? R.string.haf_overview_caption_return : R.string.haf_overview_caption_outward);
            caption.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        } else {
            caption = null;
        }
    }

    int getHeight() {
        return caption == null ? 0 : caption.getMeasuredHeight();
    }

    /**
     * The caption sits above all rows, so no row grows by its height.
     */
    int getRowIndex() {
        return -1;
    }

    /**
     * Adds the caption at the top of the column, across its width.
     */
    void layout(ViewGroup column, ConnectionRowViews[] rows, int width) {
        if (caption != null && caption.getParent() == null) {
            column.addView(caption, ConnectionDetailsFragment.layoutParams(width, -2, 0, 0));
        }
    }
}
