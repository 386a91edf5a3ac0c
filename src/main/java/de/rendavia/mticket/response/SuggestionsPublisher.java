/*
 * Runs on the UI thread: replaces the adapter's entries with the given items, each cast to String,
 * then tells the adapter's own observers through notifyChanged.
 */
package de.rendavia.mticket.response;

import java.util.List;

class SuggestionsPublisher implements Runnable {
    final LocationSuggestAdapter adapter;
    final List items;

    SuggestionsPublisher(LocationSuggestAdapter adapter, List items) {
        this.adapter = adapter;
        this.items = items;
    }

    @Override
    public void run() {
        adapter.clear();
        
        for (Object item : items) {
            adapter.add((String) item);
        }

        adapter.notifyChanged();
    }
}
