/*
 * Completion listener that ignores the value it receives and pushes the given train search form
 * back onto the current page stack.
 */
package de.rendavia.mticket.response;

class IncompleteSearchCallback implements IntCompleteListener {
	final TrainSearchForm outer;

	IncompleteSearchCallback(TrainSearchForm trainSearchForm) {
		outer = trainSearchForm;
	}

	@Override
	public void onComplete(int val) {
		outer.talnolorContext.getApp().pushPageOnCurrentStack(outer, outer, 9);
	}
}
