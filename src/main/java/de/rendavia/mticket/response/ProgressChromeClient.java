/*
 * Copies WebView load progress into the owning WebScreen's progress bar and hides the bar at 100
 * percent; WebScreen.reload shows it again.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {

	final WebScreen screen;

	ProgressChromeClient(final WebScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		this.screen.progressBar.setProgress(newProgress);
		if (newProgress == 100) {
			this.screen.progressBar.setVisibility(View.GONE);
       }
	}
}
