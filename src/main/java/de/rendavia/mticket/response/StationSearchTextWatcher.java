package de.rendavia.mticket.response;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Filter;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

class StationSearchTextWatcher implements TextWatcher {

    final StationSearchScreen owner;

    StationSearchTextWatcher(StationSearchScreen outer) {
        owner = outer;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // intentionally left empty
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
        // intentionally left empty
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
        // Every edit resets the screen.
        owner.messageView.setVisibility(View.GONE);
        // set backgroundcolor of edittext to neutral
        owner.inputView.setBackgroundResource(R.drawable.haf_edit_text);
        // show the result caption again
        ((HafTextView) owner.rootView.findViewById(R.id.result_caption))
                .setVisibility(View.VISIBLE);
        // Listening is switched off and filterPending cleared before the new filter runs.
        // StationSearchResultsListener.onResultsChanged then ignores results until the flag is set again.
        owner.resultAdapter.setForceSearch(false);
        owner.filterPending = false;
        Filter f = owner.resultAdapter.getFilter();
        f.filter(cs.toString());
        // True is passed only for an empty input.
        owner.updateButtons(cs == null || cs.length() == 0);
    }
}
