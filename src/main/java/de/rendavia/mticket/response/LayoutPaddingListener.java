/*
 * One-shot global layout listener that clears the padding of the given group's parent after
 * layout, then unregisters itself so it does not run on later layouts.
 */
package de.rendavia.mticket.response;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class LayoutPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LocationSearchAdapter adapter;

    final ViewGroup itemGroup;

    LayoutPaddingListener(LocationSearchAdapter a, ViewGroup parent) {
        adapter = a;
        this.itemGroup = parent;
    }

    @Override
    public void onGlobalLayout() {
        if (itemGroup != null) {
            if (itemGroup.getParent() != null) {
                ((ViewGroup) itemGroup.getParent()).setPadding(0, 0, 0, 0);
            }

            itemGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
