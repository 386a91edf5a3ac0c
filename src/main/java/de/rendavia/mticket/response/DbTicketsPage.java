/*
 * Shows a menu page for a separate ticket app and, when enabled, for a push subscription web page.
 * showScreen lists a header, then a launch item if the ticket app is installed or a store item if
 * not, plus a push header and item when the online config enables them. It keeps those items in
 * fields so onAction can match the selected item by identity. Choosing launch starts the app,
 * choosing store opens its store listing or a hint dialog, and choosing push builds the
 * subscription URL from config keys and opens it in a WebScreen. Back, from either the list or the
 * toggle dialog, pushes parentScreen again with mode 9.
 */
package de.rendavia.mticket.response;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import de.talnolor.main.TalnolorApp;

import java.util.Vector;

public class DbTicketsPage extends ResponsePage implements ActionListener {

    private ListChoiceDialog toggleItem = null;

    private BaseScreenFragment parentScreen;

    private TicketProfileScreen actionHandler;
    private PageItem appItem;
    private PageItem marketItem;
    private PageItem pushItem;

    public DbTicketsPage(TalnolorContext context, BaseScreenFragment parent) {
        super(context);
        parentScreen = parent;
        setMenuListener(this);
        addMenuItem(okCommand);
        addMenuItem(backCommand);
        setItem(new PageItem(this.talnolorContext, TalnolorApp.instance, TalnolorTexts.getText("MENU_EXT")));
    }

    @Override
    public void onAction(ActionItem re, BaseScreenFragment pe) {

        // Events from the toggle dialog are told apart from list events by comparing the source
        // screen with toggleItem.
        if (pe == toggleItem) {
            if (re == backCommand) {
                talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, parentScreen, 9);
            }
            else if (re == ListChoiceDialog.NO_SELECTION) {
                // Index 0 opens the store listing, and any other index starts the login on
                // actionHandler.
                int selected = toggleItem.getSelectedIndex();
                if (selected == 0) {
                    setChildFragment(parentScreen);
                }
                else {
                    actionHandler.startWapLogin();
                }
            }
        }
        else {

            PageItem item = getSelectedItem();

            if (re == backCommand) {
                talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, parentScreen, 9);
            }
            else if (re == okCommand && item != null) {

                // These identity checks match only because the fields hold the same instances that
                // showScreen put in the list; an item that is none of them does nothing.
                if (item == marketItem) {
                    setChildFragment(this);
                }
                else if (item == appItem) {
                    launchDbTickets();
                }
                else if (item == pushItem) {
                    UrlBuilder pushUrlBuilder =
                            new UrlBuilder(talnolorContext.getConfig().getValue("URL_ESUITEPUSH_SERVER"),
                                    talnolorContext.getConfig().getValue("URL_ESUITEPUSH_DOCUMENT"));
                    // This first URL is built only to choose the scheme: a URL containing the demo
                    // host name gets http, and every other URL gets https.
                    String testUrl = UrlBuilder.applyLanguage(talnolorContext, pushUrlBuilder.toUrl());
                    String protokol = (testUrl.indexOf("demo.planner.example") != -1) ? "http" : "https";
                    pushUrlBuilder =
                            new UrlBuilder(protokol, talnolorContext.getConfig().getValue("URL_ESUITEPUSH_SERVER"),
                                    talnolorContext.getConfig().getValue("URL_ESUITEPUSH_DOCUMENT"));
                    // Parameters are read as numbered pairs from zero up to the first missing key;
                    // with keys 0 and 1 set and key 2 absent, exactly two parameters are added.
                    for (int i = 0; talnolorContext.getConfig().hasKey("URL_ESUITEPUSH_KEY_" + i); i++) {
                        pushUrlBuilder.addParam(talnolorContext.getConfig().getValue("URL_ESUITEPUSH_KEY_" + i), talnolorContext.getConfig()
                                .getValue("URL_ESUITEPUSH_VAL_" + i));
                    }
                    // Language is applied again because the URL was rebuilt with the chosen scheme
                    // and parameters.
                    openPushSubscription(talnolorContext, UrlBuilder.applyLanguage(talnolorContext, pushUrlBuilder.toUrl()), this);
                }
            }
        }
    }

    /**
     * Opens the push subscription page in a web screen with the app's user agent. The screen is
     * opened over parent with mode 7.
     */
    public static void openPushSubscription(TalnolorContext context, String uri, BaseScreenFragment parent) {
        WebScreen webBizz =
                new WebScreen(context, parent, uri, TalnolorTexts.getText("PUSH_ABO"), false, buildUserAgent(context),
                        false, "routeapp://");
        context.getApp().pushPageOnCurrentStack(webBizz, parent, 7);

    }

    /**
     * Joins the fixed prefix, the configured version string and the Android release with slashes,
     * giving RouteApp/<version>/Android_<release>.
     */
    public static String buildUserAgent(TalnolorContext context) {
        return "RouteApp" + "/" + context.getConfig().getValue("DBVERSIONSTRING") + "/Android_" + Build.VERSION.RELEASE;
    }

    /**
     * Opens the store page for the ticket app, then returns to parent. The intent is resolved
     * first so nothing is started that no activity can handle.
     */
    private void setChildFragment(BaseScreenFragment parent) {
        // The store listing is opened through a market URI, and resolveActivity below decides
        // whether any app can handle it.
        Intent i =
                new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=com.example.farecard"));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo marketRI = talnolorContext.getApp().getPackageManager()
                .resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        // a market is available
        if (marketRI != null) {
            talnolorContext.getApp().startActivity(i);
            // After the store opens, parent is shown again with mode 9.
            talnolorContext.getApp().pushPageOnCurrentStack(parent, parent, 9);

        }
        // no market available
        else {
            // With no store app, a hint dialog is shown instead. Its callback is given parent and
            // mode 9.
            RetryCallback rcb = new RetryCallback(talnolorContext, parent, parent, 9);
            MessageDialog dlg =
                    new MessageDialog(talnolorContext, TalnolorTexts.getText("CAP_HINT"), TalnolorTexts
                            .getText("BOOKING_ANDROID_MARKET_MISSING"), rcb, 0);
            talnolorContext.getApp().pushDialog(dlg);
        }
    }

    /**
     * Returns true only when a launch intent was found and started; false means the app counts as
     * not installed, including when the lookup threw.
     */
    public boolean launchDbTickets() {
        PackageManager pm = talnolorContext.getApp().getPackageManager();
        Intent intent = null;
        try {
            // Check if the ticket app is installed
            intent = pm.getLaunchIntentForPackage("com.example.farecard");
        }
        catch (Exception e) {
            // treated as not installed
        }

        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // SINGLE_TOP keeps an instance already at the top of its task from being started a
            // second time.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            talnolorContext.getApp().startActivity(intent);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void showScreen() {
        Vector v = new Vector();

        PageItem headerItem = new PageItem(talnolorContext, TalnolorTexts.getText("DBTICKETS_HEAD"));
        headerItem.setFormats(new String[] { " L" });
        // The "no select" tag marks header rows; the second header below gets the same tag.
        headerItem.setTag("no select");
        headerItem.setStyle("TA_LIST_INFO");
        v.addElement(headerItem);

        PackageManager pm = talnolorContext.getApp().getPackageManager();
        Intent intent = null;
        try {
            // Check if the ticket app is installed
            intent = pm.getLaunchIntentForPackage("com.example.farecard");
        }
        catch (Exception e) {
            // treated as not installed
        }
        // Only one of appItem and marketItem is created per call, depending on whether the launch
        // intent lookup succeeded.
        if (intent != null) {
            appItem = new PageItem(talnolorContext, new BitmapLoader(talnolorContext, "haf_menu", "TICKETS"), TalnolorTexts
                    .getText("DBTICKETS_APP"));
            appItem.setStyle("TA_GROUP");
            v.addElement(appItem);
        }
        else {
            marketItem = new PageItem(talnolorContext, new BitmapLoader(talnolorContext, "haf_menu", "TICKETS"), TalnolorTexts
                    .getText("DBTICKETS_MARKET"));
            marketItem.setStyle("TA_GROUP");
            v.addElement(marketItem);
        }

        // The push section is added only when the online config reports the esuite feature as
        // enabled.
        if (OnlineUrlConfig.getInstance(talnolorContext).isEsuiteEnabled()) {
            // Add push subscriptions
            headerItem = new PageItem(talnolorContext, TalnolorTexts.getText("DB_ESUITEPUSH_HEAD"));
            headerItem.setFormats(new String[] { " L" });
            headerItem.setTag("no select");
            headerItem.setStyle("TA_LIST_INFO");
            v.addElement(headerItem);
            pushItem = new PageItem(talnolorContext, new BitmapLoader(talnolorContext, "haf_menu", "ALARM"), TalnolorTexts
                    .getText("DB_ESUITEPUSH_WEBVIEW"));
            pushItem.setStyle("TA_GROUP");
            v.addElement(pushItem);

        }

        PageItem items[] = new PageItem[v.size()];
        v.copyInto(items);
        showItems(items);
    }
}
