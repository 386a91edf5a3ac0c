package de.rendavia.mticket.response;

import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.util.AbstractQueue;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A pipe reader that collects the JSON objects of an array arriving from a server.
 */
public class JsonPipeReader extends PipedReader implements JsonStreamListener {
	/**
	 * This queue is concurrent because the fetch thread adds objects while another thread polls
	 * them.
	 */
	AbstractQueue<String> pendingJson = new ConcurrentLinkedQueue<>();

	StringBuilder jsonBuffer = new StringBuilder(1000);

	// State variables for JSON parser
	boolean arrayStarted = false;
	/**
	 * Nesting depth of the object being collected; 0 means between top-level objects.
	 */
	int braceDepth = 0;

	PipedWriter writer;
	ChannelResponseListener request;
	String url;

	public JsonPipeReader(String url, ChannelResponseListener rl)
			throws IOException {
		this.request = rl;
		this.url = url;
		// The writer must be connected before the fetch thread starts, because every received
		// character is written to it.
		writer = new PipedWriter(this);
		// The fetch starts as soon as the reader is built.
		new Thread(new JsonFetchTask(this)).start();
	}

	/**
	 * Gets the next JSON object from the queue
	 * @return the next JSON object, or null if none is queued
	 */
	public String pollJson() {
		return pendingJson.poll();
	}

	public void onOpen() {
	}

	public boolean onJson(String value, Hashtable headers,
			boolean isDepature, String departureTime) {
		return false;
	}

	public void onClose() {
	}
}
