/*
 * Pairs a view with a ParcelableStringList built from the given tag, items, level and action id.
 * getItems returns a fresh copy, so callers cannot change the stored list.
 */
package de.rendavia.mticket.response;

import android.view.View;

import java.util.Collection;
import java.util.List;

public final class ListHolder
{
    private final View view;
    
    private final ParcelableStringList data;

    public ListHolder(final String tag, final Collection<String> items, final int level, final View view, final String actionId)
    {
        this.data = new ParcelableStringList(tag, items, level, actionId);
        this.view = view;
    }

    public List<String> getItems()
    {
        return this.data.getItemsCopy();
    }
}
