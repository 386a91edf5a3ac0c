/*
 * Ends a panel transition of the details fragment: end and cancel both stop the fragment's
 * animator before deferring to PanelTransition.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;

class TransitionEndListener extends PanelTransition {
	
	final ConnectionDetailsFragment ticket;
	volatile boolean cancelled;
	
	TransitionEndListener(ConnectionDetailsFragment view) {
		ticket = view;
		cancelled = false;
	}

	public void onAnimationEnd(Animator animation) {
		if (ticket.animator != null) {
			ticket.animator.stop();
		}

		// Guidance is redrawn only while shown and only if no cancel came first.
		if (ticket.guidanceShown && !cancelled) {
			ticket.updateGuidance();
		}

		super.onAnimationEnd(animation);
	}

	public void onAnimationCancel(Animator animation) {
		cancelled = true;
		
		if (ticket.animator != null) {
			ticket.animator.stop();
		}

		super.onAnimationCancel(animation);
	}
}
