/*
 * Receives location search callbacks for a StationSearchScreen and turns them into UI updates.
 * onSelectionChanged works out the progress visibility and caption text and hands them to
 * ShowCaptionRunnable on the UI thread. onResultsChanged posts ResultsUpdateRunnable only while
 * the screen's filterPending flag is set, and onItemClicked copies the clicked text into the
 * input.
 */
package de.rendavia.mticket.response;

import android.view.inputmethod.InputMethodManager;

import de.talnolor.android.qixxit.R;

class StationSearchResultsListener implements LocationSearchListener {

    final StationSearchScreen owner;

    /**
     * Read only in onSelectionChanged; exactly one entry equal to 1 switches the captions to the
     * stop wording.
     */
    final int[] resultFlags;

    StationSearchResultsListener(StationSearchScreen outer, int[] flags) {
        owner = outer;
        resultFlags = flags;
    }

    @Override
    public void onSelectionChanged(int selection) {
        // 0 and 8 are View.VISIBLE and View.GONE, so the progress indicator shows only for
        // selection 2.
        int visibility = selection == 2 ? 0 : 8;
        if (selection == 3) {
            owner.resultAdapter.notifyDataSetChanged();
        }
        boolean flagStopSearch = false;
        // only stops are searched
        if (resultFlags != null && resultFlags.length == 1 &&
                resultFlags[0] == 1) {
            flagStopSearch = true;
        }
        String s = "";
        // Selection 1 gets the results caption; every other selection, including 2 and 3, gets the
        // history caption.
        if (selection == 1) {
            if (flagStopSearch) {
                s = owner.talnolorContext.getContext().getResources().getString(R.string.haf_locations_stop);
            } else {
                s = owner.talnolorContext.getContext().getResources().getString(R.string.haf_locations);
            }
        } else // showing history
        {
            if (flagStopSearch) {
                s = owner.talnolorContext.getContext().getResources().getString(R.string.haf_locations_stop_history);
            } else {
                s = owner.talnolorContext.getContext().getResources().getString(R.string.haf_locations_history);
            }
        }

        // For selection 3, a selected value equal to UpdateAskListener.updateAskId opens the
        // update prompt before the caption is posted.
        if ((selection == 3) && UpdateAskListener.updateAskId.equals
                (owner.resultAdapter.getSelectedValue())) {
            UpdateAskListener.showUpdateAsk(owner.talnolorContext, owner, 0);
        }

        owner.talnolorContext.getApp().runOnUiThread(
                new ShowCaptionRunnable(this, visibility, s)
        );
    }

    @Override
    public void onResultsChanged() {
        // Results are acted on only while filterPending is set. StationSearchTextWatcher clears it on
        // every text change.
        if (owner.filterPending) {
            owner.talnolorContext.getApp().runOnUiThread(new ResultsUpdateRunnable(this));
        }
    }

    @Override
    public void onItemClicked(CharSequence charsequence) {
        InputMethodManager inputmethodmanager = (InputMethodManager) owner.talnolorContext.getApp()
                .getSystemService("input_method");

        inputmethodmanager.hideSoftInputFromWindow(owner.inputView.getWindowToken(), 0);
        owner.inputView.setText(charsequence);
    }

}
