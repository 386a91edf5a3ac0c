/*
 * Callbacks the adapter uses for result updates, selection changes and badge clicks.
 */
package de.rendavia.mticket.response;

public interface LocationSearchListener {
    void onResultsChanged();

    void onSelectionChanged(int index);

    void onItemClicked(CharSequence name);
}
