/*
 * Gives access to an HTTP client, a message setter and the cancelled state.
 */
package de.rendavia.mticket.response;

public interface RequestHolder {
	public TalnolorHttpClient getRequest();

	public void setMessage(String message);

	boolean isCancelled();
}
