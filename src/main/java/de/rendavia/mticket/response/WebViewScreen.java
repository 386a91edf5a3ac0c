package de.rendavia.mticket.response;

public class WebViewScreen extends WebScreen {

    public WebViewScreen(TalnolorContext app, BaseScreenFragment backScreen,
                         String title, String url, boolean addAuthorityInfo) {
        super(app, backScreen, title, url, addAuthorityInfo);
    }

    @Override
    public boolean keepsHistory() {
        return false;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment from) {
        // Back (the MOVE command) first steps through the page history; only when no earlier page
        // remains does the default screen action run. Other commands run at once.
        if(action.getFrom() == ActionItem.ACTION_MOVE && webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onAction(action, from);
        }
    }

}
