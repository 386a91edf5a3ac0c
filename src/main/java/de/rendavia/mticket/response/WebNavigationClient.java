package de.rendavia.mticket.response;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebNavigationClient extends WebViewClient {
	final WebScreen screen;
	/**
	 * May be null, which turns off the return-to-parent check.
	 */
	final String targetUrlPrefix;
    final boolean allowExternal;

    WebNavigationClient(final WebScreen screen, String targetUrlPrefix, boolean allowExternal) {

        this.screen = screen;
		this.targetUrlPrefix = targetUrlPrefix;
        this.allowExternal = allowExternal;
   }

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Stopping and clearing are caught separately, so a failure in either still lets the error
		// page load.
		try {
			view.stopLoading();
		} catch (Exception e) {
		}
        try {
            view.clearView();
        } catch (Exception e) {
        }
		// A failing URL under the prefix also sends the user back to the parent screen; the error
		// page is loaded in both cases.
		if (this.targetUrlPrefix != null && failingUrl != null && failingUrl.startsWith(this.targetUrlPrefix)) {
			this.screen.talnolorContext.getApp().pushPageOnCurrentStack(
					this.screen.parentScreen, this.screen.parentScreen,
					9);
		}

		String content = "<html><head><title>" + TalnolorTexts.getText("CAP_ERROR")
				+ "</title></head><body>" + description + "</body></html>";
		view.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// Returning true keeps the WebView from loading the URL itself; every branch that hands
		// off or leaves keeps it true.
		boolean override = true;

		if (this.targetUrlPrefix != null && url.startsWith(this.targetUrlPrefix)) {
			this.screen.talnolorContext.getApp().pushPageOnCurrentStack(
					this.screen.parentScreen, this.screen.parentScreen,
					9);
		} else if (url.startsWith("market://")) {
			final Intent iMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			iMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The intent starts only if some activity resolves it; otherwise nothing opens and the
			// WebView still skips the URL.
			if (this.screen.talnolorContext.getApp().getPackageManager()
					.resolveActivity(iMarket, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				this.screen.talnolorContext.getApp().startActivity(iMarket);
			}
		} else if (url.startsWith("dbtickets://")) {
			final Intent iTransaction = new Intent(Intent.ACTION_VIEW,
					Uri.parse(url));
			iTransaction.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK);
			iTransaction.addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP);

			if (this.screen.talnolorContext.getApp().getPackageManager()
					.resolveActivity(iTransaction, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				this.screen.talnolorContext.getApp().startActivity(
						iTransaction);
            }
		}

		else if (url.startsWith("http://play.google.com")) {
			this.screen.talnolorContext.getApp().startActivity(
					new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        } else {
            if (this.allowExternal) {
                // Wenn wir im selben Server bleiben, dann lassen wir das in der Webview stecken
                // Domain heraussuchen
                String targetUrl = this.screen.url;
                String srcHost = Uri.parse(targetUrl).getHost();
                String tgtHost = Uri.parse(url).getHost();
                if (srcHost.equalsIgnoreCase(tgtHost)) {
                    override = false;
                } else {
                    // Oder wenn der Pfad der neuen URL vor dem ? dem der alten entspricht
                    int i1 = targetUrl.indexOf('?');
                    int i2 = url.indexOf('?');
                    if (i1 > 0 && i2 > 0 && targetUrl.substring(0, i1).equals(url.substring(0, i2))) {
                        override = false;
                    }
                    // Sonst starten wir einen Browser
                    else {
                        // Any other foreign link opens in an external app while the WebView stays
                        // on the current page.
                        this.screen.talnolorContext.getApp().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                }
            } else {
                // Without allowExternal, every remaining link loads in the WebView.
                override = false;
            }
        }
		return override;
	}
}
