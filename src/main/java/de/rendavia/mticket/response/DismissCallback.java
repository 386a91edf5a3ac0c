package de.rendavia.mticket.response;

import android.widget.ListView;

/**
 * The callback interface used by {@link de.rendavia.mticket.response.SwipeTouchListener} to inform
 * its client about a successful dismissal of one or more ListView item positions.
 */
public interface DismissCallback {
    /**
     * Called when an item is dismissed by user gesture.
     *
     * @param listView        The originating {@link ListView}.
     * @param reverseSortedPositions An array of positions to dismiss, sorted in descending
     *                        order for convenience.
     */
    void onDismiss(ListView listView, int[] reverseSortedPositions);
}
