/*
 * Swaps the loading indicator for the page: once progress reaches exactly 100, it stops the
 * spinning loading view, removes it from the layout and shows the WebView that TrafficLayerFlyout
 * hid.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import de.talnolor.android.qixxit.R;

class TrafficLayerChromeClient extends WebChromeClient
{
	final TrafficLayerFlyout flyout;
	final WebView webView;
	
	TrafficLayerChromeClient(TrafficLayerFlyout flyout, WebView webView) {
		this.flyout = flyout;
		this.webView = webView;
	}
	
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			flyout.flyoutView.findViewById(R.id.haf_view_loading).clearAnimation();
			flyout.flyoutView.findViewById(R.id.haf_view_loading).setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}
}
