/*
 * Copies each streamed character into the owner's pipe writer and, once a '[' has been seen,
 * splits the rest into top-level {...} objects, queuing each complete one for pollJson.
 */
package de.rendavia.mticket.response;

import java.io.IOException;

class JsonCharHandler extends XmlStreamParser {
	final JsonPipeReader owner;

	public JsonCharHandler(JsonPipeReader pipeReader,
			JsonStreamListener serverThreadCallback) {
		super(serverThreadCallback);
		this.owner = pipeReader;
	}

	public void feed(char c) {
		try {
			owner.writer.write(c);
		} catch (IOException e) {
		}
		if (!owner.arrayStarted) {
			if (c == '[') {
				owner.arrayStarted = true;
			}
		} else {
			if (c == '{') {
				owner.jsonBuffer.append(c);
				owner.braceDepth++;
			} else if (c == '}') {
				owner.jsonBuffer.append(c);
				owner.braceDepth--;
				// Depth returns to zero only at a top-level closing brace, so {"a":{"b":1}} is
				// queued once, after its second '}'.
				if (owner.braceDepth == 0) {
					owner.pendingJson.add(owner.jsonBuffer.toString());
					owner.jsonBuffer.delete(0, owner.jsonBuffer.length());
				}
			} else if (owner.braceDepth > 0) {
				owner.jsonBuffer.append(c);
			}
		}
		Thread.yield();
	}
}
