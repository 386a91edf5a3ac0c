package de.rendavia.mticket.response;

/**
 * Base for types that keep the journey request they were built for.
 */
public abstract class RequestHolder2 {
	protected JourneyRequest request;

	public RequestHolder2(JourneyRequest request) {
		this.request = request;
	}
}
