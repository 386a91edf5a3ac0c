/*
 * Once the merge page has loaded, this runs the page's mergeTwoConnJSONStrings function with the
 * route texts of both trips; if loading fails, the primary trip is reported to the navigator as
 * removed.
 */
package de.rendavia.mticket.response;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Handles communication with JavaScript-logic used to merge connections, using
 * WebView.
 */
final class MergeConnectionsWebViewClient extends WebViewClient {
	final Trip page, fallbackPage;
	final TalnolorContext context;
	final TripActionListener navigator;
	
	MergeConnectionsWebViewClient(final Trip page,
			final TalnolorContext context, final Trip fallbackPage,
			final TripActionListener navigator) {
		this.page = page;
		this.context = context;
		this.fallbackPage = fallbackPage;
		this.navigator = navigator;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		view.clearCache(true);
		// The route texts are pasted unquoted into the call, so each must already be a valid
		// JavaScript expression such as JSON.
		view.loadUrl("javascript:mergeTwoConnJSONStrings("
				+ page.getRouteText(context) + ", "
				+ fallbackPage.getRouteText(context) + ")");
		super.onPageFinished(view, url);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		navigator.onItemRemoved(page);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}
