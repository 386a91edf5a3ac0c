/*
 * Filters the dropdown's suggestion names for a typed text. Filtering always reads the unfiltered
 * items list of the adapter and publishing replaces the adapter's shown list, so each new text
 * starts again from all names.
 */
package de.rendavia.mticket.response;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

class DropdownFilter extends Filter
{
    final DropdownAdapter adapter;

    @SuppressWarnings("unchecked")
    DropdownFilter(DropdownAdapter adapter)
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
            ArrayList<HashMap<String,String>> items = adapter.items;
            ArrayList<HashMap<String,String>> searches = new ArrayList<HashMap<String,String>>();
            // Matching ignores case: the text and each name are lowercased.
            String key = constraint.toString().toLowerCase();
            String[] words = StringUtils.split(key, " ");
        
            Vector<HashMap<String,String>> addLater = new Vector<HashMap<String,String>>();
            for (int index = 0; index < items.size(); index++)
            {
                String item = items.get(index).get("Name.KEY").toLowerCase();

                // Names that are empty are always kept.
                if (item.length() == 0)
                {
                    searches.add(items.get(index));
                    continue;
                }
                
                // Prefix matches come first in list order; names containing every space-separated
                // word are appended after them, so for "main st", "main street" comes before "old
                // main street".
                if (item.startsWith(key))
                {
                    searches.add(items.get(index));
                    continue;
                }

                boolean ok = true;
                for (int jIndex = 0; jIndex < words.length; jIndex++)
                {
                    if (item.indexOf(words[jIndex]) == -1)
                        ok = false;
                }
                if (ok)
                    addLater.addElement(items.get(index));
            }
            
            for (int index = 0; index < addLater.size(); index++)
                searches.add(addLater.elementAt(index));
    
            // Assign the data to the FilterResults
            result = new FilterResults();
            result.values = searches;
            result.count = searches.size();

        }
        else
        {
            // A null text gives empty results with count 0, so publishing clears the list and
            // invalidates the data set.
            result = new FilterResults();
        }

        return result;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results)
    {
        // The shown list is cleared before the new results are added, so nothing from an earlier
        // filter remains.
        adapter.allItems.clear();
        if ((results != null) && (results.count > 0))
        {
            ArrayList<HashMap<String,String>> list = (ArrayList<HashMap<String,String>>) results.values;
            adapter.allItems.addAll(list);
            adapter.notifyDataSetChanged();
        }
        else
        {
            adapter.notifyDataSetInvalidated();
        }
    }
}
