/*
 * Callback that reports a selected picture as two strings, or a picture error.
 */
package de.rendavia.mticket.response;

public interface FeedbackListener {
	public void onPictureError();

	public void onPictureSelected(String uri, String dataURI);
}
