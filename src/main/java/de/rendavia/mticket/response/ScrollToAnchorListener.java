/*
 * One-shot layout callback used by the store-link panel: after the next layout pass it smoothly
 * scrolls the ScrollView to the target view.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

final class ScrollToAnchorListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final View layoutView;
    final ScrollView scrollView;
    final View targetView;

    ScrollToAnchorListener(final View layoutView, final ScrollView scrollView, final View targetView) {
        this.layoutView = layoutView;
        this.scrollView = scrollView;
        this.targetView = targetView;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the scroll fires only once, not on every later layout.
        layoutView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // Scrolls to the anchor's top offset within the content.
        scrollView.smoothScrollTo(0, targetView.getTop());
    }

}
