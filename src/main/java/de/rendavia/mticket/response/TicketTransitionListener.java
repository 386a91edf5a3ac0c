/*
 * Listens to the animation that leads a details fragment into mode 4. setBusy(false) is called on
 * start and setBusy(true) on end or cancel. An uncancelled end opens the same connection in a new
 * details fragment in that mode.
 */
package de.rendavia.mticket.response;

import android.animation.Animator;

class TicketTransitionListener implements Animator.AnimatorListener {
	
	final ConnectionDetailsFragment ticket;
	volatile boolean cancelled;
	
	TicketTransitionListener(ConnectionDetailsFragment view) {
		ticket = view;
		cancelled = false;
	}

	public void onAnimationStart(Animator animation) {
		ticket.talnolorContext.getApp().setBusy(false);
	}

	public void onAnimationEnd(Animator animation) {
		ticket.talnolorContext.getApp().setBusy(true);
		// Only an uncancelled end opens a new screen with guidance active. navAnimation is
		// cleared either way.
		if (!cancelled) {
			ConnectionDetailsFragment guidanceDetails = new ConnectionDetailsFragment(ticket.talnolorContext, ticket.connection, ticket.parentScreen, ticket.request, 4);
			guidanceDetails.setSkipTransition(true);
			// The new and the current fragment are both flagged to skip their transition before
			// the push.
			ticket.skipTransition = true;
			ticket.talnolorContext.getApp().pushPageOnCurrentStack(guidanceDetails, null, 9);
		}
		
		ticket.navAnimation = null;
	}

	public void onAnimationCancel(Animator animation) {
		ticket.talnolorContext.getApp().setBusy(true);
		cancelled = true;
	}

	public void onAnimationRepeat(Animator animation) {
		// not in use
	}
}
