/*
 * Runnable that setIconResId posts: it shows iconResId on the element's icon view when nonzero,
 * otherwise hides the view; it does nothing before the view exists.
 */
package de.rendavia.mticket.response;

import android.view.View;

class ValueImageUpdater implements Runnable {
	final DateTimeInputElement element;

	ValueImageUpdater(DateTimeInputElement element) {
		this.element = element;
	}

	@Override
	public void run() {
		if (element.iconView != null) {
			if (element.iconResId != 0) {
				element.iconView.setBackgroundResource(element.iconResId);
				element.iconView.setVisibility(View.VISIBLE);
			} else {
				element.iconView.setVisibility(View.GONE);
			}
		}
	}
}
