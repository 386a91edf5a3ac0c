/*
 * Answers HTTP authentication requests from hosts whose lower-cased name contains a fixed
 * substring, using fixed credentials; for any other host the default WebViewClient handling
 * applies.
 */
package de.rendavia.mticket.response;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class TrafficLayerWebViewClient extends WebViewClient
{
	final TrafficLayerFlyout flyout;
	
	TrafficLayerWebViewClient(TrafficLayerFlyout flyout) {
		this.flyout = flyout;
	}
	
	@Override
	public void onReceivedHttpAuthRequest(WebView view,
			HttpAuthHandler handler, String host, String realm) {
		if (host != null && host.toLowerCase().indexOf("examplecorp") >= 0) {
			handler.proceed("examplecorp", "<PASSWORD>");
		} else {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}
}
