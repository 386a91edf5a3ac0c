/*
 * Runs the offline station search for the typed text and puts the found stations into the adapter.
 */
package de.rendavia.mticket.response;

import android.widget.Filter;

import java.util.Vector;

class LocationFilter extends Filter
{
    final LocationAdapter adapter;

    @SuppressWarnings("unchecked")
    LocationFilter(LocationAdapter adapter)
    {
        super();
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint)
    {
        FilterResults result;
        if (constraint != null)
        {
            // The text is wrapped in a LocationItem and searched with the adapter's searchMode.
            LocationItem loc = new LocationItem(constraint.toString());
            Vector<LocationItem> items = OfflinePlanManager.searchStations(loc, adapter.searchMode, false);

            // Assign the data to the FilterResults
            result = new FilterResults();
            result.values = items;
            result.count = items.size();

        }
        else
        {
            // A null text gives empty results with count 0, which clears the list.
            result = new FilterResults();
        }

        return result;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results)
    {
        // The list is cleared first so no earlier results remain.
        adapter.items.clear();
        if ((results != null) && (results.count > 0))
        {
            Vector<LocationItem> list = (Vector<LocationItem>) results.values;
            adapter.items.addAll(list);
            adapter.notifyDataSetChanged();
        }
        else
        {
            adapter.notifyDataSetInvalidated();
        }
    }
}
