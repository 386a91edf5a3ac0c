/*
 * Wraps a listener so that a batch of trips is first merged into one held trip, then forwarded as
 * that single trip, or reported as an error if merging fails.
 */
package de.rendavia.mticket.response;

class CombineCallback implements ErrorItemsListener {
	final ErrorItemsListener callback;
	final Trip connection;

	CombineCallback(Trip connection, ErrorItemsListener callback) {
		this.connection = connection;
		this.callback = callback;
	}

	@Override
	public void onError(Exception e) {
		callback.onError(e);
	}

	@Override
	public void onItems(Trip[] items) {
		if (connection.mergeTrips(items)) {
			try {
				// A CloudException from storing the batch is swallowed, so the merged trip is
				// still forwarded when the cache write fails.
				CloudAccount.getCache().setRecConnections(items);
			} catch (CloudException e) {
			}
			callback.onItems(new Trip[]{connection});
		} else {
			callback.onError(new RuntimeException("Can't combine connections"));
		}
	}
}
