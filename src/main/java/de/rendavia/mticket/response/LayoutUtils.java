package de.rendavia.mticket.response;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Layout helpers for the ticket screen.
 */
final class LayoutUtils {
    private LayoutUtils() {
    }

    /**
     * Registers the listener for the next layouts of the root view and, on each layout, gives the
     * edge view the width of the container, so the edge stays aligned with it.
     */
    static void addAlignedLayoutListener(View root, int containerId, int edgeId,
            ViewTreeObserver.OnGlobalLayoutListener listener) {
        final View container = root.findViewById(containerId);
        final View edge = root.findViewById(edgeId);
        if (container != null && edge != null) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams params = edge.getLayoutParams();
                    if (params != null && params.width != container.getWidth()) {
                        params.width = container.getWidth();
                        edge.setLayoutParams(params);
                    }
                }
            });
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }
}
