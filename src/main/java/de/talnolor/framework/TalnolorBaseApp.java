/*
 * Keeps one back stack of screen fragments per named section, such as "connection", "favorites" or
 * "departure". It turns launch intents and links into pages pushed onto those stacks, and draws
 * the active page into a content frame through fragment transactions. Stack pushes and tab
 * switches are done by task objects that run on the UI thread, usually while the calling thread
 * waits up to four seconds. Those tasks reach the activity's private state through the static
 * accessors at the end. onCreate loads configuration, locale and texts before it picks a start
 * screen; renderActivePage, setupContentView and setupTabs then build the layout and the tab bar.
 * It also converts between geo or maps URLs and location items, and subclasses supply the
 * navigation model and the page pause and destroy hooks.
 */
package de.talnolor.framework;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.rendavia.mticket.response.ToggleButtonAdapter;
import de.rendavia.mticket.response.OrientationSensor;
import de.rendavia.mticket.response.ActivityResultListener;
import de.rendavia.mticket.response.DeepLinkHandler;
import de.rendavia.mticket.response.PageFragment;
import de.rendavia.mticket.response.SideDrawer;
import de.rendavia.mticket.response.AboutScreen;
import de.rendavia.mticket.response.AdjustTracker;
import de.rendavia.mticket.response.AdobeTracker;
import de.rendavia.mticket.response.ButtonMode;
import de.rendavia.mticket.response.ActionItem;
import de.rendavia.mticket.response.ConfigDownloadTask;
import de.rendavia.mticket.response.ConnectionRequestScreen;
import de.rendavia.mticket.response.DbTicketsPage;
import de.rendavia.mticket.response.FavoritesScreen;
import de.rendavia.mticket.response.UiTask;
import de.rendavia.mticket.response.FragmentCallback;
import de.rendavia.mticket.response.ConnectionTabClick;
import de.rendavia.mticket.response.LocationTabClick;
import de.rendavia.mticket.response.DepartureTabClick;
import de.rendavia.mticket.response.FavoritesTabClick;
import de.rendavia.mticket.response.PushTabClick;
import de.rendavia.mticket.response.NewsTabClick;
import de.rendavia.mticket.response.TicketsTabClick;
import de.rendavia.mticket.response.LiveMapTabClick;
import de.rendavia.mticket.response.HomeTabClick;
import de.rendavia.mticket.response.OnTimeTabClick;
import de.rendavia.mticket.response.TrainSearchTabClick;
import de.rendavia.mticket.response.MainTabClick;
import de.rendavia.mticket.response.InfoTabClick;
import de.rendavia.mticket.response.NavigationSyncTask;
import de.rendavia.mticket.response.KeyboardVisibilityListener;
import de.rendavia.mticket.response.ToastTask;
import de.rendavia.mticket.response.ListenerNotifier;
import de.rendavia.mticket.response.ImageTintTask;
import de.rendavia.mticket.response.ScreenSwitchTask;
import de.rendavia.mticket.response.StackPushTask;
import de.rendavia.mticket.response.TabSwitchTask;
import de.rendavia.mticket.response.TabbedView;
import de.rendavia.mticket.response.DialogShowTask;
import de.rendavia.mticket.response.FragmentShowTask;
import de.rendavia.mticket.response.UiUpdateTask;
import de.rendavia.mticket.response.StartupSequence;
import de.rendavia.mticket.response.ResultListener;
import de.rendavia.mticket.response.CloudAccount;
import de.rendavia.mticket.response.CloudException;
import de.rendavia.mticket.response.LongValueCallback;
import de.rendavia.mticket.response.TalnolorContext;
import de.rendavia.mticket.response.AbstractDialogHolder;
import de.rendavia.mticket.response.BaseScreenFragment;
import de.rendavia.mticket.response.SearchFragment;
import de.rendavia.mticket.response.TalnolorTexts;
import de.rendavia.mticket.response.GuidancePreviewPage;
import de.rendavia.mticket.response.BitmapLoader;
import de.rendavia.mticket.response.Refreshable;
import de.rendavia.mticket.response.Favorite;
import de.rendavia.mticket.response.AppConfig;
import de.rendavia.mticket.response.WebViewScreen;
import de.rendavia.mticket.response.LanguageSettings;
import de.rendavia.mticket.response.RequestParameterCache;
import de.rendavia.mticket.response.NavBarStyler;
import de.rendavia.mticket.response.CachedJsonData;
import de.rendavia.mticket.response.WelcomePage;
import de.rendavia.mticket.response.StationSearchScreen;
import de.rendavia.mticket.response.RouteTabbedView;
import de.rendavia.mticket.response.TalnolorUtils;
import de.rendavia.mticket.response.TrackingManager;
import de.rendavia.mticket.response.DepartureArrivalForm;
import de.rendavia.mticket.response.StringUtils;
import de.rendavia.mticket.response.ConnectionSearchTask;
import de.rendavia.mticket.response.ConnectionRequestForm;
import de.rendavia.mticket.response.FavoritesPage;
import de.rendavia.mticket.response.TreeNode;
import de.rendavia.mticket.response.ServerConfig;
import de.rendavia.mticket.response.LocationItem;
import de.rendavia.mticket.response.StationActionsScreen;
import de.rendavia.mticket.response.MainMenuScreen;
import de.rendavia.mticket.response.DateTimeUtil;
import de.rendavia.mticket.response.OnlineUrlConfig;
import de.rendavia.mticket.response.LagePlanConfig;
import de.rendavia.mticket.response.LagePlanConfigTask;
import de.rendavia.mticket.response.PushSubscriptionsScreen;
import de.rendavia.mticket.response.RssChannelListScreen;
import de.rendavia.mticket.response.JourneyRequest;
import de.rendavia.mticket.response.StationRegistry;
import de.rendavia.mticket.response.ConnectionListScreen;
import de.rendavia.mticket.response.TicketProfileStore;
import de.rendavia.mticket.response.TrainSearchForm;
import de.rendavia.mticket.response.UrlBuilder;
import de.rendavia.mticket.response.ShortcutIconSource;
import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TalnolorBaseApp extends ActionBarActivity implements TalnolorContext
{
    public static BitmapLoader instance;
    /**
     * True once setupContentView has built the layout. While it is set, renderActivePage does not
     * rebuild the layout and showPageAsync drops a repeat request for the same page. An
     * orientation change resets it to false to force a rebuild.
     */
    public boolean layoutPending = false;
    protected boolean hasNavigation = false;
    protected boolean titleShown = false;
    private ServerConfig actionBarHelper;
    private Locale initialLocale;
    private Vector<ActivityResultListener> activityResultListeners;
    /**
     * Written only through setStartupDone; volatile because the startup sequence runs on a
     * background thread.
     */
    private volatile boolean ready = false;
    /**
     * True from onStart or onResume until onPause or onStop; volatile so that threads other than
     * the UI thread read the current value.
     */
    public volatile boolean resumed = false;
    /**
     * Read and written only through the list-navigation accessors at the end of the class.
     */
    private boolean active = false;
    /**
     * Checked by onStart before it starts a StartupSequence thread, and reset to false in
     * onDestroy.
     */
    private boolean threadStarted = false;
    /**
     * Set to skip the startup steps of the navigation model.
     */
    protected boolean startupCheckDisabled = false;
    /**
     * One stack of pages per section name. The stack tasks create and fill the entries, and
     * getStacks hands them this live map rather than a copy.
     */
    private HashMap<String, Stack<BaseScreenFragment>> backStacks = new HashMap<String, Stack<BaseScreenFragment>>();
    /**
     * Name of the section whose stack is shown. It starts at the default page name and is changed
     * through setCurrentTab.
     */
    private String currentStackName = getDefaultPageName();
    /**
     * Set to false for shortcut and widget configuration launches, where the activity returns a
     * result to the app that started it.
     */
    private boolean acceptsResult = true;
    private boolean keepStack = true;
    /**
     * Page on top of the navigation, a dialog included. The switch tasks set it through
     * setCurrentScreen, and the menu, the back key and the title read it.
     */
    private BaseScreenFragment topPage = null;
    /**
     * Page most recently requested by showPageAsync; renderActivePage draws this page.
     */
    private BaseScreenFragment activePage = null;
    /**
     * Page last committed into the content frame. renderActivePage compares it with activePage to
     * skip repeated transactions and to pick the enter and exit animations.
     */
    private BaseScreenFragment shownPage = null;
    /**
     * Container with id 65536 into which renderActivePage places each PageFragment;
     * setupContentView creates it once.
     */
    public FrameLayout contentFrame = null;
    /**
     * When false, the home button and the back key are consumed without navigating.
     */
    private boolean homeEnabled = true;
    /**
     * Buttons that setupTabs finds in the navigation bar. The field is null until setupTabs runs,
     * and until then refreshTabs does nothing.
     */
    private ToggleButton[] tabButtons;
    private ToggleButtonAdapter appSettings;
    /**
     * Page shown as a dialog over the stack, set through setDialogScreen; peekPage prefers it over
     * the stack top.
     */
    private BaseScreenFragment currentPage;
    /**
     * Transition flags gathered during one stack update. It is reset to 0 before each update and
     * OR-ed by addTransitionFlag.
     */
    private int requestId;
    /**
     * Listeners told about section changes; each is called once with the current section when it
     * is added.
     */
    private List<ResultListener> dataListeners = new LinkedList<ResultListener>();
    private GuidancePreviewPage tabBarPage;
    /**
     * Image that onPrepareOptionsMenu tints with the top page's priority value; while it is null,
     * an ImageTintTask is queued instead.
     */
    private ImageView colorFilterView;
    private SlidingMenu slidingMenu;
    private ViewGroup navBar;
    /**
     * Orientation seen last, so that onConfigurationChanged rebuilds the tab layout only on a real
     * orientation change.
     */
    private int lastOrientation;
    protected boolean fullScreen = false;
    protected boolean showingDefault = false;
    protected boolean actionBarEnabled = true;

    public boolean hasNavigation()
    {
        return hasNavigation;
    }

    public boolean isTitleShown()
    {
        return titleShown;
    }

    public boolean isFullScreen()
    {
        return fullScreen;
    }

    public void setFullScreen(boolean enabled)
    {
        this.fullScreen = enabled;
    }

    public boolean isActionBarEnabled()
    {
        return actionBarEnabled;
    }

    public void setActionBarEnabled(boolean enabled)
    {
        this.actionBarEnabled = enabled;
    }

    /**
     * Turns a maps query value into a location. For "52.5,13.25(Park)" the first number is taken
     * as latitude and becomes posY 52500000, and the second as longitude and becomes posX
     * 13250000. A named registry station whose type is not 3 is returned as is. Otherwise a saved
     * type-2 favourite is built, named from the given name, the default start name, the date and
     * the clock. Text without a coordinate pair becomes a plain named location, and null or blank
     * text gives null.
     */
    private LocationItem parseLocationParameter(String text, String defaultStartName)
    {
        // accepts "lat,lon" optionally followed by "(name)"
        String name = "(\\s*" + Pattern.quote("(") + "(.*)" + Pattern.quote(")") + ")?";
        // Groups 1 and 7 capture two signed decimals with up to ten digits on each side of the
        // point; group 13 is the text inside the optional brackets.
        Pattern pattern = Pattern.compile("((-)?(\\d){1,10}(\\.)?(\\d){0,10})(\\s*,\\s*)((-)?(\\d){1,10}(\\.)?(\\d){0,10})" + name);
        if (text != null)
        {
            Matcher matcher = pattern.matcher(text);
            // find() also matches when other text comes before the coordinates.
            if (matcher.find() && matcher.group(1) != null && matcher.group(7) != null)
            {
                try
                {
                    float y = (float) Float.valueOf(matcher.group(1));
                    float x = (float) Float.valueOf(matcher.group(7));
                    String originalName = null;

                    // Degrees become integer microdegrees: 13.25 times one million gives 13250000,
                    // and the fractional rest is cut off.
                    int convertedX = (int) (x * 1000000);
                    int convertedY = (int) (y * 1000000);
                    DateTimeUtil now = new DateTimeUtil();
                    if (matcher.group(13) != null && matcher.group(13).trim().length() > 0)
                    {
                        // In a query string '+' stands for a space, so it is turned back into one
                        // before the registry lookup.
                        originalName = matcher.group(13).replace('+', ' ');
                        LocationItem locationItem = StationRegistry.getStation(this, originalName);
                        // An entry of type 3 is not reused; a new location is built instead.
                        if (locationItem != null && locationItem.getType() != 3)
                        {
                            return locationItem;
                        }
                        originalName += defaultStartName;
                        originalName += " ";
                        originalName += TalnolorTexts.formatDate(this, now);
                        originalName += " ";
                        originalName += TalnolorTexts.formatClock(now);
                    }
                    if (originalName == null)
                    {
                        originalName = defaultStartName;
                        originalName += " ";
                        originalName += TalnolorTexts.formatDate(this, now);
                        originalName += " ";
                        originalName += TalnolorTexts.formatClock(now);
                    }
                    // Locale.US keeps the digits of X and Y in ASCII, whatever the default locale
                    // is.
                    String hafString = String.format(Locale.US, "A=2@O=%s@X=%d@Y=%d", originalName, convertedX, convertedY);

                    LocationItem locationItem = new LocationItem(originalName, hafString);
                    try
                    {
                        locationItem.setPosX(convertedX);
                        locationItem.setPosY(convertedY);
                        locationItem.setType(2);
                        locationItem.setFavorite(true);
                        // Saving the location as a favourite keeps it in the registry, so it can
                        // be found again by name.
                        StationRegistry.saveStation(this, locationItem);
                    }
                    catch (NumberFormatException nfe)
                    {
                        // location cannot be formatted
                    }
                    return locationItem;
                }
                catch (NumberFormatException nfe)
                {
                }
            }
            else
            {
                // Without coordinates, any non-blank text is taken as a location name, with '+'
                // read as a space.
                if (text.trim().length() > 0)
                {
                    String originalName = text.replace('+', ' ');
                    return new LocationItem(originalName);
                }
            }

        }
        return null;
    }

    /**
     * Builds a connection request from a maps URL, where saddr becomes the start and daddr the
     * target, both through parseLocationParameter. A missing start becomes an empty type-98
     * location. When daddr gives nothing, the q parameter is used as a plain target name. Without
     * any target it returns null, and handleIntent then pushes no page.
     */
    private BaseScreenFragment parseMapsIntent(Intent intent)
    {
        Uri uri = intent.getData();
        String sourceLocationText = uri.getQueryParameter("saddr");
        String targetLocationText = uri.getQueryParameter("daddr");

        ConnectionRequestForm page = null;
        LocationItem source = parseLocationParameter(sourceLocationText, TalnolorTexts.getText("NAVIGATION_START"));
        if (source == null)
        {
            source = new LocationItem();
            source.setType(98);
        }
        LocationItem target = parseLocationParameter(targetLocationText, TalnolorTexts.getText("NAVIGATION_TARGET"));

        if (target == null)
        {
            // maybe this is a simple q=<Name> query
            sourceLocationText = uri.getQueryParameter("q");
            if (sourceLocationText != null)
            {
                String originalName = sourceLocationText.replace('+', ' ');
                target = new LocationItem(originalName);
            }
        }

        if (target != null)
        {
            page = new ConnectionRequestForm(this);
            // The start goes to slot 1, slot 700 is cleared with null, the target goes to slot 2,
            // and the departure time is set to now.
            page.onStationChosen(source, 1);
            page.onStationChosen(null, 700);
            page.onStationChosen(target, 2);
            page.setDepartureTime(new DateTimeUtil());
        }
        return page;
    }

    /**
     * Reads a geo URI such as "geo:52.5,13.25?q=Park", whose scheme-specific part must contain a
     * coordinate pair. With ?q= the query text becomes a plain named target. With ?z= or no query,
     * a type-3 favourite is built at the coordinates and named after the target text, the date and
     * the clock. The start is always an empty type-98 location, and text without coordinates gives
     * null.
     */
    private BaseScreenFragment parseGeoIntent(Intent intent)
    {
        ConnectionRequestForm page = null;
        Uri uri = intent.getData();
        System.out.println(uri.toString());
        String locationText = uri.getSchemeSpecificPart();

        // In the full pattern, group 13 is the query key (q or z) and group 14 is its value.
        String name = "(\\?([qz])=(.*))?";
        Pattern pattern = Pattern.compile("((-)?(\\d){1,10}(\\.)?(\\d){0,10})(\\s*,\\s*)((-)?(\\d){1,10}(\\.)?(\\d){0,10})" + name);

        Matcher matcher = pattern.matcher(locationText);
        LocationItem target = null;
        if (matcher.find() && matcher.group(1) != null && matcher.group(7) != null)
        {
            try
            {
                float y = (float) Float.valueOf(matcher.group(1));
                float x = (float) Float.valueOf(matcher.group(7));
                String targetString = null;

                int convertedX = (int) (x * 1000000);
                int convertedY = (int) (y * 1000000);
                // Only the q key gives a named target; z falls through to the target built from
                // the coordinates.
                if (matcher.group(13) != null && matcher.group(13).equals("q"))
                {
                    targetString = matcher.group(14);
                    if (targetString != null)
                    {
                        String originalName = targetString.replace('+', ' ');
                        target = new LocationItem(originalName);
                    }
                }
                else
                {
                    DateTimeUtil now = new DateTimeUtil();
                    targetString = TalnolorTexts.getText("NAVIGATION_TARGET");
                    targetString += " ";
                    targetString += TalnolorTexts.formatDate(this, now);
                    targetString += " ";
                    targetString += TalnolorTexts.formatClock(now);
                    // Built the same way as in parseLocationParameter, but with A=16 instead of
                    // A=2, and type 3 is set afterwards.
                    String hafString = String.format(Locale.US, "A=16@O=%s@X=%d@Y=%d", targetString, convertedX, convertedY);
                    target = new LocationItem(targetString, hafString);
                    target.setPosX(convertedX);
                    target.setPosY(convertedY);
                    target.setType(3);
                    target.setFavorite(true);

                }
            }
            catch (NumberFormatException nfe)
            {
            }
        }

        if (target != null)
        {
            page = new ConnectionRequestForm(this);
            LocationItem source = new LocationItem();
            source.setType(98);
            page.onStationChosen(source, 1);
            page.onStationChosen(null, 700);
            page.onStationChosen(target, 2);
            page.setDepartureTime(new DateTimeUtil());
        }
        return page;
    }

    public void closeApp()
    {
        finish();
    }

    public BaseScreenFragment getTopPage()
    {
        return topPage;
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    /**
     * Reads FLAG_DEBUGGABLE from this package's ApplicationInfo; if the package manager cannot
     * find the package, the answer is false.
     */
    public boolean isDebuggable()
    {
        boolean debuggable = false;

        PackageManager pm = getPackageManager();
        ApplicationInfo appInfo;
        try
        {
            appInfo = pm.getApplicationInfo(getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return debuggable;
        }
        debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));

        return debuggable;
    }

    /**
     * Starts an ACTION_VIEW activity for the parsed URI and always returns false. If no app
     * handles the URI, startActivity throws ActivityNotFoundException.
     */
    public final boolean openUri(String uri)
    {
        Intent intent = new Intent("android.intent.action.VIEW",
                Uri.parse(uri));
        startActivity(intent);
        return false;
    }

    /**
     * Compares the current thread with the main looper's thread.
     */
    private boolean isMainThread()
    {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Runs the runnable on the UI thread and blocks the caller until it finishes or 4000 ms pass.
     * On the main thread it runs inline, because waiting there for a task posted to that same
     * thread could only end by timeout.
     */
    public void runOnUiThreadAndWait(Runnable data)
    {
        if (isMainThread())
        {
            data.run();
        }
        else
        {
            UiTask task = new UiTask(this, data);
            // The caller holds the task's monitor while posting. A notify from the UI thread needs
            // that monitor, so it cannot come before wait() has released it.
            synchronized (task)
            {
                runOnUiThread(task);
                try
                {
                    // After the timeout or an interrupt, the caller goes on even if the runnable
                    // has not run yet.
                    task.wait(4000);
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }

    /**
     * Formats a location for a maps URL. Null gives an empty string, and type 2 gives its bare
     * name. Otherwise posY 52500000, posX 13250000 and the name "A (B)" give "52.5,13.25(A  B )".
     * Microdegrees are divided by one million, and brackets in the name become spaces so they
     * cannot end the bracketed name early.
     */
    private String formatLocationText(LocationItem location)
    {
        // "lat,lon(name)" as understood by the maps URL
        String name = "";
        if (location == null)
        {
            name = "";
        }
        else if (location.getType() == 2)
        {
            name = location.getName();
        }
        else
        {
            StringBuilder builder = new StringBuilder();
            // The coordinates are left out when either of them is 0.
            if (location.getPosX() != 0 && location.getPosY() != 0)
            {
                builder.append(location.getPosY() / 1E6);
                builder.append(",");
                builder.append(location.getPosX() / 1E6);
            }
            if (location.getName() != null && location.getName().trim().length() > 0)
            {

                builder.append("(");
                builder.append(location.getName().replace("(", " ").replace(")", " "));
                builder.append(")");
            }
            name = builder.toString();

        }
        return name;
    }

    /**
     * Saves both ends as favourites in the registry, then opens a maps directions URL with
     * formatLocationText output as saddr and daddr; navigate adds dirflg=w to the query.
     */
    public void showRouteInMaps(LocationItem source, LocationItem target, Boolean navigate)
    {
        if (source != null)
        {
            source.setFavorite(true);
            StationRegistry.saveStation(this, source);
        }
        if (target != null)
        {
            target.setFavorite(true);
            StationRegistry.saveStation(this, target);
        }
        String sourceLocationText = formatLocationText(source);
        String targetLocationText = formatLocationText(target);
        String pages = "";
        if (navigate)
        {
            pages = "&dirflg=w";
        }
        final Uri uri = Uri.parse(String.format(Locale.US, "http://maps.google.com/maps?f=d&saddr=%s&daddr=%s%s", sourceLocationText, targetLocationText, pages));
        final Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
        startActivity(i);
    }

    /**
     * The listener list is created on first use. Vector allows duplicates, so a listener added
     * twice is called twice.
     */
    public void addActivityResultListener(ActivityResultListener listener)
    {
        if (activityResultListeners == null)
        {
            activityResultListeners = new Vector<ActivityResultListener>();
        }
        activityResultListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultListener listener)
    {
        if (activityResultListeners != null)
        {
            activityResultListeners.remove(listener);
        }
    }

    /**
     * Turns the activity's current intent into pages on a stack and returns true when it did so.
     * Intents with data are matched by URI in this order: the rating link of the app's own scheme,
     * geo, the maps host, the conrec link, then the generic deep link handler. Intents without
     * data are matched by action. Handled data or actions are mostly cleared from the intent, so a
     * later call does not handle them again.
     */
    public boolean handleIntent()
    {
        boolean retval = false;

        Intent intent = getIntent();

        if (intent != null && intent.getAction() != null)
        {
            String action = intent.getAction();
            Uri uri = intent.getData();

            if (uri != null)
            {
                // The rating link opens the connection section with its outbound and return
                // request tabs.
                if ("qixxit".equals(uri.getScheme()) && "rating".equals(uri.getHost()))
                {
                    ConnectionRequestScreen hinPage = new ConnectionRequestScreen(this);
                    ConnectionRequestScreen rueckPage = new ConnectionRequestScreen(this);
                    rueckPage.setDateRangeMode(true);
                    RouteTabbedView pager = new RouteTabbedView(this, new ConnectionRequestScreen[] { hinPage, rueckPage },
                            new String[] { getResources().getText(R.string.haf_req_tab_hin).toString(),
                                    getResources().getText(R.string.haf_req_tab_hinrueck).toString() });
                    pushPages(pager, null, "connection", 12);

                    retval = true;
                }
                else if ("geo".equals(uri.getScheme()))
                {
                    BaseScreenFragment page = null;

                    page = parseGeoIntent(intent);
                    // The data is removed even when parsing gives no page, so the same geo link is
                    // not handled twice.
                    intent.setData(null);
                    if (page != null)
                    {
                        pushPage(page, null, "connection", 12);
                        retval = true;
                    }
                }
                else if ("maps.google.com".equals(uri.getHost()))
                {
                    BaseScreenFragment page = null;

                    page = parseMapsIntent(intent);
                    intent.setData(null);
                    if (page != null)
                    {
                        pushPage(page, null, "connection", 12);
                        retval = true;
                    }
                }
                else if ("dbnavigator".equals(uri.getScheme()) && uri.getHost().equals("conrec"))
                {
                    JourneyRequest req;
                    try
                    {
                        // The encoded query is split on '&' and the last VH= value is kept. Its
                        // decoded text is the journey description that ConnectionSearchTask
                        // parses.
                        String[] data = StringUtils.split(uri.getEncodedQuery(), "&");

                        String vh = null;
                        for (int i = 0; i < data.length; i++)
                        {
                            if (data[i].startsWith("VH="))
                            {
                                vh = data[i].substring(3);
                            }
                        }
                        if (vh == null)
                        {
                            // Any failure in this block, a missing VH included, drops the intent
                            // and ends handling with false.
                            throw new Exception();
                        }

                        String journeyDesc = UrlBuilder.decode(vh);

                        req = ConnectionSearchTask.parseJourney(journeyDesc);

                    }
                    catch (Exception e)
                    {
                        setIntent(null);
                        return retval;

                    }
                    ConnectionRequestForm conreq = new ConnectionRequestForm(this);
                    // The form is pushed onto the connection stack first and is then handed to the
                    // journey search.
                    pushPages(conreq, null, "connection", 12);
                    ConnectionSearchTask.searchJourney(this, req, conreq);
                    intent.setData(null);
                    retval = true;
                }
                else
                {
                    retval = DeepLinkHandler.handleUri(this, intent.getData());
                }
            }
            else if (Intent.ACTION_CREATE_SHORTCUT.equals(action))
            {
                FavoritesPage gsp = null;
                // Shortcut creation: the result starts as canceled, so leaving without a choice
                // cancels the shortcut. Clearing the action keeps a later call from handling it
                // again.
                acceptsResult = false;
                intent.setAction(null);
                setResult(RESULT_CANCELED);
                gsp = new FavoritesPage(this, -1, 2, null);
                pushPage(gsp, null, "favorites", 12);
                retval = true;
            }
            else if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equals(action))
            {
                // Widget configuration: the host gets RESULT_CANCELED with the widget id unless a
                // later step sets another result. With no extras, the id stays
                // INVALID_APPWIDGET_ID.
                acceptsResult = false;

                Bundle extras = intent.getExtras();

                int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
                if (extras != null)
                {
                    mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                }

                // return RESULT_CANCELED for later cancellation
                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
                setResult(RESULT_CANCELED, resultValue);
                intent.setAction(null);

                // Below SDK version 7 the favourites page is built without a ShortcutIconSource.
                if (TalnolorUtils.getSdkVersion() < 7)
                {
                    FavoritesPage gsp = null;
                    gsp = new FavoritesPage(this, -2, 2, null, null);
                    pushPage(gsp, null, "favorites", 12);
                    retval = true;
                }
                else
                {
                    Bundle shortcutExtras = intent.getExtras();
                    FavoritesPage gsp = null;
                    gsp = new FavoritesPage(this, -2, 2, null, new ShortcutIconSource(this, shortcutExtras));
                    pushPage(gsp, null, "favorites", 12);
                    retval = true;
                }

            }
            else if ("de.talnolor.android.PUSH_NOTIFICATION".equals(action))
            {
                String sid = intent.getStringExtra("sid");
                PushSubscriptionsScreen screen = new PushSubscriptionsScreen(this, null);
                // The update returns to the screen, so it has to be on the push stack first.
                pushPage(screen, null, "push", 12);
                screen.startUpdate(sid);
                retval = true;
            }
            else if ("de.talnolor.android.ACTION_SHOW_CONNECTION".equals(action))
            {
                // Show connection
                String favDestination = intent.getStringExtra("de.talnolor.android.EXTRA_FAVORITE_DESTINATION");
                // A favourite named in the extra opens the request screen prefilled for now, from
                // an empty type-98 start to that favourite's location.
                if (favDestination != null)
                {
                    LocationItem src = new LocationItem();
                    src.setType(98);
                    CloudAccount.getCurrentProfile();
                    Favorite fav = Favorite.findByTitle(favDestination);
                    LocationItem dest = LocationItem.parse(fav.getTitle(), fav.getLocationString());

                    JourneyRequest req = new JourneyRequest(src, dest, new DateTimeUtil());

                    ConnectionRequestScreen hinPage = new ConnectionRequestScreen(this);
                    ConnectionRequestScreen rueckPage = new ConnectionRequestScreen(this);
                    rueckPage.setDateRangeMode(true);
                    hinPage.setRequest(req);
                    RouteTabbedView pager = new RouteTabbedView(this, new ConnectionRequestScreen[] { hinPage, rueckPage }, new String[] {
                            getResources().getText(R.string.haf_req_tab_hin).toString(),
                            getResources().getText(R.string.haf_req_tab_hinrueck).toString() });
                    pushPage(pager, null, "connection", 12);

                }
                else
                {
                    // Just show the connection stack
                    openStack("connection");
                }

                retval = true;
            }
            else if ("de.talnolor.android.ACTION_SHOW_FAVORITES".equals(action))
            {
                // Show the favorites stack
                openStack("favorites");

                retval = true;
            }
            else if ("de.talnolor.android.ACTION_SHOW_NEARBY".equals(action))
            {
                // Show nearby stations
                new LocationItem().setType(98);

                openStack("location");

                retval = true;
            }
            else if ("de.talnolor.android.ACTION_SHOW_STATIONBOARD".equals(action))
            {
                // Show the station board stack
                openStack("departure");

                retval = true;
            }
            else
            {
                Bundle extras = intent.getExtras();
                if (extras != null)
                {
                    // A serialized request in the extras: source 2 fills a connection form and
                    // source 1 a departure form. The search extra, default false, also starts the
                    // search. The time extra, default true, resets the request time to now.
                    int source = extras.getInt("de.talnolor.android.source");
                    String data = extras.getString("de.talnolor.android.requestdata");
                    if (data != null)
                    {
                        JourneyRequest request = new JourneyRequest(StringUtils.toLatin1Bytes(data));

                        if (intent.getBooleanExtra("de.talnolor.android.time", true))
                        {

                            request.setRequestTime(new DateTimeUtil());
                        }
                        boolean doSearch = intent.getBooleanExtra("de.talnolor.android.search", false);
                        if (source == 2)
                        {
                            ConnectionRequestForm page = new ConnectionRequestForm(this);
                            page.applyRequest(request);
                            if (doSearch)
                            {
                                pushPages(page, null, "connection", 12);
                                ConnectionSearchTask.searchJourney(this, request, page);
                            }
                            else
                            {
                                pushPage(page, null, "connection", 12);
                            }
                        }
                        else if (source == 1)
                        {
                            DepartureArrivalForm page = new DepartureArrivalForm(this, null);
                            page.loadFromRequest(request);
                            page.setDateTime(request.getRequestTime());

                            if (doSearch)
                            {
                                pushPages(page, null, "departure", 12);
                                ConnectionSearchTask.searchJourney(this, request, page);
                            }
                            else
                            {
                                pushPage(page, null, "departure", 12);
                            }
                        }
                        // The request extras are removed so the request is not applied again. Once
                        // request data exists, true is returned for any source value, even one
                        // that pushed no page.
                        intent.removeExtra("de.talnolor.android.source");
                        intent.removeExtra("de.talnolor.android.requestdata");
                        intent.removeExtra("de.talnolor.android.time");
                        intent.removeExtra("de.talnolor.android.search");
                        return true;
                    }
                }
                // An intent without request data is dropped.
                setIntent(null);
            }
        }
        return retval;
    }

    /**
     * Order matters here. Window features must be requested before super.onCreate and before any
     * content is set. The locale is forced before TalnolorTexts.loadTexts, so the texts load in
     * the chosen language.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        getConfig();
        OnlineUrlConfig.getInstance(this);
        ConfigDownloadTask.fetchConfig(this, null);
        LagePlanConfig.getInstance(this);
        LagePlanConfigTask.fetchLagePlan(this);
        // The action bar feature is requested only above SDK 10 in menu bar mode 2; otherwise the
        // window has no title.
        if (TalnolorUtils.getSdkVersion() > 10 && TalnolorUtils.getMenuBarMode(this) == 2)
        {
            requestWindowFeature(Window.FEATURE_ACTION_BAR);
        }
        else
        {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        super.onCreate(savedInstanceState);

        // These system properties are set for code that reads the microedition.* keys. Setting
        // http.keepAlive to false turns off connection reuse in the platform HTTP client.
        System.setProperty("microedition.platform", Build.MODEL);
        System.setProperty("microedition.pim.version", "1.0");
        System.setProperty("microedition.configuration", "1.1");

        System.setProperty("http.keepAlive", "false");

        // The device locale and orientation are recorded before the locale is overridden below.
        initialLocale = getResources().getConfiguration().locale;
        lastOrientation = getResources().getConfiguration().orientation;

        // A failure to initialise CloudAccount is ignored and startup continues.
        try
        {
            CloudAccount.initialize(getApp(), new CachedJsonData(getApp()));
        }
        catch (Exception e)
        {
        }
        // On first start the device locale is stored as the chosen language.
        if (LanguageSettings.getLanguage(this) == null)
        {
            LanguageSettings.setSystemLanguage(this, initialLocale);
        }
        Locale l = LanguageSettings.getSystemLanguage(this);
        // Both the JVM default and the base context's resources are switched to the stored
        // language.
        Locale.setDefault(l);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = l;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        TalnolorTexts.loadTexts(this);

        // the tab field id is looked up by name since not every layout has it
        try
        {
            // If the inflated main view contains the tab field, TalnolorUtils.isBusy is set and a
            // GuidancePreviewPage is created. Any exception sets isBusy to false, and a null view
            // leaves it unchanged.
            Field field = de.talnolor.android.R.id.class.getField("tabfield");
            View v = getLayoutInflater().inflate(R.layout.haf_mainview, null);
            View tabbarView = v.findViewById(field.getInt(null));
            if (tabbarView != null)
            {
                TalnolorUtils.isBusy = true;
                tabBarPage = new GuidancePreviewPage(this, null);
            }
        }
        catch (Exception e)
        {
            TalnolorUtils.isBusy = false;
        }

        TrackingManager.addTracker(new AdobeTracker(this));

        TrackingManager.addTracker(new AdjustTracker(this));

        AppConfig.getInstance(getApp());
        // The ticket profile is loaded and saved straight back to storage.
        TicketProfileStore store = new TicketProfileStore(this);
        store.loadProfile(true);
        store.saveProfile();

        boolean displayMenu = true;
        boolean runningFromQixxitUrl = false;

        // A launch from the app's web host or its own URI scheme skips the welcome page below.
        if (getIntent() != null && getIntent().getData() != null)
        {
            if ("www.qixxit.de".equals(getIntent().getData().getHost()) || "qixxit".equals(getIntent().getData().getScheme()))
            {
                runningFromQixxitUrl = true;
            }
        }
        // The start screen is chosen in this order: a configured web view first, then the welcome
        // page when no such link started the app and the client version is not valid. Otherwise
        // the default section opens and showingDefault is set.
        if (AppConfig.getInstance(this).isLoaded() && AppConfig.getInstance(this).isWebviewEnabled())
        {
            WebViewScreen webview = new WebViewScreen(this, null, AppConfig.getInstance(this).getWebviewUrl(), null, false);
            pushPage(webview, null, getDefaultPageName(), 12);
        }
        else if (!runningFromQixxitUrl && !CloudAccount.isClientVersionValid())
        {
            // A launch from a widget shows the welcome page without its menu.
            if (getIntent() != null && getIntent().getBooleanExtra("de.talnolor.android.EXTRA_WIDGET_CALL", false))
            {
                displayMenu = false;
            }
            WelcomePage page = new WelcomePage(this, displayMenu);
            pushPage(page, null, "main", 12);
        }
        else
        {
            openStack(getDefaultPageName());
            showingDefault = true;
        }

        setTheme(R.style.HaConTheme);

        getSupportActionBar().hide();

        NavBarStyler.getInstance(getApp());
        RequestParameterCache.getInstance(getApp());
        AboutScreen.loadContent(this);

        // The sliding menu is attached to the activity. Touch mode 2 is the value updateActionBar
        // uses when sliding is off.
        slidingMenu = (SlidingMenu) getLayoutInflater().inflate(R.layout.haf_slidingmenu, null);
        slidingMenu.attachToActivity(this, 0);
        SideDrawer menu = new SideDrawer(this, slidingMenu);
        slidingMenu.setMenu(menu.getView(), menu.getTellAFriendView());
        slidingMenu.setTouchModeAbove(2);

    }

    /**
     * Shows or hides the support action bar, and sets the sliding menu's above touch mode to 0
     * when slidable and to 2 otherwise. Before the sliding menu exists, only the bar changes.
     */
    public void updateActionBar(boolean shown, boolean slidable)
    {
        if (shown)
        {
            getSupportActionBar().show();
        }
        else
        {
            getSupportActionBar().hide();
        }
        if (slidingMenu != null)
        {
            if (slidable)
            {
                slidingMenu.setTouchModeAbove(0);
            }
            else
            {
                slidingMenu.setTouchModeAbove(2);
            }
        }
    }

    /**
     * Starts the startup sequence on a new thread while threadStarted is false, then marks the
     * activity resumed and applies the button mode.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        if (!threadStarted)
        {
            new Thread(new StartupSequence(this, null)).start();
        }
        resumed = true;
        ButtonMode.apply(this);

    }

    /**
     * Opens a tracking session. For a logged-in account it also starts an asynchronous session
     * check, and a CloudException from starting that check is ignored.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;
        TrackingManager.dispatchSession(true);
        if (CloudAccount.isLoggedIn())
        {
            try
            {
                CloudAccount.checkSessionAsync((LongValueCallback) null);
            }
            catch (CloudException e)
            {
            }
        }

    }

    /**
     * Marks the activity as not resumed before the subclass pages are paused, then stops the
     * orientation sensor and closes the tracking session.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        resumed = false;
        onPausePages();
        OrientationSensor.getInstance(this).stop();
        TrackingManager.dispatchSession(false);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        resumed = false;
    }

    /**
     * Because super is not called, the fragment manager's state is not written to outState, and
     * old page fragments are not restored when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // intentionally does not call super
    }

    /**
     * Subclass pages are destroyed first. Then every fragment the support manager knows is
     * removed, before super.onDestroy.
     */
    @Override
    protected void onDestroy()
    {
        threadStarted = false;
        onDestroyPages();

        // remove every known fragment
        if (getSupportFragmentManager() != null && getSupportFragmentManager().getFragments() != null)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            for (Fragment child : getSupportFragmentManager().getFragments())
            {
                if (child != null)
                {
                    ft.remove(child);
                }
            }
            // commitAllowingStateLoss avoids the exception that commit() throws once the
            // activity's state counts as saved.
            ft.commitAllowingStateLoss();
        }

        super.onDestroy();
    }

    /**
     * The new intent replaces the current one, so the startup sequence started here, and any
     * handleIntent call, works on it.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        setIntent(intent);
        new Thread(new StartupSequence(this, null)).start();
    }

    /**
     * Each result goes to every registered listener in the order they were added; no listener can
     * stop the others from getting it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultListeners != null)
        {
            for (int i = 0; i < activityResultListeners.size(); i++)
            {
                activityResultListeners.elementAt(i).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Home, with more than one page on the current stack and no station search on top, sends the
     * up action to the top page, or reopens the section when there is no top page. Otherwise a
     * top-level page gets onAfterShow again, and any other case shows the content and closes the
     * sliding menu. With home disabled the item is consumed. Other items, and home after this
     * handling, go to the top page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            if (homeEnabled)
            {
                if (backStacks.get(currentStackName).size() > 1 && !(getTopPage() instanceof StationSearchScreen))
                {
                    if (getTopPage() != null)
                    {
                        getTopPage().notifyMenuListenerWithText(ActionItem.ACTION_UP_LABEL);
                    }
                    else
                    {
                        openStack(getCurrentStackName());
                    }
                }
                else
                {
                    if (getTopPage() != null && getTopPage().isTopLevel())
                    {
                        getTopPage().onAfterShow();
                    }
                    else
                    {
                        slidingMenu.showContent(true);
                    }
                }
            }
            else
            {
                return true;
            }
        }
        return getTopPage() != null ? getTopPage().onOptionsItemSelected(item) : false;
    }

    /**
     * Lets the top page fill the menu and tints colorFilterView with the page's priority value,
     * where Integer.MAX_VALUE clears the tint. Without a top page it returns true, so the menu is
     * still shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (getTopPage() != null)
        {
            BaseScreenFragment page = getTopPage();
            boolean ret = getTopPage().populateMenu(this, menu);

            if (colorFilterView != null)
            {
                if (page.getPriority() == Integer.MAX_VALUE)
                {
                    colorFilterView.setColorFilter(null);
                }
                else
                {
                    colorFilterView.setColorFilter(page.getPriority());
                }
            }
            else
            {
                // tint once the window has been laid out
                final ViewGroup view = (ViewGroup) getWindow().getDecorView();
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ImageTintTask(this, view, page));
            }
            return ret;
        }
        else
        {
            return true;
        }
    }

    /**
     * Depth-first search under view for children whose content description equals desc exactly. A
     * matching child is collected without looking inside it. Only visible view groups are
     * searched, though a matching child is collected whatever its visibility. A null view or an
     * empty desc collects nothing.
     */
    private static void collectMatchingViews(List<View> outViews, ViewGroup view, String desc)
    {
        if (view == null || TextUtils.isEmpty(desc))
        {
            return;
        }

        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = view.getChildAt(i);
            CharSequence childDesc = child.getContentDescription();
            if (!TextUtils.isEmpty(childDesc) && desc.equals(childDesc.toString()))
            {
                outViews.add(child);
            }
            else if (child instanceof ViewGroup && child.getVisibility() == View.VISIBLE)
            {
                collectMatchingViews(outViews, (ViewGroup) child, desc);
            }
        }
    }

    /**
     * Arrays.binarySearch needs the supported language codes sorted, and a device language not in
     * the list falls back to index 1. With codes de, en, fr and a device language of es, the
     * search is negative and index 1 gives en. A stored language other than en then restarts the
     * app.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        String list[] = getResources().getStringArray(R.array.haf_supported_language_codes);
        int found = Arrays.binarySearch(list, newConfig.locale.getLanguage());
        if (found < 0)
        {
            found = 1;
        }
        if (!list[found].equals(LanguageSettings.getLanguage(this).getLanguage()))
        {
            LanguageSettings.setSystemLanguage(this, newConfig.locale);
            getApp().restartApp();
        }

        // Only a real orientation change with a tab bar (menu bar mode not 0) rebuilds anything.
        // Clearing layoutPending forces a new content view, the tabs are refreshed, and the dialog
        // page or the stack top is shown again.
        if (newConfig.orientation != lastOrientation && TalnolorUtils.getMenuBarMode(this) != 0)
        {
            lastOrientation = newConfig.orientation;
            layoutPending = false;
            refreshTabs();
            if (getCurrentPage() != null)
            {
                queuePage(getCurrentPage());
            }
            else
            {
                pushPageOnCurrentStack(peekPage(false), null, 9);
            }
        }
        // The top page is told of every configuration change, even after a restart was started
        // above.
        if (getTopPage() != null)
        {
            getTopPage().onConfigurationChanged(newConfig);
        }
    }

    /**
     * The back key is handled in this order: it is swallowed when home is disabled, then it closes
     * an open sliding menu, then the top page gets it and consumes it when notifyMenuListener
     * returns true. Only after that does the default handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && !homeEnabled)
        {
            return true;
        }

        // back closes an open sliding menu first
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu != null && slidingMenu.isMenuShowing())
        {
            slidingMenu.showContent(true);
            return true;
        }

        BaseScreenFragment top = getTopPage();
        if (top != null && keyCode == KeyEvent.KEYCODE_BACK && top.notifyMenuListener())
        {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the server configuration on the first call and returns the same instance afterwards;
     * onCreate calls it before anything else.
     */
    @Override
    public ServerConfig getConfig()
    {
        if (actionBarHelper == null)
        {
            actionBarHelper = ServerConfig.load(this);
        }
        return actionBarHelper;
    }

    /**
     * Name of the section opened at startup and used as the first current stack.
     */
    public String getDefaultPageName()
    {
        return "connection";
    }

    public BaseScreenFragment getCurrentPage()
    {
        return currentPage;
    }

    /**
     * In every stack except the current one, the first GuidancePreviewPage and all pages above it
     * are cut off. A stack [A, G, B], where G is the preview page, becomes [A]. Stacks without
     * such a page are left unchanged.
     */
    public void trimInactiveStacks()
    {
        for (Map.Entry<String, Stack<BaseScreenFragment>> entry : backStacks.entrySet())
        {
            Stack<BaseScreenFragment> stack = entry.getValue();
            if (!entry.getKey().equals(currentStackName))
            {
                for (int i = 0; i < stack.size(); i++)
                {
                    BaseScreenFragment page = stack.elementAt(i);
                    if (page instanceof GuidancePreviewPage)
                    {
                        stack.setSize(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Normalises both pages, then switches screens through a ScreenSwitchTask on the UI thread.
     */
    public void showPages(BaseScreenFragment page, BaseScreenFragment backcall, String idx, int id, boolean fix)
    {
        // The page is first replaced by its base fragment and then by that fragment's child, in
        // that order. So wrapper W with base B whose child is C shows C.
        // A page inside a TabbedView goes first to that TabbedView, as the stack holds it (or its child).
        page = (page != null && page.getParentScreen() instanceof TabbedView) ? page.getParentScreen() : page;
        backcall = (backcall != null && backcall.getParentScreen() instanceof TabbedView) ? backcall.getParentScreen() : backcall;
        BaseScreenFragment thePage = (page != null && page.getBaseFragment() != null) ? page.getBaseFragment() : page;
        BaseScreenFragment theBackcall = (backcall != null && backcall.getBaseFragment() != null) ? backcall.getBaseFragment() : backcall;
        thePage = (thePage != null && thePage.getChildFragment() != null) ? thePage.getChildFragment() : thePage;
        theBackcall = (theBackcall != null && theBackcall.getChildFragment() != null) ? theBackcall.getChildFragment() : theBackcall;
        getApp().runOnUiThreadAndWait(new ScreenSwitchTask(this, idx, thePage, theBackcall, id, fix));
    }

    /**
     * With base set or no dialog page, this is the top of the current stack; otherwise it is the
     * dialog page.
     */
    public BaseScreenFragment peekPage(boolean base)
    {
        return base || currentPage == null ? backStacks.get(currentStackName).peek() : currentPage;
    }

    public String getCurrentStackName()
    {
        return currentStackName;
    }

    /**
     * Unlike showPages, a page inside a TabbedView is not replaced by its parent here; the base
     * and child fragment replacement is the same. The update runs as a StackPushTask on the UI
     * thread. The return value is the flags that task gathered in requestId, and it stays 0 if the
     * task has not run within the wait.
     */
    public int pushPages(BaseScreenFragment page, BaseScreenFragment backcall, String idx, int id)
    {
        page = (page != null && page.getBaseFragment() != null) ? page.getBaseFragment() : page;
        backcall = (backcall != null && backcall.getBaseFragment() != null) ? backcall.getBaseFragment() : backcall;
        page = (page != null && page.getChildFragment() != null) ? page.getChildFragment() : page;
        backcall = (backcall != null && backcall.getChildFragment() != null) ? backcall.getChildFragment() : backcall;
        requestId = 0;
        getApp().runOnUiThreadAndWait(new StackPushTask(this, idx, backcall, page, id));
        return requestId;
    }

    /**
     * Both pushPage and pushPageOnCurrentStack go through showPages with fix set;
     * pushPageOnCurrentStack passes no stack name.
     */
    public void pushPage(BaseScreenFragment page, BaseScreenFragment backcall, String idx, int id)
    {
        showPages(page, backcall, idx, id, true);
    }

    public void pushPageOnCurrentStack(BaseScreenFragment page, BaseScreenFragment backcall, int id)
    {
        showPages(page, backcall, null, id, true);
    }

    /**
     * Creates the root page of a named section and pushes it onto that section's stack. Connection
     * gets the two-tab outbound and return request view. Departure gets a connection list when
     * line live maps are active, and a departure form otherwise. Any other name throws
     * IllegalArgumentException.
     */
    private void openSectionByName(String pageName)
    {
        if ("main".equals(pageName))
        {
            MainMenuScreen mp = new MainMenuScreen(this);
            pushPages(mp, null, "main", 12);
        }
        else if ("connection".equals(pageName))
        {
            ConnectionRequestScreen hinPage = new ConnectionRequestScreen(this);
            ConnectionRequestScreen rueckPage = new ConnectionRequestScreen(this);
            rueckPage.setDateRangeMode(true);
            RouteTabbedView pager = new RouteTabbedView(this, new ConnectionRequestScreen[] { hinPage, rueckPage }, new String[] {
                    getResources().getText(R.string.haf_req_tab_hin).toString(), getResources().getText(R.string.haf_req_tab_hinrueck).toString() });

            pushPages(pager, null, "connection", 12);
        }
        else if ("departure".equals(pageName))
        {
            if (getConfig().isLineLiveMapsActive())
            {
                ConnectionListScreen clp = new ConnectionListScreen(this, null, null);
                pushPages(clp, null, "departure", 12);
            }
            else
            {
                DepartureArrivalForm dp = new DepartureArrivalForm(this, null);
                pushPages(dp, null, "departure", 12);
            }
        }
        else if ("location".equals(pageName))
        {
            LocationItem location = new LocationItem();
            location.setType(98);
            StationActionsScreen sap = new StationActionsScreen(this, location, null);
            pushPages(sap, null, "location", 12);
        }

        else if ("favorites".equals(pageName))
        {
            FavoritesScreen fp = new FavoritesScreen(this);
            pushPages(fp, null, "favorites", 12);
        }
        else if ("tickets".equals(pageName))
        {
            DbTicketsPage ticketPage = new DbTicketsPage(this, null);
            pushPages(ticketPage, null, "tickets", 12);
        }
        else if ("push".equals(pageName))
        {
            PushSubscriptionsScreen screen = new PushSubscriptionsScreen(this, null);
            pushPages(screen, null, "push", 12);
        }
        else if ("news".equals(pageName))
        {
            RssChannelListScreen screen = new RssChannelListScreen(this, null);
            pushPages(screen, null, "news", 12);
        }
        else if ("home".equals(pageName))
        {
            SearchFragment home = new SearchFragment(this, null);
            pushPages(home, null, "home", 12);
        }
        else if ("trainsearch".equals(pageName))
        {
            TrainSearchForm trainSearchForm = new TrainSearchForm(this, null);
            pushPages(trainSearchForm, null, "trainsearch", 12);
        }
        else
        {
            throw new IllegalArgumentException("no such stack: " + pageName);
        }
    }

    /**
     * Switches to the named section through a TabSwitchTask on the UI thread and waits for it.
     */
    public void openStack(final String category)
    {
        runOnUiThreadAndWait(new TabSwitchTask(this, category));
    }

    /**
     * Returns the first page pushed (index 0) of the named stack, or null when no stack has that
     * name.
     */
    public BaseScreenFragment getStackTop(String category)
    {
        return backStacks.containsKey(category) ? backStacks.get(category).get(0) : null;
    }

    /**
     * Runs a DialogShowTask for the page on the UI thread and waits up to four seconds.
     */
    public void pushDialog(BaseScreenFragment page)
    {
        runOnUiThreadAndWait(new DialogShowTask(this, page));
    }

    /**
     * Runs a FragmentShowTask for the page on the UI thread and waits up to four seconds.
     */
    public void queuePage(BaseScreenFragment page)
    {
        runOnUiThreadAndWait(new FragmentShowTask(this, page));
    }

    public void setAcceptsResult(boolean val)
    {
        acceptsResult = val;
    }

    private void showPageInternal(BaseScreenFragment page, int id)
    {
        showPageAsync(page, id, false);
    }

    /**
     * Records screen as the page to draw and starts a UiUpdateTask on a new thread with the flags
     * and the run value. A repeat request for the page already active, while the layout is in
     * place, is dropped.
     */
    private void showPageAsync(final BaseScreenFragment screen, int id, final boolean run)
    {
        if (screen == this.activePage && this.layoutPending)
        {
            return;
        }
        this.activePage = screen;

        final int i = id;
        Thread thread = new Thread(new UiUpdateTask(this, run, i));
        thread.start();
    }

    private void ignoreIndexValue(final int index)
    {
        // no-op
    }

    /**
     * Draws activePage. With a tab bar (menu bar mode not 0), the layout is built once, and
     * nothing happens when the page is already shown or is a dialog holder. Otherwise a
     * PageFragment replaces the content frame, with animations chosen from the old and new pages.
     * In mode 0 the page itself replaces the window content and shownPage is not updated.
     */
    private void renderActivePage()
    {
        if (TalnolorUtils.getMenuBarMode(this) != 0)
        {
            if (!layoutPending)
            {
                setupContentView(activePage.getLayoutResId());
            }
            if (activePage == shownPage || activePage instanceof AbstractDialogHolder)
            {
                return;
            }

            // create our new Fragment
            PageFragment newFragment = new PageFragment(this, activePage);

            // create a FragmentTransaction to begin the transaction and replace the Fragment
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.disallowAddToBackStack();

            // When the page being left is refreshable or tabbed, the new fragment gets a
            // FragmentCallback.
            if (newFragment != null && activePage != shownPage && (shownPage instanceof Refreshable || shownPage instanceof RouteTabbedView))
            {
                newFragment.setCallback(new FragmentCallback(this));
            }

            if (shownPage != null && !(shownPage instanceof AbstractDialogHolder) && activePage != shownPage)
            {
                fragmentTransaction.setCustomAnimations(activePage.getEnterAnimation(shownPage), shownPage.getExitAnimation(activePage));
            }

            // replace the content frame with the new PageFragment
            fragmentTransaction.replace(65536, newFragment);

            // commit the transaction
            fragmentTransaction.commitAllowingStateLoss();
            // Pending transactions run at once, so the new fragment is in place before the page is
            // refreshed below.
            fragmentManager.executePendingTransactions();

            if (activePage instanceof Refreshable)
            {
                ((Refreshable) activePage).refresh();
            }
            else if (activePage instanceof RouteTabbedView)
            {
                ((RouteTabbedView) activePage).getPager().refresh();
            }

            // Recorded after the commit, so the next call can skip this page and animate away from
            // it.
            shownPage = activePage;
        }
        else
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.disallowAddToBackStack();
            ft.replace(android.R.id.content, activePage);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Takes every child of the navigation bar's row as a ToggleButton and translates its on and
     * off labels, using the label text as the key. It attaches a click handler chosen by the
     * button's tag. A push tab is hidden when push is disabled, and unknown tags get no handler.
     */
    private void setupTabs()
    {

        ViewGroup parentGroup;
        // A navigation bar that has children holds its buttons in its first child, such as the row
        // inside a scroll view; otherwise the bar itself is searched.
        if (navBar.getChildCount() > 0)
        {
            parentGroup = (ViewGroup) navBar.getChildAt(0);
        }
        else
        {
            parentGroup = navBar;
        }

        final int children = parentGroup.getChildCount();

        // get reference to all the tabButtons
        tabButtons = new ToggleButton[children];

        for (int i = 0; i < children; i++)
        {
            tabButtons[i] = (ToggleButton) parentGroup.getChildAt(i);
            tabButtons[i].setTextOn(TalnolorTexts.getText(tabButtons[i].getTextOn().toString()));
            tabButtons[i].setTextOff(TalnolorTexts.getText(tabButtons[i].getTextOff().toString()));
            // Attach a click listener to each tab
            if (tabButtons[i].getTag().equals("connection"))
            {
                tabButtons[i].setOnClickListener(new ConnectionTabClick(this));
            }
            else if (tabButtons[i].getTag().equals("location"))
            {
                tabButtons[i].setOnClickListener(new LocationTabClick(this));
            }
            else if (tabButtons[i].getTag().equals("departure"))
            {
                tabButtons[i].setOnClickListener(new DepartureTabClick(this));
            }
            else if (tabButtons[i].getTag().equals("favorites"))
            {
                tabButtons[i].setOnClickListener(new FavoritesTabClick(this));
            }
            else if (tabButtons[i].getTag().equals("push"))
            {
                if (TalnolorUtils.isPushEnabled(this))
                {
                    tabButtons[i].setOnClickListener(new PushTabClick(this));
                }
                else
                {
                    tabButtons[i].setVisibility(View.GONE);
                }
            }
            else if (tabButtons[i].getTag().equals("news"))
            {
                tabButtons[i].setOnClickListener(new NewsTabClick(this));
            }
            else if (tabButtons[i].getTag().equals("tickets"))
            {
                tabButtons[i].setOnClickListener(new TicketsTabClick(this));
            }
            else if (tabButtons[i].getTag().equals("livemap"))
            {
                tabButtons[i].setOnClickListener(new LiveMapTabClick(this));
            }
            else if (tabButtons[i].getTag().equals("home"))
            {
                tabButtons[i].setOnClickListener(new HomeTabClick(this));
            }
            else if (tabButtons[i].getTag().equals("ontime"))
            {
                tabButtons[i].setOnClickListener(new OnTimeTabClick(this));
            }
            else if (tabButtons[i].getTag().equals("trainsearch"))
            {
                tabButtons[i].setOnClickListener(new TrainSearchTabClick(this));
            }
            else if (tabButtons[i].getTag().equals("main"))
            {
                tabButtons[i].setOnClickListener(new MainTabClick(this));
            }
            else if (tabButtons[i].getTag().equals("info"))
            {
                tabButtons[i].setOnClickListener(new InfoTabClick(this));
            }
        }

        // all visible tabButtons get the width of the widest label
        Paint pt = new Paint();
        // Tab limit from resources; when it is missing, every tab counts.
        int maxTabs = Integer.MAX_VALUE;
        try
        {
            maxTabs = getResources().getInteger(R.haf_maxTabs.DEFAULT);
        }
        catch (Resources.NotFoundException e)
        {
            maxTabs = Integer.MAX_VALUE;
        }

        // Example: labels 120 and 140 px wide, maxTabs 4 and a 720 x 1280 screen give min(140, 720
        // / 4 = 180) = 140, minus 2 = 138. Without a limit the widest label is used unchanged.
        int buttonWidth = 0;
        for (int index = 0; index < tabButtons.length; index++)
        {
            if (index >= maxTabs)
            {
                continue;
            }
            pt.set(tabButtons[index].getPaint());

            int buttonWidthOn = (int) pt.measureText(tabButtons[index].getTextOn().toString());
            int buttonWidthOff = (int) pt.measureText(tabButtons[index].getTextOff().toString());

            buttonWidth = Math.max(buttonWidth, buttonWidthOn);
            buttonWidth = Math.max(buttonWidth, buttonWidthOff);
        }
        if (maxTabs < Integer.MAX_VALUE)
        {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            buttonWidth = Math.min(buttonWidth, Math.min(metrics.widthPixels, metrics.heightPixels) / maxTabs);
            buttonWidth -= 2;
        }

        // Every button gets the same minimum width, and those at or beyond maxTabs are hidden.
        for (int index = 0; index < tabButtons.length; index++)
        {
            tabButtons[index].setMinimumWidth(buttonWidth);
            if (index >= maxTabs)
            {
                tabButtons[index].setVisibility(View.GONE);
            }
        }

        // In menu bar mode 2, the action bar shows the logo, the home icon and the up arrow, and
        // the progress indicator is turned off.
        if (TalnolorUtils.getMenuBarMode(this) == 2)
        {
            contentFrame.postInvalidate();
            ActionBar bar = getSupportActionBar();
            bar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME);
            bar.setDisplayHomeAsUpEnabled(true);
            setProgressBarIndeterminateVisibility(false);
        }
        refreshTabs();
    }

    /**
     * Syncs the tab buttons with the current section through a NavigationSyncTask on the UI
     * thread. Before setupTabs has found the buttons, it does nothing.
     */
    public void refreshTabs()
    {
        String category = getCurrentStackName();
        if (category != null && tabButtons != null)
        {
            runOnUiThreadAndWait(new NavigationSyncTask(this));
        }
    }

    /**
     * Inflates the main view to find the navigation bar and watches the bar's layouts for keyboard
     * changes. It creates the content frame once and sets it as content, then sets up the tabs.
     */
    private void setupContentView(int id)
    {
        // Set first, so renderActivePage does not rebuild the layout and showPageAsync drops
        // repeat requests for the active page.
        layoutPending = true;

        FrameLayout mainView = (FrameLayout) getLayoutInflater().inflate(R.layout.haf_mainview, null);
        navBar = (ViewGroup) mainView.findViewById(R.id.navBar);
        navBar.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(this));

        if (navBar instanceof HorizontalScrollView)
        {
            ((HorizontalScrollView) navBar).setFillViewport(true);
        }
        navBar.setScrollContainer(false);

        // The frame is created only once; its id 65536 is the container that renderActivePage
        // replaces.
        if (contentFrame == null)
        {
            contentFrame = new FrameLayout(this);
            contentFrame.setId(65536);
            contentFrame.setBackgroundResource(R.color.haf_background);
            setContentView(contentFrame);
        }

        setupTabs();
    }

    /**
     * True when the view is visible or its drawing rectangle overlaps the navigation bar's; each
     * rectangle is in its own view's coordinates.
     */
    private boolean isRectVisible(View view)
    {
        Rect r = new Rect();
        view.getDrawingRect(r);

        Rect r2 = new Rect();
        navBar.getDrawingRect(r2);

        return view.getVisibility() == View.VISIBLE || r.intersect(r2);
    }

    /**
     * Posts a toast task without waiting for it.
     */
    public void showMessage(String message, boolean showShort)
    {
        runOnUiThread(new ToastTask(this, message, showShort));
    }

    /**
     * Finishes this activity and starts the main activity class afresh with ACTION_MAIN.
     */
    public void restartApp()
    {
        finish();
        Intent i = new Intent(this, TalnolorApp.class);
        i.setAction(Intent.ACTION_MAIN);
        startActivity(i);
    }

    /**
     * A new listener is told the current section at once, as a change from null, so it starts in
     * step.
     */
    public void addDataListener(ResultListener listener)
    {
        if (listener != null)
        {
            this.dataListeners.add(listener);
            listener.onResult(null, getCurrentStackName());
        }
    }

    /**
     * Tells the data listeners that the navigation now stands at the given stack.
     */
    public void setNavigationKey(String name)
    {
        // The listeners get the old section name and the new one; currentStackName itself is not
        // changed here.
        dispatchDataChanged(getCurrentStackName(), name);
    }

    /**
     * The notification is posted to the UI thread without waiting, so listeners run later even
     * when this is called on the UI thread.
     */
    private void dispatchDataChanged(String name, String value)
    {
        if (this.dataListeners != null)
        {
            runOnUiThread(new ListenerNotifier(this, name, value));
        }
    }

    /**
     * Without a top page or title, the bar shows only the logo background. Otherwise a title
     * layout, or a title-and-subtitle layout, becomes the custom view, centred with right padding
     * for either of the two home icons. The background is the inverted title for full-screen
     * pages, the divider title for the side home icon, and the plain title for all other pages.
     */
    public void updateActionBarTitle()
    {
        ActionBar bar = getSupportActionBar();
        if (topPage == null || topPage.getTitle() == null)
        {
            bar.setTitle(null);
            bar.setSubtitle(null);
            bar.setDisplayShowCustomEnabled(false);
            bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.haf_title_logo));
        }
        else
        {
            int layout = (topPage.getSubtitle() != null) ? R.layout.haf_titleandsub_text : R.layout.haf_title_text;
            LinearLayout ll = (LinearLayout) getLayoutInflater().inflate(layout, null);
            ((TextView) ll.findViewById(R.id.title)).setText(topPage.getTitle());
            if (topPage.getSubtitle() != null)
            {
                ((TextView) ll.findViewById(R.id.subtitle)).setText(topPage.getSubtitle());
            }
            if (topPage.getIconResId() == R.drawable.haf_action_home_side || topPage.getIconResId() == R.drawable.haf_action_home_close)
            {
                ll.setGravity(Gravity.CENTER);
                ll.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.haf_padding_actionbar), 0);
            }
            bar.setCustomView(ll, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            bar.setDisplayShowCustomEnabled(true);
            bar.setBackgroundDrawable(getResources().getDrawable(
                    topPage.isFullscreen() ? R.drawable.haf_title_inv : topPage.getIconResId() == R.drawable.haf_action_home_side ? R.drawable.haf_title_divider : R.drawable.haf_title));
        }
    }

    public void setHomeEnabled(boolean b)
    {
        this.homeEnabled = b;
    }

    // Accessors for the tasks in de.rendavia.mticket.response that switch tabs and screens for
    // this activity.

    public static HashMap<String, Stack<BaseScreenFragment>> getStacks(TalnolorBaseApp app)
    {
        // Returns the live map, so the tasks change the stacks in place.
        return app.backStacks;
    }

    /**
     * Builds a section's root page by name, as openSectionByName does.
     */
    public static void createStack(TalnolorBaseApp app, String name)
    {
        app.openSectionByName(name);
    }

    public static String getCurrentTab(TalnolorBaseApp app)
    {
        return app.currentStackName;
    }

    public static void setCurrentTab(TalnolorBaseApp app, String name)
    {
        app.currentStackName = name;
    }

    /**
     * The screen on top, a dialog included.
     */
    public static BaseScreenFragment getCurrentScreen(TalnolorBaseApp app)
    {
        return app.topPage;
    }

    public static void setCurrentScreen(TalnolorBaseApp app, BaseScreenFragment page)
    {
        app.topPage = page;
    }

    public static BaseScreenFragment getNextScreen(TalnolorBaseApp app)
    {
        return app.activePage;
    }

    /**
     * The page shown as a dialog over the stack, or null.
     */
    public static void setDialogScreen(TalnolorBaseApp app, BaseScreenFragment page)
    {
        app.currentPage = page;
    }

    /**
     * The flags of one stack update are collected in requestId.
     */
    public static void addTransitionFlag(TalnolorBaseApp app, int flag)
    {
        // Flags combine bitwise: adding 1 and then 4 leaves 5.
        app.requestId |= flag;
    }

    public static void displayScreen(TalnolorBaseApp app, BaseScreenFragment page, int flags)
    {
        app.showPageInternal(page, flags);
    }

    public static void presentScreen(TalnolorBaseApp app, BaseScreenFragment page, int flags, boolean run)
    {
        app.showPageAsync(page, flags, run);
    }

    public static void commitScreen(TalnolorBaseApp app)
    {
        app.renderActivePage();
    }

    /**
     * The flags go to a no-op, so this draws the active page exactly as commitScreen does.
     */
    public static void commitScreenTransition(TalnolorBaseApp app, int flags)
    {
        app.ignoreIndexValue(flags);
        app.renderActivePage();
    }

    public static void onTabChanged(TalnolorBaseApp app, String oldTag, String newTag)
    {
        app.dispatchDataChanged(oldTag, newTag);
    }

    public static List<ResultListener> getResultListeners(TalnolorBaseApp app)
    {
        return app.dataListeners;
    }

    public static ToggleButton[] getTabButtons(TalnolorBaseApp app)
    {
        return app.tabButtons;
    }

    /**
     * Uses the same test as isRectVisible: visible, or overlapping the navigation bar.
     */
    public static boolean isTabEnabled(TalnolorBaseApp app, View button)
    {
        return app.isRectVisible(button);
    }

    public static ViewGroup getBottomBar(TalnolorBaseApp app)
    {
        return app.navBar;
    }

    public static boolean isTabBarEnabled(TalnolorBaseApp app)
    {
        return app.hasNavigation;
    }

    public static boolean isListNavigationActive(TalnolorBaseApp app)
    {
        return app.active;
    }

    public static void setListNavigationActive(TalnolorBaseApp app, boolean active)
    {
        app.active = active;
    }

    public static ToggleButtonAdapter getNavigationAdapter(TalnolorBaseApp app)
    {
        return app.appSettings;
    }

    public static ImageView getTintedImage(TalnolorBaseApp app)
    {
        return app.colorFilterView;
    }

    public static void setTintedImage(TalnolorBaseApp app, ImageView view)
    {
        app.colorFilterView = view;
    }

    public static void findViewsWithTag(List<View> outViews, ViewGroup view, String desc)
    {
        collectMatchingViews(outViews, view, desc);
    }

    public static boolean isStartupCheckDisabled(TalnolorBaseApp app)
    {
        return app.startupCheckDisabled;
    }

    /**
     * Stores in the volatile ready field whether the startup sequence has finished.
     */
    public static void setStartupDone(TalnolorBaseApp app, boolean done)
    {
        app.ready = done;
    }

    /**
     * Updates the stack of tag for showing page over backcall and returns the transition flags
     * of that update.
     */
    public int updateStack(BaseScreenFragment page, BaseScreenFragment backcall, String tag, int id)
    {
        requestId = 0;
        // The task runs directly on the caller's thread instead of being posted, so the flags are
        // complete when this returns.
        new StackPushTask(this, tag, backcall, page, id).run();
        return requestId;
    }

    /**
     * Subclasses provide the navigation model, and pause and destroy their pages when the activity
     * pauses or is destroyed.
     */
    public abstract TreeNode getNavigationModel();

    public abstract void onPausePages();

    public abstract void onDestroyPages();
}
