/*
 * Holds one row's icon and label views and its shown position.
 */
package de.rendavia.mticket.response;

import android.widget.ImageView;

import de.talnolor.framework.HafTextView;

public class ButtonViewHolder {
    ImageView icon;
    int position = -1;
    HafTextView label;

    ButtonViewHolder() {
    }
}
