/*
 * Filter that computes empty results and publishes nothing, leaving the adapter's entries exactly
 * as the background search set them.
 */
package de.rendavia.mticket.response;

import android.widget.Filter;

class NoOpFilter extends Filter {
    final LocationSuggestAdapter adapter;

    NoOpFilter(LocationSuggestAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Nothing to publish
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        return new FilterResults();
    }
}
