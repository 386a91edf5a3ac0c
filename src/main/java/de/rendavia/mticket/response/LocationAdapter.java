/*
 * Lists stations as text rows for a search field. The shared LocationFilter fills items from an
 * offline station search that uses searchMode, and getView draws each item's name.
 */
package de.rendavia.mticket.response;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

import java.util.Vector;

public class LocationAdapter extends BaseAdapter implements Filterable
{
    /**
     * In this code only LocationFilter.publishResults fills this list.
     */
    Vector<LocationItem> items = new Vector<LocationItem>();

    /**
     * One filter instance is created with the adapter and returned on every getFilter call.
     */
    private Filter filter = new LocationFilter(this);

    private Activity activity;
    int searchMode;
    
    public LocationAdapter(Activity activity, int searchMode)
    {
        this.activity = activity;
        this.searchMode = searchMode;
    }
    
    @Override
    public Filter getFilter()
    {
        return filter;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View ret;
        TextView row;
        
        if (convertView != null)
        {
            // A recycled row is cast to TextView, so the item layouts must have a TextView root.
            row = (TextView)convertView;
        }
        else
        {
            LayoutInflater inflate = activity.getLayoutInflater();
            row = (TextView)inflate.inflate(getItemLayout(), null);
        }
        LocationItem item = (LocationItem) getItem(position);
        row.setText(item.getName());

        ret = row;
        return ret;
    }
    
    private static int getItemLayout()
    {
        int layout;
        int size = PageItem.getFontSize();
        // Font size 0 picks the small layout, 2 the large one, any other value the medium one.
        if (size == 0)
            layout = R.layout.haf_hacon_dropdown_item_small;
        else if (size == 2)
            layout = R.layout.haf_hacon_dropdown_item_large;
        else
            layout =  R.layout.haf_hacon_dropdown_item_medium;
        return layout;
    }


    @Override
    public Object getItem(int position)
    {
        // A position past the end yields null instead of an exception.
        if (position < items.size())
            return (Object) items.get(position);
        else
            return null;
    }

}
