/*
 * Runnable that repeats a journey search: it sets the request's optional flag, then passes the
 * request, the screen's context and its parent to ConnectionSearchTask.searchJourney.
 */
package de.rendavia.mticket.response;

class RefreshTask implements Runnable {
	final ConnectionListScreen handler;
	final JourneyRequest request;
	
	RefreshTask(ConnectionListScreen handler, JourneyRequest request) {
		this.handler = handler;
		this.request = request;
	}
	
	@Override
	public void run() {
		request.setOptionalFlag(true);
		ConnectionSearchTask.searchJourney(handler.talnolorContext, request,
				handler.parent);
	}
}
