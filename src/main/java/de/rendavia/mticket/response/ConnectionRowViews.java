/*
 * Groups the views, positions and measured sizes of one connection row, plus an optional icon
 * bitmap whose size the two getters report. The fields are plain storage with no checks of their
 * own.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public class ConnectionRowViews {
    public View container;
    public TextView[] priceViews;
    /**
     * Like the other reference fields, segments and bookingItems start as null, because no
     * initializer or constructor sets them.
     */
    public Vector<SegmentViewHolder> segments;
    public int rowIndex;
    public LinearLayout detailsLayout;
    public int y;
    public TextView titleView;
    public int padding;
    public TextView dateView;
    public TextView[] segmentViews;
    public int spacing;
    public TextView iconView;
    public TextView timeView;
    public TextView changeView;
    public TextView durationView;
    public TextView priceView;
    public int scrollX;
    public int x;
    /**
     * This field is package-private. While it is null, the icon counts as zero by zero.
     */
    Bitmap bitmap;
    public int innerY;
    public int innerX;
    public TextView platformView;
    /** Top and height of the row in its column. */
    public int top;
    public int height;
    /** Measured sizes of the time, text, booking and price blocks of the row. */
    public int timeWidth;
    public int timeHeight;
    public int textHeight;
    public int bookingWidth;
    public int bookingHeight;
    public int priceHeight;
    public TextView arrivalView;
    public TextView arrivalRtView;
    public TextView departureView;
    public TextView departureRtView;
    public TextView notesView;
    public TextView nameView;
    public TextView stationView;
    public TextView detailsView;
    public View infoView;
    public View ticketView;
    public View labelView;
    public View labelExtra;
    public Vector<BookingItem> bookingItems;
    /** Times and names of the stopovers, set while the row's stopovers are expanded. */
    public TextView[] stopoverTimes;
    public TextView[] stopoverNames;
    final ConnectionDetailsFragment owner;

    public ConnectionRowViews(ConnectionDetailsFragment owner) {
        this.owner = owner;
    }

    /**
     * Returns the bitmap width in pixels, or 0 when no bitmap is set, so a caller can add it to a
     * width without a null check. A 48-pixel icon gives 48.
     */
    public int getIconWidth() {
        if (this.bitmap != null) {
            return this.bitmap.getWidth();
        }
        return 0;
    }

    /**
     * Height follows the same rule and is 0 without a bitmap.
     */
    public int getIconHeight() {
        if (this.bitmap != null) {
            return this.bitmap.getHeight();
        }
        return 0;
    }
}
