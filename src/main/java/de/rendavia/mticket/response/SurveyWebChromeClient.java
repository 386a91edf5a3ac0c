/*
 * Copies WebView load progress onto the page's progress bar. The bar is hidden once progress
 * reaches 100, and loadSurvey shows it again.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class SurveyWebChromeClient extends WebChromeClient {
    final SurveyWebPage page;

    SurveyWebChromeClient(SurveyWebPage surveyWebPage) {
        this.page = surveyWebPage;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        page.progressBar.setProgress(progress);
        if (progress == 100) {
            page.progressBar.setVisibility(View.GONE);
        }
    }
}
