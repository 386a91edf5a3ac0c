/*
 * Delays auto-completion until typing pauses. Each edit cancels the view's pending delay timer
 * and, while filtering is enabled, schedules an AutoCompleteTask after view.delayMillis. That task
 * filters only once the text reaches the view's threshold, so only the last edit within the delay
 * leads to filtering.
 */
package de.rendavia.mticket.response;

import android.text.Editable;
import android.text.TextWatcher;

import de.talnolor.android.DelayedAutoCompleteTextView;

import java.util.Timer;

public class AutoCompleteWatcher implements TextWatcher {
  final DelayedAutoCompleteTextView view;

  public AutoCompleteWatcher(DelayedAutoCompleteTextView view) {
    this.view = view;
  }

  @Override
  public void afterTextChanged(Editable s) {
    // start auto completion 'delay' msecs later
    if (view.isPerformingCompletion()) {
      // Ignore auto completed actions
    } else {
      if (DelayedAutoCompleteTextView.getDelayTimer(view) != null) {
        DelayedAutoCompleteTextView.getDelayTimer(view).cancel();
      }

      if (DelayedAutoCompleteTextView.isFilteringEnabled(view)) {
        // A fresh Timer is needed for each edit because a cancelled java.util.Timer cannot
        // schedule again; the task cancels this same Timer after it runs.
        DelayedAutoCompleteTextView.setDelayTimer(view, new Timer());
        DelayedAutoCompleteTextView.getDelayTimer(view).schedule(new AutoCompleteTask(view), view.delayMillis);
      }
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }
}
