/*
 * Holds an HTTP request failure as an error code, a message and a URL, and builds an error dialog
 * whose text key is "INET_ERR_" followed by the code.
 */
package de.rendavia.mticket.response;

/**
 * Represents a http request exception
 *
 */
public final class RequestException extends Exception {
	private int retryCount = 0;

	private int errorCode;
	private String errorMessage;
	private String errorUrl;

	public RequestException(int errorCode, String errorMessage, String url) {
		super();
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorUrl = url;

		// Drops the query part, so "path?a=1" becomes "path"; a URL that starts with '?' or has
		// none stays unchanged, and a null url throws here.
		int qPos = errorUrl.indexOf('?');
		if (qPos > 0)
			this.errorUrl = errorUrl.substring(0, qPos);
	}

	public RequestException(int errorCode, Exception cause, String url) {
		this(errorCode, cause.toString(), url);
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setErrorMessage(String s) {
		this.errorMessage = s;
	}

	public void setRetryCount(int count) {
		this.retryCount = count;
	}

	public AbstractDialogHolder createErrorDialog(TalnolorContext hc, IntCompleteListener ic, int index) {
		return new MessageDialog(hc, TalnolorTexts.getText("INET_ERR_PRE"),
				TalnolorTexts.getText("INET_ERR_" + this.errorCode), ic, index);
	}
}
