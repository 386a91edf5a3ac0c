/*
 * Caches a row's child views. Fields that a layout lacks stay null.
 */
package de.rendavia.mticket.response;

import android.widget.ImageView;

import de.talnolor.framework.HafTextView;

class PriceDetailViewHolder {

    ImageView icon;
    HafTextView titleView;
    HafTextView valueView;
    HafTextView additionalView;

}
