/*
 * Starts a station search on the owning StationSearchScreen when the attached view is clicked.
 */
package de.rendavia.mticket.response;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

    final StationSearchScreen owner;

    SearchClickListener(StationSearchScreen outer) {
        owner = outer;
    }

    @Override
    public void onClick(View v) {
        owner.submitSearch();
    }

}
