package de.rendavia.mticket.response;

import android.view.Gravity;
import android.widget.TextView;

/**
 * Text items of a wheel: subclasses give the count and the text of each item.
 */
public abstract class WheelAdapterBase {

    public abstract int getItemsCount();

    public abstract CharSequence getItemText(int index);

    /**
     * Single centred line; subclasses may change the look further.
     */
    protected void configureTextView(TextView view) {
        view.setGravity(Gravity.CENTER);
        view.setLines(1);
    }
}
