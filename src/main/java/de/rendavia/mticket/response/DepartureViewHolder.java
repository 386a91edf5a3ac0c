/*
 * Plain holder of the views that make up one departure row: an icon, a change circle and eight
 * text views, plus the icon and sub indices last stored for that row.
 */
package de.rendavia.mticket.response;

import android.widget.ImageView;

import de.talnolor.framework.HafStboardChangeCircle;
import de.talnolor.framework.HafTextView;

class DepartureViewHolder {
    ImageView icon;
    HafStboardChangeCircle changeCircle;
    HafTextView nameView;
    HafTextView directionView;
    HafTextView platformView;
    HafTextView timeView;
    HafTextView delayView;
    HafTextView infoView;
    HafTextView extraInfoView;
    HafTextView messageView;
    /**
     * Both indices start at -1, before any index has been stored.
     */
    int lastIconIndex = -1;
    int lastSubIndex = -1;
}
