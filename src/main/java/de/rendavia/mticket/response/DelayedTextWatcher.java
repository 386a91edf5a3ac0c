/*
 * Debounces text edits in the travellers view: each change cancels the pending update and posts it
 * again, so it runs once, 1000 ms after the last change. Typing five characters 200 ms apart gives
 * a single run about a second after the fifth.
 */
package de.rendavia.mticket.response;

import android.text.Editable;
import android.text.TextWatcher;

import de.talnolor.framework.QixxitBookingTravellersView;

public class DelayedTextWatcher implements TextWatcher {
  final QixxitBookingTravellersView view;

  public DelayedTextWatcher(QixxitBookingTravellersView view) {
    this.view = view;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    view.mainHandler.removeCallbacks(view.pendingUpdate);
    view.mainHandler.postDelayed(view.pendingUpdate, 1000);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void afterTextChanged(Editable s) {

  }
}
