package de.rendavia.mticket.response;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.talnolor.framework.HafRadialRoute;
import de.talnolor.framework.HafTextView;

/**
 * The list view row view holder for a saved route entry
 * 
 */
class RouteEntryHolder {
    /**
     * Child views are looked up once per inflated row, so rebinding a recycled row needs no
     * findViewById.
     */
    HafRadialRoute radial;
    HafTextView departure;
    HafTextView departureAlias;
    HafTextView departureAddress;
    ImageView departureIcon;

    HafTextView arrivalAlias;
    HafTextView arrivalAddress;
    ImageView arrivalIcon;
    View details;
    View delete;
    View newRequest;

    LinearLayout ticketContainer;

    /** position for which the view is created */
    int position = -1;
}
