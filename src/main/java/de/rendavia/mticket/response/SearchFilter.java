/*
 * Android Filter that builds the adapter's rows for each constraint. performFiltering runs off the
 * UI thread. For text of four or more trimmed characters, or with forceSearch, it matches words
 * against the stop and contact indexes and offline stations and keeps the best four. It then
 * appends online results when they belong to the same text, and may schedule an online search.
 * Shorter text shows the base items. publishResults copies the result into displayedItems and
 * notifies the adapter or the listener.
 */
package de.rendavia.mticket.response;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

class SearchFilter extends Filter {
    final LocationSearchAdapter adapter;

    /**
     * One-shot flag that forces filterByText even for unchanged text; it is cleared at the end of
     * every performFiltering.
     */
    private boolean forceRequery;

    SearchFilter(LocationSearchAdapter a) {
        adapter = a;
    }

    public void setForceRequery(boolean r) {
        forceRequery = r;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        adapter.refreshIfOnlineChanged();
        ItemList newItems;
        // The shown rows are reused when the text is unchanged, ignoring case, and the merged
        // online results match the latest query, or none have arrived yet. publishResults then
        // sees the same object and only informs the listener.
        if (adapter.fixedPrefix == null && constraint != null
                && (constraint.toString().trim().length() >= 4 || adapter.forceSearch)) {
            String ctext = constraint.toString().trim();
            if (!forceRequery && ctext.equalsIgnoreCase(adapter.searchText)
                    && ((adapter.currentQuery != null && adapter.currentQuery.equals(adapter.resultsQuery))
                    || adapter.currentQuery == null)) {
                newItems = adapter.displayedItems;
            } else {
                newItems = filterByText(constraint);
            }
        } else if (adapter.fixedPrefix != null) {
            newItems = filterByText("");
        } else {
            newItems = getAllItems();
            adapter.searchText = "";
        }
        final FilterResults results = new FilterResults();
        // An empty result gets one placeholder row. When the result is allItems itself, a new list
        // is made first so that allItems stays unchanged.
        if (newItems.isEmpty()) {
            if (newItems == adapter.allItems) {
                newItems = new ItemList(adapter);
            }
            newItems.addItem(new ListItem(adapter, new LocationItem(""), 0));
        }
        results.values = newItems;
        results.count = newItems.size();
        setForceRequery(false);
        return results;
    }

    /**
     * A filtered copy is built only in offline mode or when types are restricted; otherwise
     * allItems itself is returned and shared with displayedItems' source.
     */
    private ItemList getAllItems() {
        ItemList newItems;
        if (SettingsScreen.isOfflineModeOn(adapter.context) || adapter.allowedTypes != null) {
            newItems = new ItemList(adapter);
            int numItems = adapter.allItems.size();
            for (int i = 0; i < numItems; i++) {
                ListItem item = adapter.allItems.get(i);
                if (adapter.matchesFilter(item.request)) {
                    newItems.addItem(item);
                }
            }
        } else {
            newItems = adapter.allItems;
        }
        return newItems;
    }

    /**
     * Indexed rows are reset before matching because addIndexMatches and intersectResults
     * overwrite progress on these same shared objects. With fixedPrefix the constraint is "", so a
     * search is scheduled only when forceSearch is on.
     */
    private ItemList filterByText(CharSequence constraint) {
        final ItemList newItems = new ItemList(adapter);
        resetMatches(adapter.stopIndex);
        resetMatches(adapter.contactIndex);
        adapter.searchText = constraint.toString().trim();
        String q = adapter.searchText.toLowerCase();
        if (adapter.isSearchEnabled() && (constraint.length() >= 4 || adapter.forceSearch)) {
            adapter.scheduleSearch();
        }
        if (adapter.fixedPrefix == null) {
            addIndexMatches(adapter.stopIndex, newItems, q);
            // Contacts are matched only when type 2 is allowed.
            if (adapter.isTypeAllowed(2)) {
                addIndexMatches(adapter.contactIndex, newItems, q);
            }
            addLocationMatches(adapter.searchText, newItems);
        }
        Collections.sort(newItems, adapter.resultComparator);

        // Only the four best local rows survive the sort. Online results are appended after the
        // cut, unsorted, so they keep their own order below.
        newItems.truncate(4);
        // Online results are merged with fixedPrefix, or when online and they were produced for
        // exactly this trimmed text, case-sensitive. resultsQuery records the merged query so that
        // performFiltering can tell when newer results arrive.
        if (adapter.fixedPrefix != null
                || ((!SettingsScreen.isOfflineModeOn(adapter.context)) && adapter.searchText
                .equals(adapter.currentQuery))) {
            synchronized (adapter.contactResults) {
                newItems.addAll(adapter.contactResults);
                adapter.resultsQuery = adapter.currentQuery;
            }
        }
        return newItems;
    }

    private void resetMatches(PrefixIndex index) {
        if (index != null) {
            int numEntries = index.size();
            for (int i = 0; i < numEntries; i++) {
                IndexEntry entry = index.get(i);
                int numItems = entry.items.size();
                for (int j = 0; j < numItems; j++) {
                    ListItem item = entry.items.get(j);
                    item.reset();
                }
            }
        }
    }

    /**
     * Used only when offline data exists. Hits that pass matchesFilter become high-priority rows
     * with progress equal to their rank, and a single hit is also marked loading.
     */
    private void addLocationMatches(String text, ItemList newItems) {
        if (adapter.context.getConfig().hasOfflineData()) {
            LocationItem item = new LocationItem(text.toString());
            Vector<LocationItem> matches = OfflinePlanManager
                    .searchStationsLimited(item, 0, true, 2);
            int numItems = matches.size();
            for (int i = 0; i < numItems; i++) {
                LocationItem lastItem = matches.get(i);
                if (adapter.matchesFilter(lastItem)) {
                    ListItem lastEntry = new ListItem(adapter,
                            lastItem, 2);
                    if (numItems == 1) {
                        lastEntry.loading = true;
                    }
                    lastEntry.priorityHigh = true;
                    lastEntry.progress = i;
                    newItems.addItem(lastEntry);
                }
            }
        }
    }

    /**
     * Searches the index once per query word and scores each hit by where that word first appears
     * in its title plus subtitle, or 100 if absent; for "ma" in "Berlin Main" the score is 7. Then
     * it intersects the lists for all the words.
     */
    private void addIndexMatches(PrefixIndex index, ItemList newItems, String q) {
        if (index != null) {
            String[] parts = q.split("\\W");
            int numParts = parts.length;
            ArrayList<ItemList> results = new ArrayList<ItemList>();
            for (int i = 0; i < numParts; i++) {
                String s = parts[i].trim().toLowerCase();
                ItemList items = index.search(s);
                for (int k = 0; k < items.size(); k++) {
                    ListItem litem = items.get(k);
                    String sstr = litem.title
                            + (litem.subtitle != null ? litem.subtitle : "");
                    int p = sstr.toLowerCase().indexOf(s);
                    if (p == -1) {
                        p = 100;
                    }
                    litem.progress = p;
                    // For an index with containsMatch set, hits whose title is a registered
                    // station are dropped. k is decremented so that the row shifted into this slot
                    // is not skipped.
                    if (index.containsMatch && StationRegistry.hasStation(adapter.context,
                            litem.title)) {
                        items.remove(litem);
                        k--;
                        continue;
                    }
                }
                results.add(items);
            }
            ItemList merged = adapter.intersectResults(results,
                    q);
            newItems.addAll(merged);
        }
    }

    /**
     * Runs on the UI thread. A new list replaces the contents of displayedItems. Without
     * forceSearch the adapter is notified. With forceSearch, the listener and the adapter are
     * notified only when the selected index is 1. A null or empty result invalidates the adapter,
     * and a reused list only triggers the listener.
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        if (results == null || results.values != adapter.displayedItems) {
            adapter.displayedItems.clear();
            if (results != null && results.count > 0) {
                ItemList newItems = (ItemList) results.values;
                adapter.displayedItems.appendAll(newItems);
                if (!adapter.forceSearch) {
                    adapter.notifyDataSetChanged();
                } else {
                    if (adapter.forceSearch && adapter.getSelectedIndex() == 1) {
                        if (adapter.listener != null) {
                            adapter.listener.onResultsChanged();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                adapter.notifyDataSetInvalidated();
            }
        } else {
            if (adapter.listener != null) {
                adapter.listener.onResultsChanged();
            }
        }
    }

}
