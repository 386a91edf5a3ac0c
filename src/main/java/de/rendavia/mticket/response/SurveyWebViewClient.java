package de.rendavia.mticket.response;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the survey's pages in the web view; store links open the store app. A failed load hides
 * the progress bar.
 */
class SurveyWebViewClient extends WebViewClient {
    final SurveyWebPage page;

    SurveyWebViewClient(SurveyWebPage page) {
        this.page = page;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("market://")) {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // When resolveActivity returns null, no installed app handles the intent, so the link
            // is dropped instead of being passed to startActivity.
            if (page.talnolorContext.getApp().getPackageManager()
                    .resolveActivity(market, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                page.talnolorContext.getApp().startActivity(market);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        page.progressBar.setVisibility(View.GONE);
    }
}
