/*
 * Holds one list row's child views, the query the row currently shows and its position, which
 * stays -1 until the adapter first binds it.
 */
package de.rendavia.mticket.response;

import android.widget.ImageView;
import android.widget.LinearLayout;

import de.talnolor.framework.HafTextView;

class ViewHolder {
    int position;
    JourneyQuery item;

    LinearLayout layout;

    ImageView departureIcon;
    HafTextView departureAlias;
    HafTextView departureAddress;

    ImageView arrivalIcon;
    HafTextView arrivalAlias;
    HafTextView arrivalAddress;

    TransportFilterView controls;

    ViewHolder() {
        position = -1;
    }
}
