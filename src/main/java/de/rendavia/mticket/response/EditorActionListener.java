/*
 * On the keyboard's Done action, moves focus to the screen's root view and consumes the event; any
 * other action returns false so the default handling runs.
 */
package de.rendavia.mticket.response;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {

    final MyQixxitScreen parent;

    EditorActionListener(MyQixxitScreen parent) {
        this.parent = parent;
    }

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			this.parent.rootView.requestFocus();
			return true;
		}
		return false;
	}
}
