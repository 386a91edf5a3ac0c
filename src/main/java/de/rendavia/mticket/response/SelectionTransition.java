/*
 * When the selection animation ends, this dismisses the overlay, opens the location search for the
 * tapped view's id, then detaches itself from the animation set.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;
import android.view.View;

class SelectionTransition extends PanelTransition {
	final ConnectionRequestScreen panel;
	final AnimationSet listener;
	final View view;

	SelectionTransition(ConnectionRequestScreen panel, View view, AnimationSet listener) {
		this.panel = panel;
		this.view = view;
		this.listener = listener;
	}

	@Override
	public void onEnd(Animator anim) {
		panel.overlayDialog.dismiss();
		panel.openLocationSearch(view.getId());
		listener.removeListener(this);
	}
}
