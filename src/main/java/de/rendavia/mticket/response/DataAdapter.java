package de.rendavia.mticket.response;

import android.widget.BaseAdapter;

/**
 * Adapter of a CustomListView that lists stored data, such as saved payment methods.
 */
public abstract class DataAdapter extends BaseAdapter {
    /**
     * Number of stored entries; rows that are no stored entry, such as an empty hint, are not
     * counted by subclasses that add them.
     */
    public int getStoredDataCount() {
        return getCount();
    }
}
