package de.rendavia.mticket.response;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Routes link clicks to registered actions or an external viewer, and hides the loading indicator.
 */
class HtmlDialogWebClient extends WebViewClient {
  final MessageDialog holder;

  HtmlDialogWebClient(MessageDialog holder) {
    super();
    this.holder = holder;
  }

  /**
   * Runs the action registered for the URL, otherwise opens the URL in a viewing activity.
   */
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // see if we have this command
    if (this.holder.actionMap != null && this.holder.actionMap.containsKey(url)) {
      Runnable command =
          this.holder.actionMap.get(url);
      command.run();
      // otherwise start as a new activity
    } else {
      this.holder.talnolorContext.getApp().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // Returning true keeps the web view from loading any clicked URL itself.
    return true;
  }

  /**
   * Remove our progress bar once the web page has loaded.
   */
  public void onPageFinished(WebView webView, String url) {
    if (this.holder.progressBar != null) {
      this.holder.progressBar.setVisibility(View.GONE);
      // Cleared so later page loads skip the bar.
      this.holder.progressBar = null;
    }

    super.onPageFinished(webView, url);
  }
}
