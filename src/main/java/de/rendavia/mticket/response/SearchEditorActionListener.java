/*
 * Handles the keyboard action of the search field. It starts a journey search for the chosen
 * suggestion, or for the first suggestion if none was chosen; with no usable suggestion it instead
 * schedules a suggestion search for the non-blank typed text.
 */
package de.rendavia.mticket.response;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final SearchFragment search;
    final LocationSuggestAdapter adapter;

    SearchEditorActionListener(SearchFragment srch,LocationSuggestAdapter adttr) {
        this.search  = srch;
        this.adapter = adttr;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // search first position, if nothing is selected
        if (adapter.getResults().size() > Math.max(search.selectedSuggestion, 0)) {
            InputScreen destination;
            // A selection of -1 maps to index 0. The guard above makes sure the index exists; for
            // example, selection 2 needs at least 3 results.
            JourneyRequest jrq = adapter.getResults().get(search.selectedSuggestion == -1 ? 0 : search.selectedSuggestion);
            // Request type 0 opens a connection form filled from the request. Any other type opens
            // a departure/arrival form.
            if (jrq.getRequestType() == 0)
            {
                destination = new ConnectionRequestForm(search.talnolorContext);
                ((ConnectionRequestForm)destination).applyRequest(jrq);
                search.talnolorContext.getApp().pushPage(destination, null,"connection", 12);
            }
            else
            {
                destination = new DepartureArrivalForm(search.talnolorContext, null);
                ((DepartureArrivalForm) destination).loadFromRequest(jrq);
                ((DepartureArrivalForm) destination).setDateTime(jrq.getRequestTime());
                search.talnolorContext.getApp().pushPage(destination, null, "departure", 12);
                // In this branch the search uses the request rebuilt from the form, not the
                // suggestion itself.
                jrq = ((DepartureArrivalForm) destination).buildRequest();
            }
            ConnectionSearchTask.searchJourney(search.talnolorContext,jrq,destination);
        }
        else if (search.searchField.getText().toString().trim().length() > 0) {
            adapter.scheduleSearch(search.searchField.getText().toString());
        }
        // Always returns true, so the editor action counts as consumed in every branch.
        return true;
    }
}
