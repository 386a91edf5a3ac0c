/*
 * A screen that shows a legal-notice layout chosen by the caller's resource ids. Nothing is built
 * until prepareContent inflates the layout and fills whichever optional views it contains. Those
 * are a Google Play Services license text, a feedback view that opens the legal tabs, a WebView
 * loading the URL given to setUrl, and two tracking toggles. Because of this, setUrl must be
 * called before prepareContent to have any effect. A close entry in the menu leads back to the
 * parent screen for certain parent types, and to a generic navigation step otherwise.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ToggleButton;

import com.google.android.gms.common.GooglePlayServicesUtil;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

public class LegalNoticeScreen extends BaseScreenFragment implements View.OnClickListener, ActionListener {

    private int layoutResId = 0;
    private int titleResId = 0;
    private int menuResId = 0;
    private View contentView;
    private String url;
    private BaseScreenFragment parentScreen = null;
    /**
     * Compared by identity in onAction, so only this instance, added to the menu in the
     * constructor, closes the screen.
     */
    private ActionItem closeCommand = new ActionItem("", ActionItem.ACTION_MOVE, 0);

    public LegalNoticeScreen(TalnolorContext context,
                             BaseScreenFragment parentScreen, int layoutResId, int titleResId, int menuResId) {
        super(context);
        this.layoutResId = layoutResId;
        this.titleResId = titleResId;
        this.menuResId = menuResId;
        this.parentScreen = parentScreen;
        addMenuItem(closeCommand);
        setMenuListener(this);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * contentView is null until this runs, so getContentView returns null before prepareContent.
     */
    private void inflateContent() {
        LayoutInflater inflater = talnolorContext.getApp().getLayoutInflater();

        contentView = inflater.inflate(layoutResId,
                null);

        setTitle(talnolorContext.getApp().getResources().getString(titleResId));
        setIconResId(menuResId);

        View googleLicenseView = contentView
                .findViewById(R.id.haf_legal_notice_google);
        // Every view lookup is optional; a layout without that view simply skips the step, so one
        // class serves several layouts.
        if (googleLicenseView != null
                && googleLicenseView instanceof HafTextView) {
            ((HafTextView) googleLicenseView)
                    .setText(GooglePlayServicesUtil
                            .getOpenSourceSoftwareLicenseInfo(talnolorContext
                                    .getContext()));
        }

        View feedbackView = contentView.findViewById(R.id.feedback_agb);
        if (feedbackView != null) {
            feedbackView.setOnClickListener(this);
        }

        View webView = contentView.findViewById(R.id.haf_webview_information_screen);
        // The URL loads only when the layout has a WebView and a non-empty URL was set beforehand.
        if (webView != null && webView instanceof WebView && !TextUtils.isEmpty(url)) {
            ((WebView) webView).loadUrl(url);
        }

        setupTrackingToggles();
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void prepareContent() {
        inflateContent();
    }

    @Override
    public void onAction(ActionItem cmd, BaseScreenFragment callingScreen) {
        if (cmd == closeCommand) {
            // Only these parent types are pushed back with this screen as the second argument; any
            // other parent, including null, takes the call with two nulls.
            if (parentScreen instanceof ConnectionOverviewScreen
                    || parentScreen instanceof LoginRegisterScreen
                    || parentScreen instanceof ContactScreen
                    || parentScreen instanceof NewsletterScreen) {
                talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, this, 9);
            } else {
                talnolorContext.getApp().pushPageOnCurrentStack((BaseScreenFragment) null, (BaseScreenFragment) null, 7);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The feedback view is the only view given this listener, yet the id check keeps other
        // clicks inert.
        if (v.getId() == R.id.feedback_agb) {
            // The legal tabs are created with a null second argument, and only their tab host is
            // pushed, under the tag "agb".
            BaseScreenFragment tabHost = new LegalTabs(talnolorContext, null).getTabHost();
            talnolorContext.getApp().pushPage(tabHost, null,
                    "agb",
                    12);
        }
    }

    @Override
    public void showScreen() {
        super.showScreen();
    }

    private void setupTrackingToggles() {
        TrackingListener adobeOptOut = TrackingManager.getTracker(AdobeTracker.class);
        TrackingListener adjustOptOut =  TrackingManager.getTracker(AdjustTracker.class);
        // One listener serves both toggles and tells them apart by view id.
        TrackingToggleListener trackingToggleListener = new TrackingToggleListener(this,
                adobeOptOut,
                adjustOptOut);

        final ToggleButton adobeToggle = (ToggleButton) contentView.findViewById(
                R.id.haf_legal_track_opt_out_adobe_toggle);
        if (adobeToggle != null) {
            // The initial state is set before the listener is attached, so setting it does not
            // call onSessionChanged. A missing tracker shows as checked.
            adobeToggle.setChecked(adobeOptOut != null ? adobeOptOut.isTracking() : true);
            adobeToggle.setOnCheckedChangeListener(trackingToggleListener);
        }

        final ToggleButton adjustToggle = (ToggleButton) contentView.findViewById(
                R.id.haf_legal_track_opt_out_adjust_toggle);
        if(adjustToggle != null){
            // The toggle is checked exactly when the tracker reports isTracking, or when no
            // tracker exists.
            adjustToggle.setChecked(adjustOptOut != null ? adjustOptOut.isTracking() : true);
            adjustToggle.setOnCheckedChangeListener(trackingToggleListener);
        }
    }
}
