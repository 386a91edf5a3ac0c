package de.rendavia.mticket.response;

class TransitionEndListener extends PanelTransition {
	
	final ConnectionDetailsFragment ticket;
	volatile boolean cancelled;
	
	TransitionEndListener(ConnectionDetailsFragment view) {
		ticket = view;
		cancelled = false;
	}

	public void onTransitionEnd(Animator animation) {
		if (ticket.animator != null) {
			ticket.animator.stop();
		}

		// The marker is updated only when guidance is shown and the transition was not cancelled.
		// The animator is stopped in both cases.
		if (ticket.guidanceShown && !cancelled) {
			ticket.updateGuidance();
		}

		super.onTransitionEnd(animation);
	}

	public void onTransitionCancel(Animator animation) {
		cancelled = true;
		
		if (ticket.animator != null) {
			ticket.animator.stop();
		}

		super.onTransitionCancel(animation);
	}
}
