/*
 * Re-evaluates the edit screen's save button after each change to the favorite name field; the
 * other two callbacks do nothing, so the check always sees the finished text.
 */
package de.rendavia.mticket.response;

import android.text.Editable;
import android.text.TextWatcher;

class FavoriteNameWatcher implements TextWatcher {
    final FavoriteEditScreen screen;

    FavoriteNameWatcher(FavoriteEditScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        screen.updateSaveButtonState();
    }
}
