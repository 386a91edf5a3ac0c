package de.rendavia.mticket.response;

class JsonFetchTask implements Runnable {
	final JsonPipeReader owner;

	JsonFetchTask(JsonPipeReader gui) {
		this.owner = gui;
	}

	public void run() {
		try {
			owner.request.getRequest().fetchStreaming(owner.url, null,
					new JsonCharHandler(owner, owner));
		} catch (RequestException reexc) {
			// Closes the pipe so its reader stops waiting, then reports the error unless the
			// request was cancelled.
			try {
				owner.close();
			} catch (Exception e) {
			}
			if (!owner.request.isCancelled())
				owner.request.onException(reexc);
		}
	}
}
