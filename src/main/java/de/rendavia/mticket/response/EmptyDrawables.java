package de.rendavia.mticket.response;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * The shared drawable that draws nothing, used in place of a missing drawable.
 */
final class EmptyDrawables {
    static final Drawable EMPTY = new ColorDrawable(Color.TRANSPARENT);

    private EmptyDrawables() {
    }
}
