package de.talnolor.android;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;

import de.rendavia.mticket.response.AutoCompleteWatcher;

import java.util.Timer;

/**
 * AutoCompleteTextView with a delay before starting the search.
 */
public class DelayedAutoCompleteTextView extends AutoCompleteTextView {

    public long delayMillis = 500;

    private int filterCount;

    private TextWatcher textWatcher;

    private Timer delayTimer;

    private boolean filteringEnabled = true;

    /**
     * Disables the default filtering threshold.
     */
    @Override
    public boolean enoughToFilter() {
        // With false, the base class never starts filtering on its own. Filtering runs only
        // through filterText.
        return false;
    }

    @Override
    public void onFilterComplete(int c) {

        // only continue when the AutoCompleteTextView is still attached to a window
        if (getWindowVisibility() != View.GONE) {

            // When filtering is off or nothing matched, the drop-down is dismissed.
            if (filteringEnabled && c > 0) {

                if (hasFocus() && hasWindowFocus()) {
                    showDropDown();
                }
            } else {
                dismissDropDown();
            }

            // The count is kept so updateFilteringState can redraw the drop-down from the last
            // result.
            this.filterCount = c;
        }
    }

    /**
     * Updates the state of filtering for this text view. Filtering is
     * disabled only when both states are 2.
     *
     * @param oldState the previous state
     * @param newState the new state
     */
    public void updateFilteringState(final int oldState, final int newState) {
        // Only the pair (2, 2) disables filtering. Any other combination enables it.
        filteringEnabled = !(oldState == 2 && newState == 2);

        // Refresh drop down
        onFilterComplete(filterCount);

        // Fetch new set of possible matches
        if (filteringEnabled) {
            // Re-runs the watcher on the current text so the matches are fetched again.
            textWatcher.afterTextChanged(getText());
        }
    }

    public DelayedAutoCompleteTextView(Context context) {
        super(context);
        // Created here so textWatcher is never null when updateFilteringState runs.
        textWatcher = new AutoCompleteWatcher(this);
        addTextChangedListener(textWatcher);
    }

    /**
     * Static accessors let the watcher manage this view's timer.
     */
    public static Timer getDelayTimer(DelayedAutoCompleteTextView owner) {
        return owner.delayTimer;
    }

    public static Timer setDelayTimer(DelayedAutoCompleteTextView owner, Timer newValue) {
        owner.delayTimer = newValue;
        return owner.delayTimer;
    }

    public static void filterText(DelayedAutoCompleteTextView owner, CharSequence s, int i) {
        owner.performFiltering(s, i);
    }

    /**
     * Returns if filtering is enabled for the given view.
     *
     * @return <code>true</code> if the input is filtered, <code>false</code> otherwise.
     */
    public static boolean isFilteringEnabled(DelayedAutoCompleteTextView autoCompleteTextView) {
        return autoCompleteTextView.filteringEnabled;
    }
}
