package de.rendavia.mticket.response;

import android.view.View;

/**
 * Leaves the filter screen without applying the selection
 */
class FilterAbortClickListener implements View.OnClickListener {
    final ProductFilterView owner;

    FilterAbortClickListener(ProductFilterView owner) {
        this.owner = owner;
    }

    /**
     * This bypasses the listener and applySelection, so abort never reports changedResult or
     * unchangedResult.
     */
    @Override
    public void onClick(View v) {
        // Exit screen without changing
        owner.onAction(owner.defaultAction, owner);
    }
}
