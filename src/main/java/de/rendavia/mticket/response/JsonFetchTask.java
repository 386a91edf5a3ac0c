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
			// Closes the pipe's writing end so its reader reads the end instead of waiting (closing
			// the reading end does not wake it), then reports the error unless the request was
			// cancelled.
			try {
				owner.writer.close();
			} catch (Exception e) {
			}
			if (!owner.request.isCancelled())
				owner.request.onException(reexc);
		}
	}
}
