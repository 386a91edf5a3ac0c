/*
 * Abstract base that keeps a journey request in a protected field for subclasses.
 */
package de.rendavia.mticket.response;

public abstract class JourneyRequestHolder {
	protected JourneyRequest request;

	public JourneyRequestHolder(JourneyRequest request) {
		this.request = request;
	}
}
