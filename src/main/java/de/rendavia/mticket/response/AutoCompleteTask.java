package de.rendavia.mticket.response;

import de.talnolor.android.DelayedAutoCompleteTextView;

import java.util.Timer;
import java.util.TimerTask;

public class AutoCompleteTask extends TimerTask {
  final DelayedAutoCompleteTextView view;
  final Timer timer;

  AutoCompleteTask(DelayedAutoCompleteTextView view) {
    this.view = view;
    // the timer this task is scheduled on; a later edit installs a new one
    this.timer = DelayedAutoCompleteTextView.getDelayTimer(view);
  }

  /**
   * Runs on the Timer's own thread. It filters only once the text reaches the threshold length,
   * then cancels the timer so its thread ends.
   */
  @Override
  public void run() {
    if (view.getText().length() >= view.getThreshold()) {
      DelayedAutoCompleteTextView.filterText(view, view.getText(), 0);
    }
    timer.cancel();
  }
}
