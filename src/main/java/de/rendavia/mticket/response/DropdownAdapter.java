/*
 * Fills a search field with suggestions: the adapter shows a list of name maps, and DropdownFilter
 * filters a full copy of them and writes the result into the shown list. The lookup by position
 * then maps the chosen name to a station.
 */
package de.rendavia.mticket.response;

import android.widget.Filter;
import android.widget.SimpleAdapter;

import de.talnolor.android.qixxit.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fuellt ein Suchfeld mit Vorschlägen in abhaengigkeit der gegebenen
 * Buchstaben.
 */
public class DropdownAdapter extends SimpleAdapter
{
    /**
     * The same list object is handed to SimpleAdapter, so writes to it by the filter change the
     * rows shown, while items keeps the unfiltered copy to filter from.
     */
    ArrayList<HashMap<String,String>> allItems;

    // Kopie der ungefilterten Items, damit sie nicht ueberschrieben werden
    ArrayList<HashMap<String,String>> items;

    private TalnolorContext host;

    public DropdownAdapter(TalnolorContext host, ArrayList<HashMap<String,String>> items)
    {
        // Font size 0 picks the small layout, 2 the large one, any other value the medium one.
        super(host.getContext(), items,
                PageItem.getFontSize() == 0 ? R.layout.haf_hacon_dropdown_item_small
                : PageItem.getFontSize() == 2 ? R.layout.haf_hacon_dropdown_item_large : R.layout.haf_hacon_dropdown_item_medium,
                new String[] { "Name.KEY"}, new int[] { R.id.hacon_simple_dropdown_item_1line});
        this.allItems = items;
        this.items = (ArrayList<HashMap<String,String>>) allItems.clone();
        this.host = host;
    }
    
    public static ArrayList<HashMap<String,String>> toItems(String[] list)
    {
        ArrayList<HashMap<String,String>> ret = new ArrayList<HashMap<String,String>>();
        
        // A null array yields an empty list.
        if (list != null)
        {
            for (int index = 0; index < list.length; index++)
            {
                HashMap<String,String> entry = new HashMap<String, String>();
                entry.put("Name.KEY", list[index]);
                ret.add(entry);
            }
        }
        return ret;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the name string rather than the map that SimpleAdapter holds.
        HashMap<String,String> entry = (HashMap<String,String>)super.getItem(position);
        return entry.get("Name.KEY");
    }

    @Override
    public Filter getFilter()
    {
        // A new filter is made on every call; all of them share this adapter's lists.
        return new DropdownFilter(this);
    }
    
    public LocationItem getLocation(int position)
    {
        LocationItem loc = null;
        // The position refers to the current filtered list; past its end null is returned,
        // otherwise the name is looked up through StationRegistry.
        if (position < allItems.size())
        {
            HashMap<String,String> item = allItems.get(position);
            String name = item.get("Name.KEY");
            loc = StationRegistry.getStation(host, name);
        }
        return loc;
    }

}
