/*
 * Click handler for WebScreen's reload button; each click calls the screen's reload.
 */
package de.rendavia.mticket.response;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

	final WebScreen screen;

	RefreshClickListener(WebScreen screen) {
		this.screen = screen;
    }

	@Override
    public void onClick(View v) {
		this.screen.reload();
	}

}
