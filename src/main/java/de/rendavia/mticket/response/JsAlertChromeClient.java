/*
 * Uses a JavaScript alert as a return channel. The alert text is parsed as connection data, and
 * the first connection found goes to the navigator as selected; if none parses, the fallback trip
 * is reported as removed.
 */
package de.rendavia.mticket.response;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Passes the trip sent by a JavaScript alert on to the navigator.
 */
final class JsAlertChromeClient extends WebChromeClient {
	final TalnolorContext context;
	final TripActionListener navigator;
	final Trip fallbackPage;

	JsAlertChromeClient(final TalnolorContext context,
			final TripActionListener navigator, final Trip fallbackPage) {
		this.context = context;
		this.navigator = navigator;
		this.fallbackPage = fallbackPage;
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url,
			String message, JsResult result) {
		Trip bundle = ConnectionParser.parseFirstConnection(message, context, -1, false);
		if (bundle != null) {
			navigator.onItemSelected(bundle);
		} else {
			navigator.onItemRemoved(fallbackPage);
		}
		// Confirming and returning true closes the alert on the page side, and the WebView does
		// not show its own dialog.
		result.confirm();
		
		return true;
	}
}
