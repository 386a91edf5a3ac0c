/*
 * Completion listener that ignores its value and pushes the given train search results page back
 * onto the current stack.
 */
package de.rendavia.mticket.response;

class ResultsCallback implements IntCompleteListener {
	final TrainSearchResults outer;

	ResultsCallback(TrainSearchResults results) {
		outer = results;
	}

	@Override
	public void onComplete(int val) {
		outer.talnolorContext.getApp().pushPageOnCurrentStack(outer, outer, 9);
	}
}
