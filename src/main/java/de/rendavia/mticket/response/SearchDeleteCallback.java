/*
 * Swipe-dismiss callback for the searches list: removes the search at each dismissed position from
 * the current profile, then refreshes the adapter once.
 */
package de.rendavia.mticket.response;

import android.widget.ListView;

class SearchDeleteCallback implements DismissCallback {
    final MySearchesPage page;

    SearchDeleteCallback(MySearchesPage page) {
        this.page = page;
    }

    @Override
    public void onDismiss(ListView listView, int[] positions) {
        for (int pos : positions) {
            CloudAccount.getCurrentProfile().removeSearch(page.searchAdapter.getItem(pos));
        }
        page.searchAdapter.notifyDataSetChanged();
    }
}
