/*
 * Hides the soft keyboard when the watched view loses focus, using the window token of the
 * parent's root view; gaining focus does nothing.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FocusChangeListener implements View.OnFocusChangeListener {

    final MyQixxitScreen parent;

    FocusChangeListener(MyQixxitScreen parent) {
        this.parent = parent;
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			((InputMethodManager) this.parent.talnolorContext.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.parent.rootView.getWindowToken(), 0);
		}
	}
}
