/*
 * Reads the platform's default user agent by creating a temporary WebView, stores it in
 * WebScreen.userAgent, then destroys the view.
 */
package de.rendavia.mticket.response;

import android.webkit.WebView;

final class UserAgentLoader implements Runnable {

	final TalnolorContext context;

	UserAgentLoader(TalnolorContext context) {
		this.context = context;
    }

	@Override
    public void run() {
		WebView webView = new WebView(this.context.getContext());
		WebScreen.userAgent = webView.getSettings().getUserAgentString();
		webView.destroy();
    }

}
