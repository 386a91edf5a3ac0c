/*
 * Shows the survey page in a WebView with JavaScript enabled, inside a full-size FrameLayout with
 * a horizontal progress bar along the bottom. The constructor builds all views and registers
 * itself as the menu listener for its back item. The URL is loaded on the first showScreen call
 * only, and SurveyWebChromeClient moves the progress bar while the page loads. The back item does
 * not leave directly: it opens a confirmation dialog whose buttons are handled by
 * TicketConfirmListener and DialogDismissListener.
 */
package de.rendavia.mticket.response;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import de.talnolor.android.qixxit.R;

public class SurveyWebPage extends BaseScreenFragment implements ActionListener {
    /**
     * onAction compares this exact instance by reference, so any other item with the same text is
     * ignored.
     */
    private ActionItem backButton = new ActionItem(TalnolorTexts.getText("CMD_BACK"), ActionItem.ACTION_MOVE, 1);
    /**
     * Set to false on the first showScreen, so showing the screen again does not reload the
     * survey.
     */
    private boolean loadPending = true;
    ProgressBar progressBar;
    BaseScreenFragment parentPage;
    private WebView webView;

    private FrameLayout container;
    private String url;

    // Necessary because js is enabled in the web settings.
    @SuppressLint("SetJavaScriptEnabled")
    public SurveyWebPage(TalnolorContext context, BaseScreenFragment parent, String link, String topic) {
        super(context);
        parentPage = parent;
        url = link;
        addMenuItem(backButton);
        setMenuListener(this);
        container = new FrameLayout(context.getApp());
        container.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        webView = new WebView(context.getApp());
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // true also deletes cached files on disk, so the page is fetched fresh.
        webView.clearCache(true);

        webView.setWebChromeClient(new SurveyWebChromeClient(this));
        webView.setWebViewClient(new SurveyWebViewClient(this));

        container.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        progressBar = ViewFactory.createHorizontalProgressBar(context.getApp());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        // Added after the WebView, so the FrameLayout draws the bar on top of the page.
        container.addView(progressBar, params);
        setTitle(topic);
        setIconResId(R.drawable.haf_action_home_close);
    }

    @Override
    public View getContentView() {
        return container;
    }

    @Override
    public void showScreen() {
        super.showScreen();
        if (loadPending) {
            loadPending = false;
            loadSurvey();
        }
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment caller) {
        if (action == backButton) {
            showSurveyDialog();
        }
    }

    private void showSurveyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(talnolorContext.getContext());
        builder.setTitle(R.string.haf_survey_dlg_title);
        builder.setMessage(R.string.haf_survey_dlg_message);
        builder.setPositiveButton(R.string.haf_survey_dlg_yes, new TicketConfirmListener(this));
        builder.setNegativeButton(R.string.haf_survey_dlg_no, new DialogDismissListener(this));
        AlertDialog dlg = builder.create();
        dlg.setInverseBackgroundForced(true);
        dlg.show();
    }

    private void loadSurvey() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);

        // With a null or empty URL nothing loads, and the bar stays visible at 0.
        if ((url != null) && (url.length() > 0)) {
            webView.loadUrl(url);
        }
    }
}
