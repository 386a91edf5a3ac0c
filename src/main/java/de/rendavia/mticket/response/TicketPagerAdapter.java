/*
 * Shows a ticket template's HTML pages in a ViewPager, one WebView per page. Placeholders are
 * filled with generated CSS, an aztec barcode and a security code taken from the beacon. The CSS
 * is cached and depends on the ticket's validity state and the current beacon's major. When the
 * beacon changes, notifyDataSetChanged drops the cached CSS and reloads every live WebView, which
 * the adapter tracks by position. Touches on the pages go through PageTouchListener, which reads
 * touchSlop and clickListener from here.
 */
package de.rendavia.mticket.response;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import de.rendavia.mticket.model.ticket.TicketMeta;
import de.rendavia.mticket.model.ticket.TicketTemplate;

public class TicketPagerAdapter extends PagerAdapter implements ScanListener {
    private static final String TAG = TicketPagerAdapter.class.getSimpleName();
    /**
     * Holds only the pages the pager currently has; entries are added in instantiateItem and
     * removed in destroyItem.
     */
    private final SparseArray<WebView> webViews = new SparseArray<>(3);
    int touchSlop;
    View.OnClickListener clickListener;
    Beacon beacon = null;
    private Activity activity;
    private TicketMeta meta;
    private TicketTemplate template = null;
    private String cachedCss = null;

    public TicketPagerAdapter(Activity activity, TicketMeta meta,
                              TicketTemplate template) {
        this.activity = activity;
        this.meta = meta;
        this.template = template;
        // Ten density-independent pixels converted to pixels; for example, density 1.5 gives 15.
        this.touchSlop = (int) (10 * activity.getResources().getDisplayMetrics().density);
    }

    @SuppressLint("NewApi")
    private WebView createWebView(final int position) {
        WebView webView = new WebView(this.activity.getApplicationContext());
        if (Build.VERSION.SDK_INT >= 11) {
            webView.setAlpha(1f);
            // A software layer makes the WebView draw without hardware acceleration; this needs
            // API 11, hence the version guard.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // JavaScript is enabled only for templates of type ipsi.
        if ("ipsi".equals(this.template.getContent().getType())) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
        }
        // Loaded as an HTML string rather than a URL; the base URL gives relative references
        // something to resolve against.
        webView.loadDataWithBaseURL("http://ignore", this.buildPageHtml(position), "text/html", "utf-8", null);
        // Color 0 is fully transparent, so whatever is behind the page shows through.
        webView.setBackgroundColor(0);
        webView.setOnTouchListener(new PageTouchListener(this, webView));
        return webView;
    }

    private void refreshPage(final WebView webView, int position) {
        if (webView != null) {
            webView.loadDataWithBaseURL("http://ignore", buildPageHtml(position), "text/html", "utf-8", null);
            webView.setBackgroundColor(0);
        }
    }

    private String buildPageHtml(int position) {
        // position must be a valid index into the template's page list, or get throws.
        String retval = this.template.getContent().getPages().get(position);
        // String.replace swaps every occurrence, so a page may use each placeholder more than
        // once.
        retval = retval.replace("{css}", buildCss(activity, this.meta, this.template));
        if (this.template.getContent().getBarcodes().containsKey("aztec_barcode")) {
            retval = retval.replace("{aztec_barcode}", this.template.getContent().getBarcodes().get("aztec_barcode"));
        }
        if (this.beacon != null) {
            // The minor is written as a signed decimal, so bytes 0xFF 0xFF appear as -1; without a
            // beacon the placeholder is blanked.
            retval = retval.replace("{SECURITY_CODE}", String.valueOf(this.beacon.getMinor()));
        } else {
            retval = retval.replace("{SECURITY_CODE}", "");
        }

        return retval;
    }

    private String buildCss(Context activity, TicketMeta meta,
                            TicketTemplate template) {
        // Built once and reused for every page until notifyDataSetChanged clears it, so a validity
        // or beacon change shows only after a refresh.
        if (this.cachedCss == null) {
            StringBuilder css = new StringBuilder();

            if ("ipsi".equals(this.template.getContent().getType())) {
                // The three %f markers are replaced as plain text with the animation width, not
                // used as format specifiers; a width of 120 gives width: 120px and
                // margin-left:-120px.
                css.append(("img.ipsi_animation { " +
                        "width: %fpx; " +
                        "position: relative; " +
                        "-webkit-animation-name: animation; " +
                        "animation-name: animation; " +
                        "-webkit-animation-iteration-count: infinite; " +
                        "animation-iteration-count: infinite; " +
                        "-webkit-animation-duration: 4s; " +
                        "animation-duration: 4s; " +
                        "} " +
                        "@-webkit-keyframes animation { 0% {left: 0px; top: 0px;} " +
                        "50% {left: 100%; top: 0px; margin-left:-%fpx;} " +
                        "100% {left: 0px; top: 0px;} } " +
                        "@keyframes animation { 0% {left: 0px; top: 0px;} " +
                        "50% {left: 100%; top: 0px; margin-left:-%fpx;} " +
                        "100% {left: 0px; top: 0px;} }").replace("%f", this.template.getContent().getAnimationWidth()));
            }

            // The global style always comes first; each state style below is added when its check
            // holds, separated by blank lines.
            css.append(template.getContent().getStyle("global"));

            if (meta.isNotYetValid(activity)) {
                css.append("\n\n");
                css.append(template.getContent().getStyle("future"));
            }

            if (meta.isValidNow(activity)) {
                css.append("\n\n");
                css.append(template.getContent().getStyle("valid"));
            }

            if (meta.isExpired(activity)) {
                css.append("\n\n");
                css.append(template.getContent().getStyle("invalid"));
            }

            if (this.beacon != null) {
                // Majors without a palette entry give null and add no beacon rules.
                String color = BeaconColorPalette.getColor(this.beacon.getMajor());
                if (color != null) {
                    css.append("\n\n");
                    css.append(".beacon { background-color: ");
                    css.append(color);
                    css.append("; }");

                    css.append("\n\n");
                    css.append(".beacon_text { color: ");
                    css.append(color);
                    css.append("; }");
                }
            }

            this.cachedCss = css.toString();
        }
        return this.cachedCss;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WebView wv = null;
        // A position greater than the page count is logged and returns null without adding a view.
        if (position > this.template.getContent().getPages().size()) {
            AppLogger.error(TAG, "instantiateItem postion " + position + "does not exists.");
            return wv;
        }
        wv = this.createWebView(position);
        container.addView(wv);
        // Recorded so notifyDataSetChanged can reload this page later.
        webViews.put(position, wv);
        return wv;
    }

    @Override
    public int getCount() {
        return this.template.getContent().getPages().size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the WebView itself, so comparing identity is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Taken out of the container and the position map before destroy, so notifyDataSetChanged
        // never reloads a destroyed view.
        container.removeView((WebView) object);
        webViews.remove(position);
        ((WebView) object).destroy();
    }

    @Override
    public void notifyDataSetChanged() {
        // invalidate cache on notify
        this.cachedCss = null;
        // Reloads each live page with fresh HTML; the cleared CSS is rebuilt during the first
        // page's reload and reused for the rest.
        for (int i = 0; i < this.webViews.size(); i++) {
            refreshPage(webViews.valueAt(i), webViews.keyAt(i));
        }

        super.notifyDataSetChanged();
    }

    // ScanListener

    @Override
    public void onClosestBeaconChanged(Beacon beacon) {
        // Refreshes on the caller's own thread, whereas onBeaconListEmpty posts its reset to the
        // UI thread.
        this.beacon = beacon;
        // re-generate & refresh HTML of all pages
        notifyDataSetChanged();
    }

    @Override
    public void onBeaconListEmpty() {
        this.activity.runOnUiThread(new ResetBeaconRunnable(this));
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
}
