/*
 * Builds and drives a journey request form: an outward JourneyRequest and a return JourneyRequest
 * held in static fields, edited through station search, map search, favorites, date pickers and
 * menu actions, then handed to ConnectionOverviewScreen by startRouteSearch. User input arrives
 * through the listener callbacks (onStationChosen, onJourneyChosen, onItemAction, the location
 * tracker callbacks), each of which changes the two requests and then redraws through
 * updateStartAndDestination, updateDateViews or refreshForm. prepareContent must run before any
 * method that reads requestScroller, since that view tree is only created by inflateRequestView.
 * Tapping a station field runs a two-stage animation: animateToInput builds and starts the
 * outgoing set, stores the reverse set in enterAnimation, and onEnterAnimation later extends and
 * starts it.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.talnolor.android.OnlineImageView;
import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafFavoritenListView;
import de.talnolor.framework.HafTextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Connection Request Screen.
 * <p>
 * Used for requesting a new connection, optionally together with a return connection.
 */
public class ConnectionRequestScreen extends BaseScreenFragment implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener, ItemActionListener, ResultCallback, LocationTrackerCallback, StationListener, JourneyListener {
    /**
     * Static, so it is shared by every instance; the constructor overwrites it from the app's
     * first-start state and clearFirstLaunch resets it once startup is finished.
     */
    public static boolean firstLaunch = true;
    /**
     * Read and cleared by showTutorialIfPending, so the tutorial helper is shown at most once per
     * true value.
     */
    public static boolean tutorialPending = false;
    static AlertDialog locationDialog;
    /**
     * The outward request and the return request are static: every instance of this screen (for
     * example sibling tabs updated by refreshOtherPages) reads and writes the same two objects,
     * and each constructor call replaces both.
     */
    static JourneyRequest connectionRequest;
    static JourneyRequest returnRequest;
    static boolean unusedFlag;
    /**
     * Static as well, so the via row's visibility outlives a single instance; refreshForm
     * reapplies it through setViaVisible.
     */
    private static boolean viaVisible;
    /**
     * Toggled by the two live-search menu entries and read by isDepartureNow; being static it
     * keeps its value across instances.
     */
    private static boolean liveSearchOn;
    /**
     * Both durations are computed in animateToInput (a quarter and the rest of the configured
     * total) and reused by onEnterAnimation for the reverse tab-bar animation.
     */
    long shortDuration;
    long longDuration;
    /**
     * Reverse animation built in animateToInput but not started there; onEnterAnimation adds the
     * tab-bar parts to it and starts it when the screen is shown again.
     */
    AnimationSet enterAnimation;
    /**
     * Only cancelled in onLeave when non-null.
     */
    AnimationSet pendingAnimation;
    /**
     * When non-null, showScreen runs it first and defers onEnterAnimation to its listener.
     */
    AnimationSet exitAnimation;
    /**
     * Label fade that every other part of enterAnimation is ordered before or with, so it serves
     * as the anchor for the extra animations added in onEnterAnimation.
     */
    ObjectAnimatorCompat labelFadeIn;
    /**
     * Non-null while the destination field shows the favorite layout; set by setFavoriteEndpoint
     * and cleared whenever a non-favorite destination is chosen. Several methods branch on this to
     * decide between the favorite and the plain field layout.
     */
    View destinationFavorite;
    /**
     * Same role as destinationFavorite for the start field.
     */
    View startFavorite;
    /**
     * List inside the form whose footer holds the buttons from favoriteButtons, rebuilt on each
     * refreshForm.
     */
    HafFavoritenListView favoritesList;
    View animationView;
    ViewGroup requestScroller;
    ViewGroup requestView;
    UserProfile lastResult;
    /**
     * Transport filter widget currently inserted at index 0 of the fromto layout; kept so
     * refreshFromTo can remove exactly this view before adding a new one.
     */
    private View fromToWidget;
    /**
     * Set in populateMenu; null until the menu has been built, which is why setViaVisible and
     * onEnterAnimation check it before touching menu items.
     */
    private Menu optionsMenu;
    /**
     * Three footer buttons created in inflateRequestView: index 0 home, index 1 office, index 2
     * without image or label. refreshForm relies on this order.
     */
    private Vector<LinearLayout> favoriteButtons = new Vector<>();
    /**
     * When true the form edits both outward and return times; when false only the outward
     * request's time is shown and edited.
     */
    private boolean dateRangeMode;
    /**
     * When true in single mode, the date field shows the "now" text and startRouteSearch replaces
     * the request time with the current time.
     */
    private boolean showNow;
    /**
     * Guards onEnterAnimation so its work runs once per visit; onLeave resets it.
     */
    private boolean enterStarted;
    /**
     * Set by setRequests after it has already rebuilt the filter widget, so the next
     * onEnterAnimation skips one refreshFromTo and then clears the flag.
     */
    private boolean skipRefresh;
    /**
     * Panel-themed dialog shown while the station and favorite animations run.
     */
    Dialog overlayDialog;
    /**
     * Height of the tab bar recorded in animateToInput before it is animated away, used by
     * onEnterAnimation to grow it back from 0 to this value.
     */
    private int tabBarHeight;
    /**
     * Width of the tapped station field at the start of animateToInput; the scale distances are
     * computed from it.
     */
    private int startWidth;

    /**
     * Initializes the connection request screen with the current position as start and the
     * filters of the current profile; the return request is set to the following day.
     *
     * @param parentContext the context
     */
    public ConnectionRequestScreen(TalnolorContext parentContext) {
        // Sets up both requests before any view exists: the outward request starts at a
        // current-position item (type 98) with an empty destination and the current time, and the
        // return request mirrors its endpoints.
        super(parentContext);

        showNow = true;

        LocationItem loc = new LocationItem();
        // 98 marks the current position
        loc.setType(98);
        loc.setName(parentContext.getContext().getString(R.string.haf_current_position));
        // Both requests take the product filters of the current cloud profile, so the filter
        // widget starts from the user's saved choice.
        connectionRequest = new JourneyRequest(loc, new LocationItem(), new DateTimeUtil());
        connectionRequest.setQixxitFilters(CloudAccount.getCurrentProfile().getPreferences().getProducts());

        // Return time is the current time with the day of month increased by one.
        DateTimeUtil then = new DateTimeUtil();
        then.setField(Calendar.DAY_OF_MONTH, then.getField(Calendar.DAY_OF_MONTH) + 1);
        returnRequest = new JourneyRequest(new LocationItem(), loc, then);
        returnRequest.setQixxitFilters(CloudAccount.getCurrentProfile().getPreferences().getProducts());

        // Overwrites the shared static flag from the app, so the newest instance decides the
        // first-launch state.
        firstLaunch = talnolorContext.getApp().isFirstStart();
        tutorialPending = firstLaunch || !talnolorContext.getApp().isTutorialShown() ? false : true;
    }

    private void clearFirstLaunch() {
        if (firstLaunch)
            firstLaunch = false;
    }

    /**
     * Shows the tutorial only while tutorialPending is set and clears the flag right after, so a
     * second call does nothing.
     */
    private void showTutorialIfPending() {
        if (tutorialPending) {
            ConnectionTutorialHelper tut = new ConnectionTutorialHelper(talnolorContext);
            tut.show();
            tutorialPending = false;
        }
    }

    /**
     * Called after the location dialog is dealt with (onProgress, onCancel and the dialog's
     * button); the tutorial check runs before firstLaunch is cleared.
     */
    final void finishStartup() {
        showTutorialIfPending();
        clearFirstLaunch();
    }

    /**
     * Change the screen from searching for one connection to searching for two connections. Will change the date fields to from and to if set to true.
     *
     * @param enabled true if searching for two connections, false if searching for one connection
     */
    public void setDateRangeMode(boolean enabled) {
        // The flag only changes what updateDateViews draws; which request gets passed on is
        // decided later by startRouteSearch and the date click handlers.
        this.dateRangeMode = enabled;

        updateDateViews();
    }

    /**
     * Inflates the request view, sets up its click listeners, the favorite footer buttons and the
     * banner.
     */
    private void inflateRequestView() {
        // Inflated without a parent; getContentView hands this tree to the caller that attaches
        // it.
        requestView = (ViewGroup) talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_connection_request_screen, null);
        requestScroller = (ViewGroup) requestView.findViewById(R.id.request_scroller);

        requestScroller.findViewById(R.id.conn_start).setOnClickListener(this);
        requestScroller.findViewById(R.id.conn_via).setOnClickListener(this);
        View start = requestScroller.findViewById(R.id.conn_destination);
        // With no favorite layout in the destination field, the plain field gets its destination
        // caption and two-line hint.
        if (destinationFavorite == null) {
            ((TextView) start.findViewById(R.id.label)).setText(R.string.haf_req_label_dest);
            ((TextView) start.findViewById(R.id.value1)).setHint(R.string.haf_req_hint_dest1);
            ((TextView) start.findViewById(R.id.value2)).setHint(R.string.haf_req_hint_dest2);

        }
        start.setOnClickListener(this);
        requestScroller.findViewById(R.id.conn_search).setOnClickListener(this);
        requestScroller.findViewById(R.id.conn_date_from).setOnClickListener(this);
        requestScroller.findViewById(R.id.conn_date_to).setOnClickListener(this);
        View mapsearch = requestScroller.findViewById(R.id.conn_mapsearch);
        ((TextView) mapsearch.findViewById(R.id.label)).setText(R.string.haf_req_label_map);

        // The map-search button is given id 100 so onClick can tell it apart from the layout ids
        // it checks.
        ImageButton ibtn = (ImageButton) mapsearch.findViewById(R.id.circle_button);
        ibtn.setBackgroundResource(R.drawable.haf_button_circle_search);
        ibtn.setId(100);
        ibtn.setOnClickListener(this);

        View layoutVia = requestScroller.findViewById(R.id.layout_via);
        ((TextView) layoutVia.findViewById(R.id.label)).setText(R.string.haf_req_label_via);
        // The delete button on the via row is wired to DismissClickListener, which receives this
        // screen.
        layoutVia.findViewById(R.id.delete_button).setOnClickListener(new DismissClickListener(this));

        favoritesList = (HafFavoritenListView) requestScroller.findViewById(R.id.conn_favorites);

        // Each footer button gets its inner circle button renamed to id 101; onClick maps 101 to
        // the favorite editor, so all three buttons open the same screen.
        LinearLayout fav = (LinearLayout) talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_btn_circle, null);
        ((ImageButton) fav.findViewById(R.id.circle_button)).setImageResource(R.drawable.haf_circle_fav_home);
        ((HafTextView) fav.findViewById(R.id.label)).setText(R.string.haf_home);
        fav.setClickable(true);
        fav.findViewById(R.id.circle_button).setId(101);
        fav.findViewById(101).setOnClickListener(this);
        favoriteButtons.add(fav);

        fav = (LinearLayout) talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_btn_circle, null);
        ((ImageButton) fav.findViewById(R.id.circle_button)).setImageResource(R.drawable.haf_circle_fav_office);
        ((HafTextView) fav.findViewById(R.id.label)).setText(R.string.haf_office);
        fav.setClickable(true);
        fav.findViewById(R.id.circle_button).setId(101);
        fav.findViewById(101).setOnClickListener(this);
        favoriteButtons.add(fav);

        // Third footer button keeps the layout's default image and label; refreshForm always adds
        // this one, while the first two appear only without favorites.
        fav = (LinearLayout) talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_btn_circle, null);
        fav.setClickable(true);
        fav.findViewById(R.id.circle_button).setId(101);
        fav.findViewById(101).setOnClickListener(this);
        favoriteButtons.add(fav);

        // Created once per inflation and shown by the animation methods to cover the screen while
        // views move.
        overlayDialog = new Dialog(talnolorContext.getContext(), android.R.style.Theme_Panel);

        // Banner visibility and image are set only once the app config is loaded; otherwise the
        // banner keeps its layout state, and onClick repeats the loaded check before acting.
        if (AppConfig.getInstance(talnolorContext).isLoaded()) {
            requestView.findViewById(R.id.qt_banner).setVisibility(
                    AppConfig.getInstance(talnolorContext).isDisruptorEnabled() ? View.VISIBLE
                            : View.GONE);
            ((OnlineImageView) requestView.findViewById(R.id.qt_banner)).setImageUrl(
                    AppConfig.getInstance(talnolorContext).getDisruptorImageUrl(), talnolorContext);
        }
        requestView.findViewById(R.id.qt_banner).setOnClickListener(this);

        // Needs requestScroller, so it must stay after the scroller lookup above.
        addFromToWidget();
    }

    /**
     * Replaces the filter widget so it shows the current filters of connectionRequest; does
     * nothing before the view tree exists.
     */
    final void refreshFromTo() {
        if (requestScroller != null) {
            ((LinearLayout) requestScroller.findViewById(R.id.fromto)).removeView(fromToWidget);
            addFromToWidget();
        }
    }

    /**
     * Builds a fresh TransportFilterView from the outward request's filters and inserts its view
     * at the top of the fromto layout; this screen receives its clicks, handled in onClick through
     * the haf_transport_filter_small id.
     */
    private void addFromToWidget() {
        TransportFilterView vv = new TransportFilterView(talnolorContext, connectionRequest.getQixxitFilters());
        fromToWidget = vv.getView(false);
        fromToWidget.setOnClickListener(this);
        ((LinearLayout) requestScroller.findViewById(R.id.fromto)).addView(fromToWidget, 0);
    }

    @Override
    public View getContentView() {
        return requestView;
    }

    @Override
    public void prepareContent() {
        // Inflates only on the first call; later calls reuse the same tree and only refresh its
        // content.
        if (requestView == null)
            inflateRequestView();
        refreshForm();
    }

    /**
     * Sets the headers of the {@link #requestView} to the favorite names, if they exist, or default
     * values otherwise.
     */
    final void refreshForm() {
        // Re-applies the static via state, which also resets both via locations when the row is
        // hidden.
        setViaVisible(viaVisible);

        updateStartAndDestination();

        updateDateViews();

        View start = requestScroller.findViewById(R.id.conn_destination);

        if (destinationFavorite == null) {
            ((TextView) start.findViewById(R.id.label)).setText(R.string.haf_req_label_dest);
            ((TextView) start.findViewById(R.id.value1)).setHint(R.string.haf_req_hint_dest1);
            ((TextView) start.findViewById(R.id.value2)).setHint(R.string.haf_req_hint_dest2);

        }

        // Favorites come from the current cloud profile at the time of the call.
        List<Favorite> favorites = CloudAccount.getCurrentProfile().getFavorites();

        // Removes every footer button first so repeated refreshes do not add duplicates;
        // exceptions are swallowed so a button that is not currently attached does not stop the
        // loop or the refresh.
        for (int i = 0; i < favoriteButtons.size(); i++) {
            try {
                favoritesList.removeFooterView(favoriteButtons.elementAt(i));
            } catch (Exception e) {

            }
        }

        // With no favorites the home and office buttons are offered; the third button is added in
        // every case and stays last.
        if (favorites.size() == 0) {

            favoritesList.addFooterView(favoriteButtons.elementAt(0), null, true);
            favoritesList.addFooterView(favoriteButtons.elementAt(1), null, true);
        }
        favoritesList.addFooterView(favoriteButtons.elementAt(2), null, true);
        favoritesList.setItemsCanFocus(false);

        // RefreshRunnable is posted to the scroller, so it runs on the UI thread after this method
        // has returned.
        requestScroller.post(new RefreshRunnable(this));

    }

    @Override
    public boolean populateMenu(TalnolorContext activity, Menu menu) {

        // Base items are inflated first; the items below are added to the same menu.
        super.populateMenu(activity, menu);

        optionsMenu = menu;

        activity.getApp().getMenuInflater().inflate(R.menu.menu_conn_request_overflow, menu);

        updateTravellerIcon();
        // Since && binds tighter than ||, the live-search entries appear when the outward request
        // is a departure, or when range mode is on and the return request is a departure.
        if (connectionRequest.isDeparture() || dateRangeMode && returnRequest.isDeparture()) {
            activity.getApp().getMenuInflater().inflate(R.menu.menu_conn_request_livesearch, menu);
            // Hides the entry whose id matches the current liveSearchOn state, so only the other
            // entry is visible; selecting either one flips the flag.
            MenuItem item = menu.findItem(liveSearchOn ? R.id.menu_livesearch_on : R.id.menu_livesearch_off);
            if (item != null) {
                item.setVisible(false);
            }

        }
        // Appends the number of valid travellers from a freshly loaded ticket profile, e.g. a
        // title of "Reductions" with 2 valid travellers becomes "Reductions (2)".
        MenuItem item = menu.findItem(R.id.menu_set_reductions);
        if (item != null) {
            TicketProfileStore store = new TicketProfileStore(talnolorContext);
            store.loadProfile(false);
            item.setTitle(String.format("%s (%d)", item.getTitle(), store.countValidTravellers()));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Every selection first pushes this screen with code 9, before the chosen action pushes
        // its own page.
        talnolorContext.getApp().pushPage(this, null, "connection", 9);

        switch (item.getItemId()) {
            case R.id.menu_searches:
                // Without a login the searches page is wrapped in a login screen opened in
                // register mode, which gets pv to continue to.
                final MySearchesPage pv = new MySearchesPage(talnolorContext, this, connectionRequest);
                if (CloudAccount.isLoggedIn())
                    talnolorContext.getApp().pushPageOnCurrentStack(pv, this, 7);
                else {
                    LoginRegisterScreen login = new LoginRegisterScreen(talnolorContext, pv);
                    login.setTitleIds(R.string.haf_caption_login_search, R.string.haf_caption_register_search);
                    login.setRegisterMode(true);

                    talnolorContext.getApp().pushPage(login, null, "register", 12);

                }
                break;

            case R.id.menu_travellers:
                talnolorContext.getApp().pushPageOnCurrentStack(new TravellerScreen(talnolorContext, this), this, 7);
                break;

            case R.id.menu_return:
                // Swaps the trip direction: the outward request takes the return request's
                // endpoints and the return request gets them reversed. Example: outward A to B and
                // return B to A become outward B to A and return A to B. The favorite layouts are
                // dropped so updateEndpoint rebuilds both fields.
                destinationFavorite = null;
                startFavorite = null;
                connectionRequest.setStartLocation(returnRequest.getStartLocation());
                connectionRequest.setTargetLocation(returnRequest.getTargetLocation());
                returnRequest.setStartLocation(connectionRequest.getTargetLocation());
                returnRequest.setTargetLocation(connectionRequest.getStartLocation());

                updateStartAndDestination();
                // Sibling request screens share the static requests but not their views, so they
                // are told to redraw.
                refreshOtherPages();
                break;

            // Resets the start to a current-position item and asks the tracker for a position with
            // this screen as callback, using the same arguments as onCancel.
            case R.id.menu_home:
                LocationItem loc = new LocationItem();
                loc.setType(98);
                loc.setName(talnolorContext.getContext().getString(R.string.haf_current_position));
                connectionRequest.setStartLocation(loc);
                returnRequest.setTargetLocation(loc);
                LocationTracker.getInstance(talnolorContext).requestLocation(90000, Integer.MAX_VALUE, 300000, this);

                updateStartAndDestination();
                refreshOtherPages();
                break;

            case R.id.menu_products:
                connectionRequest.setQixxitFilters(CloudAccount.getCurrentProfile().getPreferences().getProducts());
                connectionRequest.setQixxitFilters(CloudAccount.getCurrentProfile().getPreferences().getProducts());
                refreshFromTo();

                refreshOtherPages();
                break;

            case R.id.menu_share_position:
                ShareDialog.showShareDialog(talnolorContext);
                break;

            case R.id.menu_change_language:
                // Offers the supported languages in a single-choice dialog; the current locale's
                // language code is looked up in the code list.
                final Resources resources = talnolorContext.getApp().getBaseContext().getResources();
                final Locale curLocale = resources.getConfiguration().locale;
                final String[] languages = resources.getStringArray(R.array.haf_supported_languages);
                final String[] langcodes = resources.getStringArray(R.array.haf_supported_language_codes);
                // One-element array so the item listener and the accept listener share the chosen
                // index.
                final int[] selected = new int[]{-1};

                // A negative result from binarySearch means the code was not found.
                int i = Arrays.binarySearch(langcodes, curLocale.getLanguage());
                // not found: fall back to the second language
                if (i < 0)
                    i = 1;

                selected[0] = i;

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(talnolorContext.getContext());
                dialogBuilder.setTitle(R.string.haf_menu_change_language);

                dialogBuilder.setSingleChoiceItems(languages, i, new SelectedIndexListener(this, selected));

                dialogBuilder.setNegativeButton(R.string.haf_button_abort, new DismissOnClickListener(this));

                // LanguageChooser gets the code list, the shared index and the current locale to
                // act on acceptance.
                dialogBuilder.setPositiveButton(R.string.haf_button_accept, new LanguageChooser(this, langcodes, selected, curLocale));
                dialogBuilder.create().show();
                break;

            // Both live-search entries invert the same flag; the menu is rebuilt by populateMenu,
            // which shows the entry for the new state.
            case R.id.menu_livesearch_off:
                liveSearchOn = !liveSearchOn;
                break;

            case R.id.menu_livesearch_on:
                liveSearchOn = !liveSearchOn;
                break;

            // Only this case reports the item as handled; the others return false.
            case R.id.menu_addvia:
                setViaVisible(true);
                ret = true;
                break;

            case R.id.menu_set_reductions:
                talnolorContext.getApp().pushPageOnCurrentStack(new TravellerReductionsScreen(talnolorContext, this, null, null), this,
                        7);
                break;
        }
        return ret;
    }

    /**
     * Shows or hides the via station in the request form and updates {@link #viaVisible} with the
     * same value. If the station is not visible, its value will be reset on both outward and return
     * requests.
     *
     * @param viaVisible if the via station should be visible
     */
    private void setViaVisible(boolean viaVisible) {
        // Writes the static field, so the state applies to every instance and is re-applied by
        // refreshForm.
        this.viaVisible = viaVisible;
        if (this.viaVisible) {
            requestScroller.findViewById(R.id.layout_via).setVisibility(View.VISIBLE);
            updateEndpoint(R.id.conn_via);
            requestScroller.findViewById(R.id.layout_spacer).setVisibility(View.GONE);

            // While the via row is visible the add-via item is removed; hiding the row invalidates
            // the menu so populateMenu adds it again.
            if (optionsMenu != null)
                optionsMenu.removeItem(R.id.menu_addvia);
        } else {
            requestScroller.findViewById(R.id.layout_via).setVisibility(View.GONE);
            requestScroller.findViewById(R.id.layout_spacer).setVisibility(View.VISIBLE);

            if (optionsMenu != null)
                talnolorContext.getApp().invalidateOptionsMenu();

            // Hiding the row also clears via slot 0 on both requests, so a hidden via never takes
            // part in a search.
            connectionRequest.setViaLocation(0, null);
            returnRequest.setViaLocation(0, null);
        }
    }

    /**
     * Updates the start, via (if visible) and destination stations.
     */
    final void updateStartAndDestination() {
        // The via row is redrawn only while visible.
        updateEndpoint(R.id.conn_start);

        if (this.viaVisible)
            updateEndpoint(R.id.conn_via);

        updateEndpoint(R.id.conn_destination);
    }

    /**
     * Updates the station of a given view (conn_start, conn_destination, (conn_via)) in the {@link
     * #requestView}.
     *
     * @param itemId The view's id
     */
    private void updateEndpoint(int itemId) {
        // A value of -1 leaves the views untouched.
        if (itemId != -1) {
            LocationItem loc = null;

            switch (itemId) {
                case R.id.conn_destination:
                    String dest = connectionRequest.getTargetLocation().getName();

                    // If the start or destination name equals a favorite's title, the field is
                    // switched to the favorite layout and the method returns before the plain-text
                    // code below; otherwise the favorite field is cleared.
                    if (Favorite.findByTitle(dest) != null) {

                        Favorite fav = Favorite.findByTitle(dest);
                        setFavoriteEndpoint(fav, true, R.string.haf_req_label_dest);
                    } else {
                        destinationFavorite = null;
                    }

                    // A plain destination needs the text layout back: when value1 is missing the
                    // favorite layout is in place, so it is replaced with the standard circle
                    // elements and measured and laid out at once so the new children have sizes
                    // right away.
                    if (destinationFavorite == null) {

                        ViewGroup destinationGroup = (ViewGroup) requestScroller.findViewById(R.id.conn_destination);
                        if (destinationGroup.findViewById(R.id.value1) == null) {

                            destinationGroup.removeAllViews();
                            talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_input_circle_elements, destinationGroup, true);
                            destinationGroup.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            destinationGroup.layout(0, 0, destinationGroup.getMeasuredWidth(), destinationGroup.getMeasuredHeight());

                        }
                    } else {
                        // After setFavoriteEndpoint the favorite layout is already showing and has
                        // no text views for the code below.
                        return;
                    }
                    loc = connectionRequest.getTargetLocation();
                    break;

                case R.id.conn_start:
                    String start = connectionRequest.getStartLocation().getName();

                    if (Favorite.findByTitle(start) != null) {

                        Favorite fav = Favorite.findByTitle(start);
                        setFavoriteEndpoint(fav, false, R.string.haf_req_label_start);
                    } else {
                        startFavorite = null;
                    }

                    if (startFavorite == null) {
                        ViewGroup startGroup = (ViewGroup) requestScroller.findViewById(R.id.conn_start);
                        if (startGroup.findViewById(R.id.value1) == null) {
                            startGroup.removeAllViews();
                            talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_input_circle_elements, startGroup, true);
                            startGroup.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                            startGroup.layout(0, 0, startGroup.getMeasuredWidth(), startGroup.getMeasuredHeight());

                        }
                    } else {
                        return;
                    }

                    loc = connectionRequest.getStartLocation();
                    break;

                // The via row has no favorite handling; it shows whatever is in via slot 0, which
                // may be null.
                case R.id.conn_via:
                    loc = connectionRequest.getViaLocation(0);
                    break;
            }

            // The three text rows are main (edit), top (value1) and bottom (value2) of the chosen
            // field.
            final View locationView = requestScroller.findViewById(itemId);
            TextView main = (TextView) locationView.findViewById(R.id.edit);
            TextView top = (TextView) locationView.findViewById(R.id.value1);
            TextView bottom = (TextView) locationView.findViewById(R.id.value2);

            ((TextView) locationView.findViewById(R.id.label)).setText(itemId == R.id.conn_start ? R.string.haf_req_label_start : itemId == R.id.conn_destination ? R.string.haf_req_label_dest : R.string.haf_req_label_via);

            // Both strings stay empty when loc is null, which later leads to the empty-field
            // branch and, for the destination, the hints.
            String mainString = "";
            String bottomString = "";


            final Resources r = talnolorContext.getContext().getResources();
            final float metricsdensity = r.getDisplayMetrics().density;

            String name = null;

            // For a favorite station with an address the name goes in the main row and the address
            // below; if there is no name, the address takes the main row and the second row gets a
            // blank.
            if (loc != null) {
                bottomString = " ";
                if (FavoritesPage.isFavoriteStation(talnolorContext, loc) && loc.getAddress() != null) {
                    if (loc.getName() == null)
                        bottomString = " ";
                    else
                        bottomString = loc.getAddress();

                    if (loc.getName() == null)
                        mainString = loc.getAddress();
                    else
                        mainString = loc.getName();
                } else if (loc.getName() != null) {
                    mainString = loc.getName();
                }

                name = mainString;
            }

            // A name with ", " after its first character is split: the main row gets the text
            // before the first comma and the second row the text after ", ". Example: "Berlin,
            // Hauptbahnhof" gives main "Berlin" and second row "Hauptbahnhof".
            if (name != null && name.indexOf(", ") > 0) {
                mainString = name.substring(0, name.indexOf(','));
                bottomString = name.substring(name.indexOf(", ") + 2);
            }

            // Typefaces are fetched by string key; a field with a name switches to the other pair
            // of keys further down.
            Typeface tf = HafTextView.getTypeface(talnolorContext.getContext(), String.valueOf(0));
            Typeface tfBold = HafTextView.getTypeface(talnolorContext.getContext(), String.valueOf(7));

            // A current-position item shows the fixed caption in the main row; the resolved name
            // and second line become hints, and the text rows are emptied so hints can show.
            if (loc != null && loc.getType() == 98) {
                main.setText(R.string.haf_req_current_pos);
                // Dividing the pixel dimension by the display density turns it into the unit
                // setTextSize expects by default.
                main.setTextSize(r.getDimension(R.dimen.haf_text_size_xxlarge) / metricsdensity);

                top.setText("");
                bottom.setText("");

                // Unresolved, the position is named with the caption itself (getAddressFromLocation):
                // no hint then, or the caption shows twice.
                top.setHint(mainString.equals(main.getText().toString()) ? "" : mainString);
                bottom.setHint(bottomString);
            } else {
                main.setText(mainString);
                top.setText(bottomString);

                // Empty name: large text and empty rows. Otherwise the second line is split over
                // the two small rows by fitTextToWidth and the main row uses the smaller size.
                if (name == null || "".equals(name)) {
                    main.setTextSize(r.getDimension(R.dimen.haf_text_size_xxlarge) / metricsdensity);
                    top.setText("");
                    bottom.setText("");
                } else {
                    tf = HafTextView.getTypeface(talnolorContext.getContext(), String.valueOf(6));
                    tfBold = HafTextView.getTypeface(talnolorContext.getContext(), String.valueOf(8));
                    String otherRow = fitTextToWidth(top, bottomString);
                    main.setTextSize(r.getDimension(R.dimen.haf_text_size_large) / metricsdensity);

                    bottom.setText(otherRow);
                }
            }

            // An empty destination always ends with the destination hints, whichever branch ran
            // above.
            if ("".equals(main.getText().toString()) && itemId == R.id.conn_destination) {
                top.setHint(R.string.haf_req_hint_dest1);
                bottom.setHint(R.string.haf_req_hint_dest2);
            }

            // The bold typeface goes on the main row and the regular one on both small rows.
            main.setTypeface(tfBold);
            top.setTypeface(tf);
            bottom.setTypeface(tf);
        }
    }

    /**
     * Puts as much of the text into the view as fits its width, breaking at a space or hyphen,
     * and returns the remainder.
     */
    private String fitTextToWidth(TextView tv, String s) {
        // Measures with the view's current width, so the view must already be laid out; a width of
        // 0 makes any non-empty text too wide.
        Rect bounds = new Rect();
        int outerwidth = tv.getWidth();
        int i = s.length();
        tv.getPaint().getTextBounds(s, 0, i, bounds);
        String other = " ";
        // Breaking only happens when the full text is too wide and contains a space or hyphen;
        // otherwise the whole text goes into the view and a single blank is returned.
        if (bounds.width() > outerwidth && (s.indexOf(" ") != -1 || s.indexOf("-") != -1)) {
            // Steps back one separator at a time and measures the prefix up to and including it,
            // until the prefix fits or no separator is left. Example: "Am Markt 12" that does not
            // fit measures "Am Markt " and, if still too wide, "Am ".
            while ((s.lastIndexOf(" ", i - 1) != -1 || s.lastIndexOf("-", i - 1) != -1) && bounds.width() > outerwidth) {
                i = Math.max(s.lastIndexOf(" ", i - 1), s.lastIndexOf("-", i - 1));
                tv.getPaint().getTextBounds(s, 0, i + 1, bounds);
            }

            // The separator stays at the end of the first row; the rest, e.g. "Markt 12", is
            // returned for the next row.
            tv.setText(s.substring(0, i + 1));
            other = s.substring(i + 1);
        } else {
            tv.setText(s);
        }
        return other;
    }

    /**
     * Updates the start and destination time fields in the {@link #requestView}.
     * <p>
     * If {@link #dateRangeMode} is enabled, both departure and arrival times will be displayed; else,
     * only the selected
     * one. <br> If {@link #showNow} is enabled, shows "now" instead of the current time.
     */
    final void updateDateViews() {
        // Does nothing before the view tree exists, so setDateRangeMode may be called earlier.
        if (requestScroller != null) {
            // Range mode shows both fields: "from" holds the outward time and "to" holds the
            // return time, each with its departure or arrival label, and the "now" text is hidden
            // in both.
            if (dateRangeMode) {
                requestScroller.findViewById(R.id.conn_date_from).setVisibility(View.VISIBLE);
                requestScroller.findViewById(R.id.conn_date_to).setVisibility(View.VISIBLE);

                View from = requestScroller.findViewById(R.id.conn_date_from);
                DateTimeUtil reqTime = connectionRequest.getRequestTime();

                if (connectionRequest.isDeparture()) {
                    ((TextView) from.findViewById(R.id.valueAnAb)).setText(R.string.haf_req_departure);
                } else {
                    ((TextView) from.findViewById(R.id.valueAnAb)).setText(R.string.haf_req_arrival);
                }

                ((TextView) from.findViewById(R.id.valueDate)).setText(TalnolorTexts.formatDayLabel(talnolorContext, reqTime));
                ((TextView) from.findViewById(R.id.valueTime)).setText(TalnolorTexts.formatClock(reqTime) + " " + talnolorContext.getContext().getResources().getString(R.string.haf_req_hour));

                from.findViewById(R.id.valueDate).setVisibility(View.VISIBLE);
                from.findViewById(R.id.valueTime).setVisibility(View.VISIBLE);
                from.findViewById(R.id.valueNow).setVisibility(View.GONE);
                from.findViewById(R.id.valueAnAb).setVisibility(View.VISIBLE);

                ((TextView) from.findViewById(R.id.labelDate)).setText(R.string.haf_req_label_from);

                View to = requestScroller.findViewById(R.id.conn_date_to);
                DateTimeUtil retTime = returnRequest.getRequestTime();

                if (returnRequest.isDeparture()) {
                    ((TextView) to.findViewById(R.id.valueAnAb)).setText(R.string.haf_req_departure);
                } else {
                    ((TextView) to.findViewById(R.id.valueAnAb)).setText(R.string.haf_req_arrival);
                }

                ((TextView) to.findViewById(R.id.valueDate)).setText(TalnolorTexts.formatDayLabel(talnolorContext, retTime));
                ((TextView) to.findViewById(R.id.valueTime)).setText(TalnolorTexts.formatClock(retTime) + " " + talnolorContext.getContext().getResources().getString(R.string.haf_req_hour));

                to.findViewById(R.id.valueDate).setVisibility(View.VISIBLE);
                to.findViewById(R.id.valueTime).setVisibility(View.VISIBLE);
                to.findViewById(R.id.valueAnAb).setVisibility(View.VISIBLE);
                to.findViewById(R.id.valueNow).setVisibility(View.GONE);

                ((TextView) to.findViewById(R.id.labelDate)).setText(R.string.haf_req_label_to);

            } else {
                // Single mode uses one slot: a departure is shown in the "from" field, an arrival
                // in the "to" field, and the other field is made INVISIBLE so it keeps its space.
                View date;

                if (connectionRequest.isDeparture()) {
                    date = requestScroller.findViewById(R.id.conn_date_from);
                    date.setVisibility(View.VISIBLE);
                    requestScroller.findViewById(R.id.conn_date_to).setVisibility(View.INVISIBLE);
                    // The departure or arrival caption is written only when "now" is off; with
                    // "now" on the label is left as it is.
                    if (!showNow)
                        ((TextView) date.findViewById(R.id.labelDate)).setText(R.string.haf_req_departure);
                } else {
                    date = requestScroller.findViewById(R.id.conn_date_to);
                    requestScroller.findViewById(R.id.conn_date_from).setVisibility(View.INVISIBLE);
                    date.setVisibility(View.VISIBLE);
                    if (!showNow)
                        ((TextView) date.findViewById(R.id.labelDate)).setText(R.string.haf_req_arrival);
                }

                ((TextView) date.findViewById(R.id.valueDate)).setText(TalnolorTexts.formatDayLabel(talnolorContext, connectionRequest.getRequestTime()));
                ((TextView) date.findViewById(R.id.valueTime)).setText(TalnolorTexts.formatClock(connectionRequest.getRequestTime()) + " " + talnolorContext.getContext().getResources().getString(R.string.haf_req_hour));

                // With showNow the date and time rows are hidden and the "now" text is shown
                // instead, although both rows are filled above.
                if (!showNow) {
                    date.findViewById(R.id.valueDate).setVisibility(View.VISIBLE);
                    date.findViewById(R.id.valueTime).setVisibility(View.VISIBLE);
                    date.findViewById(R.id.valueNow).setVisibility(View.GONE);
                } else {
                    date.findViewById(R.id.valueDate).setVisibility(View.GONE);
                    date.findViewById(R.id.valueTime).setVisibility(View.GONE);
                    date.findViewById(R.id.valueNow).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Needs optionsMenu to be set; callers only reach it after populateMenu has stored the menu.
     */
    private void updateTravellerIcon() {
        TicketProfileStore store = new TicketProfileStore(talnolorContext);
        store.loadProfile(false);
        int n = store.countTravellers();
        MenuItem item = optionsMenu.findItem(R.id.menu_travellers);
        if (item != null) {
            Drawable d;
            // One and two travellers have their own icons; any other count, including 0, draws the
            // number on the generic icon with a paint built from the app's resources.
            switch (n) {
                case 1:
                    d = talnolorContext.getContext().getResources().getDrawable(R.drawable.haf_action_traveller_1);
                    break;

                case 2:
                    d = talnolorContext.getContext().getResources().getDrawable(R.drawable.haf_action_traveller_2);
                    break;

                default:
                    Paint paint = new Paint();
                    final Resources r = talnolorContext.getContext().getResources();
                    paint.setColor(r.getColor(R.color.haf_prim_grey_trans_light));
                    paint.setTextSize(r.getDimension(R.dimen.haf_text_size_label));
                    paint.setStyle(Paint.Style.FILL);
                    paint.setAntiAlias(true);
                    paint.setTypeface(HafTextView.getTypeface(talnolorContext.getContext(), String.valueOf(9)));
                    d = TextOverlayBuilder.create(talnolorContext).setDrawableRes(R.drawable.haf_action_traveller_n).setText("" + n).setPaint(paint).build();
                    break;
            }

            item.setIcon(d);
        }
    }

    /**
     * On SDK levels below 11 the station search opens directly; otherwise the tapped field is
     * copied into an overlay that grows to nearly the scroller's width while the rest of the form
     * fades and moves, and the search opens through the animation listeners.
     */
    private void animateToInput(View target) {

        if (TalnolorUtils.getSdkVersion() < 11) {
            openLocationSearch(target.getId());
        } else {
            // The overlay dialog is shown for the whole animation.
            overlayDialog.show();

            View text = null;
            AnimationSet drop = new AnimationSet();
            enterAnimation = new AnimationSet();


            // Example: a total of 800 ms gives shortDuration 200 and longDuration 600; since
            // longDuration is total minus short, their sum is the total again.
            int totalDuration = talnolorContext.getApp().getResources().getInteger(R.integer.request_circle_duration);


            shortDuration = totalDuration / 4;
            longDuration = totalDuration - shortDuration;

            // The placeholder view is cleared and refilled with a copy of the tapped field: the
            // favorite layout when that field shows a favorite, otherwise the plain layout with
            // its texts, size and hints.
            animationView = requestScroller.findViewById(R.id.station_animation);

            ((ViewGroup) animationView).removeAllViews();

            if (target.getId() == R.id.conn_destination && destinationFavorite != null) {

                talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_favinput_circle, (ViewGroup) animationView, true);
                ((ImageView) animationView.findViewById(R.id.fav_icon)).setImageDrawable(((ImageView) target.findViewById(R.id.fav_icon)).getDrawable());
                ((HafTextView) animationView.findViewById(R.id.fav_name)).setText(((HafTextView) target.findViewById(R.id.fav_name)).getText());
                text = destinationFavorite;
            } else if (target.getId() == R.id.conn_start && startFavorite != null) {

                talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_favinput_circle, (ViewGroup) animationView, true);
                ((ImageView) animationView.findViewById(R.id.fav_icon)).setImageDrawable(((ImageView) target.findViewById(R.id.fav_icon)).getDrawable());
                ((HafTextView) animationView.findViewById(R.id.fav_name)).setText(((HafTextView) target.findViewById(R.id.fav_name)).getText());
                ((HafTextView) animationView.findViewById(R.id.label)).setText(((HafTextView) target.findViewById(R.id.label)).getText());
                text = startFavorite;
            } else {

                talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_input_circle_elements, (ViewGroup) animationView, true);
                ((HafTextView) animationView.findViewById(R.id.label)).setText(((HafTextView) target.findViewById(R.id.label)).getText());
                ((HafTextView) animationView.findViewById(R.id.edit)).setText(((HafTextView) target.findViewById(R.id.edit)).getText());
                final Resources r = talnolorContext.getContext().getResources();
                final float metricsdensity = r.getDisplayMetrics().density;

                ((HafTextView) animationView.findViewById(R.id.edit)).setTextSize(((HafTextView) target.findViewById(R.id.edit)).getTextSize() / metricsdensity);
                ((HafTextView) animationView.findViewById(R.id.value1)).setText(((HafTextView) target.findViewById(R.id.value1)).getText());
                ((HafTextView) animationView.findViewById(R.id.value2)).setText(((HafTextView) target.findViewById(R.id.value2)).getText());

                ((HafTextView) animationView.findViewById(R.id.value1)).setHint(((HafTextView) target.findViewById(R.id.value1)).getHint());
                ((HafTextView) animationView.findViewById(R.id.value2)).setHint(((HafTextView) target.findViewById(R.id.value2)).getHint());
            }

            // Position of the tapped field relative to the scroller plus its scroll offset, which
            // gives the field's position in the scrolled content.
            int[] rootLoc = new int[2];
            requestScroller.getLocationOnScreen(rootLoc);
            int[] viewLoc = new int[2];
            target.getLocationOnScreen(viewLoc);

            int x = viewLoc[0] - rootLoc[0];
            int y = viewLoc[1] - rootLoc[1] + requestScroller.getScrollY();

            ((ViewGroup) animationView.getParent()).removeView(animationView);
            // The placeholder is moved into the scroller's first child at exactly the field's
            // position and size, so it starts over the real field.
            animationView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(target.getMeasuredWidth(), target.getMeasuredHeight());
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.leftMargin = x;
            lp.topMargin = y;
            ((ViewGroup) requestScroller.getChildAt(0)).addView(animationView, lp);

            // The pivot is set to the bottom centre, so scaling grows the copy upward and to both
            // sides.
            startWidth = target.getWidth();

            // set the pivot (the point to scale from) to the bottom centre of the view
            animationView.setPivotY(target.getHeight());
            animationView.setPivotX(target.getWidth() / 2);

            // Tops of the start block and the fromto block, used to decide which sections lie
            // below the tapped field and must move.
            final int start = requestScroller.findViewById(R.id.connection_start).getTop();
            final int fromto = requestScroller.findViewById(R.id.fromto).getTop();

            TabParentHeightEvaluator tabEvaluator = new TabParentHeightEvaluator(this);
            SpacerHeightEvaluator evaluator = new SpacerHeightEvaluator(this, target);


            LinearLayout.LayoutParams tabLp = (LinearLayout.LayoutParams) requestScroller.getRootView().findViewById(R.id.tab_content_view_tab).getLayoutParams();
            // Scale that widens the field to the scroller's width minus two medium margins.
            // Example: scroller 1080 px, margin 32 px and field 200 px give (1080 - 64) / 200 =
            // 5.08.
            final float targetScale = (requestScroller.getWidth() - talnolorContext.getContext().getResources().getDimension(R.dimen.haf_margin_medium) * 2) / target.getWidth();

            // Duration of the move is three times the upward distance d = y - scrollY + startWidth
            // - startWidth * targetScale * 0.61, at least 500 and at most the configured total.
            // Example with a total of 800: d = 100 gives 300, raised to 500; d = 300 gives 900,
            // capped at 800.
            longDuration = Math.min(Math.max((long) (Math.abs((y - requestScroller.getScrollY() + startWidth - startWidth * targetScale * 0.61f)) * 3), 500), longDuration + shortDuration);
            // The form is moved up by d only when d is positive; otherwise it stays at 0, so it
            // never moves down.
            ObjectAnimatorCompat trans = ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.connection_request), "translationY",
                    -(y - requestScroller.getScrollY() + startWidth - startWidth * targetScale * 0.61f) < 0 ? -(y - requestScroller.getScrollY() + startWidth - startWidth * targetScale * 0.61f) : 0).setDuration(longDuration);

            PanelInterpolator panelInterpolator = new PanelInterpolator(this);

            // Main set: the form moves, the copy scales, the start, fromto and destination blocks
            // shift up by the growth startWidth * (targetScale - 1) when they lie past the tapped
            // field, the spacer evaluator grows by the same amount, the copy's texts and icons
            // fade out, and the tab bar's parent slides up by the tab height in a quarter of the
            // time.
            drop.play(trans).with(ObjectAnimatorCompat.ofFloat(animationView, "scaleY", targetScale).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(animationView, "scaleX", targetScale).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.connection_start), "translationY",
                            y > requestScroller.findViewById(R.id.conn_start).getTop() + start ? -(startWidth * targetScale - startWidth) : 0).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.fromto), "translationY",
                            y > requestScroller.findViewById(R.id.layout_spacer).getTop() + fromto ? -(startWidth * targetScale - startWidth) : 0).setDuration(longDuration)).with(ObjectAnimatorCompat.ofValues(evaluator, 0,
                            (int) (startWidth * targetScale - startWidth)).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.conn_destination), "translationY",
                            y <= requestScroller.findViewById(R.id.conn_destination).getTop() && target.getId() != R.id.conn_via ? 0 : -(startWidth * targetScale - startWidth)).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(animationView.findViewById(R.id.label), "alpha", 0f).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(animationView.findViewById(R.id.edit) != null ? animationView.findViewById(R.id.edit) : animationView.findViewById(R.id.label), "alpha", 0f).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(animationView.findViewById(R.id.value1) != null ? animationView.findViewById(R.id.value1) : animationView.findViewById(R.id.label), "alpha", 0f).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(animationView.findViewById(R.id.value2) != null ? animationView.findViewById(R.id.value2) : animationView.findViewById(R.id.label), "alpha", 0f).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(animationView.findViewById(R.id.fav_icon) != null ? animationView.findViewById(R.id.fav_icon) : animationView.findViewById(R.id.label), "alpha", 0f).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(animationView.findViewById(R.id.fav_name) != null ? animationView.findViewById(R.id.fav_name) : animationView.findViewById(R.id.label), "alpha", 0f).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.getRootView().findViewById(R.id.tab_content_view_tab).getParent(), "translationY", -requestScroller.getRootView().findViewById(R.id.tab_content_view_tab).getHeight()).setDuration(longDuration / 4));
            drop.setInterpolator(panelInterpolator);

            // Saved before the tab bar is animated, so onEnterAnimation can restore it to this
            // height.
            tabBarHeight = requestScroller.getRootView().findViewById(R.id.tab_content_view_tab).getHeight();

            // The form's controls, the tab bar and the banner fade out over shortDuration, and the
            // whole group finishes before the move starts.
            drop.play(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.conn_date_from), "alpha", 0f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.conn_date_to), "alpha", 0f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.conn_mapsearch), "alpha", 0f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.conn_search), "alpha", 0f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.conn_favorites), "alpha", 0f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.delete_button), "alpha", 0f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.getRootView().findViewById(R.id.tab_content_view_tab), "alpha", 0f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(requestView.findViewById(R.id.qt_banner), "alpha", 0f).setDuration(shortDuration)).before(trans);
            labelFadeIn = ObjectAnimatorCompat.ofFloat(animationView.findViewById(R.id.label), "alpha", 1f).setDuration(longDuration);
            // Reverse set: everything goes back to its place and size, and only then labelFadeIn
            // and the other fades bring texts, icons and controls back.
            enterAnimation.play(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.connection_request), "translationY", 0).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(animationView, "scaleY", 1).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(animationView, "scaleX", 1).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.connection_start), "translationY", 0).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.fromto), "translationY", 0).setDuration(longDuration)).with(ObjectAnimatorCompat.ofValues(evaluator, (int) (startWidth * targetScale - startWidth),
                    0).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.conn_destination), "translationY", 0).setDuration(longDuration)).before(labelFadeIn);
            enterAnimation.play(labelFadeIn).with(ObjectAnimatorCompat.ofFloat(animationView.findViewById(R.id.edit) != null ? animationView.findViewById(R.id.edit) : animationView.findViewById(R.id.label), "alpha", 1f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(animationView.findViewById(R.id.value1) != null ? animationView.findViewById(R.id.value1) : animationView.findViewById(R.id.label), "alpha", 1f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(animationView.findViewById(R.id.value2) != null ? animationView.findViewById(R.id.value2) : animationView.findViewById(R.id.label), "alpha", 1f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(animationView.findViewById(R.id.fav_icon) != null ? animationView.findViewById(R.id.fav_icon) : animationView.findViewById(R.id.label), "alpha", 1f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(text != null ? text.findViewById(R.id.fav_icon) : animationView.findViewById(R.id.label), "alpha", 1f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(animationView.findViewById(R.id.fav_name) != null ? animationView.findViewById(R.id.fav_name) : animationView.findViewById(R.id.label), "alpha", 1f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.conn_date_from), "alpha", 1f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.conn_date_to), "alpha", 1f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.conn_mapsearch), "alpha", 1f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.conn_search), "alpha", 1f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.conn_favorites), "alpha", 1f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(requestView.findViewById(R.id.qt_banner), "alpha", 1f).setDuration(shortDuration)).with(ObjectAnimatorCompat.ofFloat(requestScroller.findViewById(R.id.delete_button), "alpha", 1f).setDuration(shortDuration));
            // enterAnimation is not started here; onEnterAnimation starts it when the screen is
            // shown again.
            enterAnimation.addListener(new InputCircleTransition(this, target, tabLp));
            drop.addListener(new SelectionTransition(this, target, drop));

            // Only the outgoing set runs now; SelectionTransition receives the target and this
            // set.
            drop.start();
        }
    }

    /**
     * Field id selects the search mode that comes back in onStationChosen: 3 for start, 4 for
     * destination, 800 for via; the via search is limited to request type 1. Any other id leaves
     * mode 0 and no types.
     */
    final void openLocationSearch(int id) {
        int mode = 0;
        int[] reqTypes = null;
        switch (id) {
            case R.id.conn_destination:
                mode = 4;
                break;
            case R.id.conn_via:
                mode = 800;
                reqTypes = new int[]{1};
                break;
            case R.id.conn_start:
                mode = 3;
                break;
        }

        // This screen is passed twice, as the two callbacks the search screen expects.
        StationSearchScreen ss = new StationSearchScreen(talnolorContext, talnolorContext.getApp().getResources().getString(R.string.haf_adress_or_station), this, this, mode, null, reqTypes, true);

        talnolorContext.getApp().pushPageOnCurrentStack(ss, null, 7);
    }

    /**
     * Opens a map page that follows the user's location and reports the chosen place back through
     * setLocationCallback with mode 3, the same mode onStationChosen uses for the start.
     */
    private void openMapSearch(View view) {

        GuidancePreviewPage map = new GuidancePreviewPage(talnolorContext, this, 1);

        map.loadStationIcons();

        map.applyLocations(this, 0);
        map.setLocationCallback(this, 3);
        map.setAutoRefresh(true);
        map.setFollowLocation(true);
        map.setShowToolbar(false);
        // Lays the blur bitmap between two fixed corner locations over the map.
        map.addRouteLine(new LocationItem("", -180000000, -89000000), new LocationItem("", 179000000, 89000000), BitmapFactory.decodeResource(talnolorContext.getContext().getResources(), R.drawable.haf_map_blur), 0.2f);

        map.setTitle(talnolorContext.getContext().getResources().getString(R.string.haf_surroundmap_title));

        talnolorContext.getApp().pushPageOnCurrentStack(map, null, 7);

        trackEvent("QIXXIT_DE_DE_AD_Search_OrtKarte", "QIXXIT_DE_DE_AD_Search");
    }

    /**
     * Replaces the children of the start or destination field with the favorite layout, storing
     * the inflated view in destinationFavorite or startFavorite; a captionId of 0 keeps the
     * layout's own label.
     */
    void setFavoriteEndpoint(Favorite fav, boolean is_dest, int captionId) {

        ViewGroup endpointView = (ViewGroup) requestScroller.findViewById(is_dest ? R.id.conn_destination : R.id.conn_start);

        endpointView.removeAllViews();

        if (is_dest) {
            destinationFavorite = talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_favinput_circle, endpointView, true);
            ((ImageView) destinationFavorite.findViewById(R.id.fav_icon)).setImageDrawable(Favorite.drawableForTitle(fav.getTitle(), 1));
            ((HafTextView) destinationFavorite.findViewById(R.id.fav_name)).setText(fav.getTitle());
            if (captionId != 0)
                ((TextView) destinationFavorite.findViewById(R.id.label)).setText(captionId);

        } else {
            startFavorite = talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_favinput_circle, endpointView, true);
            ((ImageView) startFavorite.findViewById(R.id.fav_icon)).setImageDrawable(Favorite.drawableForTitle(fav.getTitle(), 1));
            ((HafTextView) startFavorite.findViewById(R.id.fav_name)).setText(fav.getTitle());
            if (captionId != 0)
                ((TextView) startFavorite.findViewById(R.id.label)).setText(captionId);

        }

    }

    /**
     * Animates a tapped favorite from its spot in the favorites list into the destination field as
     * an image, while onItemAction has already set the destination.
     */
    private void animateStationDrop(final View startView, final Favorite station) {
        overlayDialog.show();
        // Builds the image by filling a bitmap of the circle background's size with that
        // background's top-left pixel, drawing the background, then the favorite's icon centred.
        // Example: a 120 px background and 48 px icon put the icon at (36, 36).
        Bitmap bgBitmap = BitmapFactory.decodeResource(talnolorContext.getContext().getResources(), R.drawable.haf_bg_circle_normal);
        Bitmap resultBitmap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        resultBitmap.eraseColor(bgBitmap.getPixel(0, 0));
        Canvas canvas = new Canvas(resultBitmap);
        Bitmap fgBitmap = Favorite.drawableForTitle(station.getTitle(), 1).getBitmap();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(bgBitmap, 0, 0, paint);
        canvas.drawBitmap(fgBitmap, (bgBitmap.getWidth() - fgBitmap.getWidth()) / 2, (bgBitmap.getHeight() - fgBitmap.getHeight()) / 2, paint);

        ImageView overlayImage = new ImageView(talnolorContext.getContext());
        overlayImage.setImageBitmap(resultBitmap);

        ViewGroup endView = (ViewGroup) requestScroller.findViewById(R.id.conn_destination);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(startView.getMeasuredWidth(), startView.getMeasuredHeight());
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Start position adds the offsets of the tapped view, its parent and the favorites list,
        // giving the position within the list's container.
        int startY = startView.getTop()
                + ((ViewGroup) startView.getParent()).getTop()
                + requestScroller.findViewById(R.id.conn_favorites).getTop();
        int startX = startView.getLeft()
                + ((ViewGroup) startView.getParent()).getLeft()
                + requestScroller.findViewById(R.id.conn_favorites).getLeft();

        ((ViewGroup) requestScroller.getChildAt(0)).addView(overlayImage, lp);

        AnimationSet drop = new AnimationSet();
        // Separate X and Y scales make the image end at the destination field's size.
        float targetScaleX = (float) endView.getMeasuredWidth() / startView.getMeasuredWidth();
        float targetScaleY = (float) endView.getMeasuredHeight() / startView.getMeasuredHeight();

        // Moves the image over 500 ms to where its centre matches the destination field's centre,
        // scaling at the same time; FavoriteAnimationEnd receives the image, favorite and set.
        drop.play(ObjectAnimatorCompat.ofFloat(overlayImage, "translationX", startX, endView.getLeft() + (endView.getMeasuredWidth() - startView.getMeasuredWidth()) / 2).setDuration(500))
                .with(ObjectAnimatorCompat.ofFloat(overlayImage, "translationY", startY, endView.getTop() + (endView.getMeasuredHeight() - startView.getMeasuredHeight()) / 2).setDuration(500))
                .with(ObjectAnimatorCompat.ofFloat(overlayImage, "scaleX", 1, targetScaleX).setDuration(500))
                .with(ObjectAnimatorCompat.ofFloat(overlayImage, "scaleY", 1, targetScaleY).setDuration(500));
        drop.setDuration(500);
        drop.start();
        drop.addListener(new FavoriteAnimationEnd(this, overlayImage, station, drop));

    }

    /**
     * Only applies inside a RouteTabbedView: every other ConnectionRequestScreen in its fragments
     * redraws its endpoints and filter widget from the shared static requests.
     */
    final void refreshOtherPages() {
        if (getParentScreen() != null && getParentScreen() instanceof RouteTabbedView) {

            for (BaseScreenFragment s : ((RouteTabbedView) getParentScreen()).getFragments()) {
                if (s instanceof ConnectionRequestScreen && s != this) {

                    ((ConnectionRequestScreen) s).updateStartAndDestination();
                    ((ConnectionRequestScreen) s).refreshFromTo();
                }

            }
        }
    }

    @Override
    public void showScreen() {
        // Before the exit animation runs, the favorite names in both favorite fields are hidden on
        // SDK 11 and above, and DialogAnimatorListener is attached.
        if (exitAnimation != null) {

            View[] views = new View[]{destinationFavorite, startFavorite};

            for (View view : views) {
                if (view != null && TalnolorUtils.getSdkVersion() >= 11)
                    view.findViewById(R.id.fav_name).setAlpha(0f);
            }

            exitAnimation.addListener(new DialogAnimatorListener(this));
            exitAnimation.start();
        } else
            onEnterAnimation();
    }

    /**
     * Runs once per visit because of enterStarted; it registers with CloudAccount (paired with the
     * removal in onLeave), schedules the GPS check and redraws the form.
     */
    public void onEnterAnimation() {
        if (!enterStarted) {
            super.showScreen();

            enterStarted = true;
            scheduleRefresh();
            CloudAccount.addListener(this);

            if (optionsMenu != null)
                updateTravellerIcon();

            // setRequests already rebuilt the filter widget, so one rebuild is skipped after it.
            if (!skipRefresh)
                refreshFromTo();

            skipRefresh = false;

            updateStartAndDestination();

            // When a field animation was built earlier, the tab bar is collapsed to height 1 and
            // invisible, then regrown from 0 to tabBarHeight and slid back into place before
            // labelFadeIn, while fading in over short plus long duration.
            if (enterAnimation != null) {

                View tabs = requestScroller.getRootView().findViewById(R.id.tab_content_view_tab);

                if (TalnolorUtils.getSdkVersion() >= 11)
                    tabs.setAlpha(0f);

                ViewGroup.LayoutParams tabLp = tabs.getLayoutParams();
                tabLp.height = 1;
                tabs.setLayoutParams(tabLp);
                TabHeightEvaluator tabEvaluator = new TabHeightEvaluator(this);
                enterAnimation.play(ObjectAnimatorCompat.ofValues(tabEvaluator, 0, tabBarHeight).setDuration(longDuration)).with(ObjectAnimatorCompat.ofFloat(tabs.getParent(), "translationY", -tabBarHeight, 0).setDuration(longDuration)).before(labelFadeIn);
                enterAnimation.play(ObjectAnimatorCompat.ofFloat(tabs, "alpha", 0f, 1f).setDuration(shortDuration + longDuration)).with(labelFadeIn);
                overlayDialog.show();
                enterAnimation.start();
            }
        }
    }

    /**
     * Undoes onEnterAnimation's setup: the next visit may enter again, tracking stops, the cloud
     * listener is removed and an open location dialog is dismissed.
     */
    @Override
    public void onLeave() {

        enterStarted = false;

        if (pendingAnimation != null)
            pendingAnimation.cancel();

        LocationTracker.getInstance(talnolorContext).stop();

        CloudAccount.removeListener(this);

        if (locationDialog != null && locationDialog.isShowing())
            locationDialog.dismiss();

        talnolorContext.getApp().setBusy(true);


        // Favorite icons are made fully visible again on SDK 11 and above.
        if (TalnolorUtils.getSdkVersion() >= 11) {
            View[] views = new View[]{destinationFavorite, startFavorite};

            for (View view : views) {
                if (view != null && TalnolorUtils.getSdkVersion() >= 11)
                    view.findViewById(R.id.fav_icon).setAlpha(1f);
            }

        }
    }

    /**
     * Every check below is a separate if, so one view id can only match one of them but all are
     * tested.
     */
    @Override
    public void onClick(View view) {

        // The three station fields start the grow animation; start is tracked as the start event
        // and both via and destination as the destination event.
        if (view.getId() == R.id.conn_start || view.getId() == R.id.conn_via || view.getId() == R.id.conn_destination) {
            animateToInput(view);

            if (view.getId() == R.id.conn_start)
                trackEvent("QIXXIT_DE_DE_AD_Search_StartortText", "QIXXIT_DE_DE_AD_Search");
            else
                trackEvent("QIXXIT_DE_DE_AD_Search_ZielortText", "QIXXIT_DE_DE_AD_Search");
        }

        // Id 100 is the map-search button set in inflateRequestView, and id 101 any of the
        // favorite footer buttons.
        if (view.getId() == 100)
            openMapSearch(view);

        if (view.getId() == R.id.conn_search) {
            startRouteSearch();
        }

        if (view.getId() == 101) {
            talnolorContext.getApp().pushPageOnCurrentStack(new FavoriteEditScreen(talnolorContext, this), this, 7);
        }

        // The picker gets a copy built from the request's UTC millis, not the request's own time
        // object.
        DateTimeUtil toTime = new DateTimeUtil();
        if (view.getId() == R.id.conn_date_to) {
            // The "to" field edits the return time in range mode (caller 2) and the outward time
            // in single mode (caller 1); onJourneyChosen reads the caller code to decide which
            // request to update.
            if (dateRangeMode) {
                toTime.setMillis(returnRequest.getRequestTime().getUtcMillis());
                talnolorContext.getApp().pushPageOnCurrentStack(new DateTimePickerScreen(talnolorContext, this, 2, toTime, returnRequest.isDeparture()), null, 7);
            } else {
                toTime.setMillis(connectionRequest.getRequestTime().getUtcMillis());
                talnolorContext.getApp().pushPageOnCurrentStack(new DateTimePickerScreen(talnolorContext, this, 1, toTime, connectionRequest.isDeparture()), null, 7);
            }
        }

        // The "from" field always edits the outward time: caller 3 in range mode, caller 1
        // otherwise.
        if (view.getId() == R.id.conn_date_from) {
            toTime.setMillis(connectionRequest.getRequestTime().getUtcMillis());

            if (dateRangeMode) {
                talnolorContext.getApp().pushPageOnCurrentStack(new DateTimePickerScreen(talnolorContext, this, 3, toTime, connectionRequest.isDeparture()), null, 7);
            } else {
                talnolorContext.getApp().pushPageOnCurrentStack(new DateTimePickerScreen(talnolorContext, this, 1, toTime, connectionRequest.isDeparture()), null, 7);
            }

            trackEvent("QIXXIT_DE_DE_AD_Function_Reisezeit", "QIXXIT_DE_DE_AD_Function");
        }

        // The id of the small filter widget added by addFromToWidget.
        if (view.getId() == R.id.haf_transport_filter_small) {
            showTravelFilter();

            HashMap<String, Object> trParams = new HashMap<String, Object>();
            trParams.put("routedefinition_filter_open", "routedefinition_filter_open");
            trackEvent("routedefinition_filter_open", "QIXXIT_DE_DE_AD_Function_VerkehrWahl", "QIXXIT_DE_DE_AD_Function", trParams);
        }

        if (view.getId() == R.id.qt_banner) {

            // The banner acts only when the config is loaded and the disruptor is enabled,
            // matching the visibility set at inflation.
            if (AppConfig.getInstance(talnolorContext).isLoaded() && AppConfig.getInstance(talnolorContext).isDisruptorEnabled()) {
                // If the package named by the app link is installed, its launcher intent is
                // started; an exception there is ignored.
                if (TalnolorUtils.isPackageInstalled(talnolorContext.getContext(), AppConfig.getInstance(talnolorContext).getDisruptorAppLink())) {
                    try {
                        Intent launchIntent = talnolorContext.getContext().getPackageManager().getLaunchIntentForPackage(AppConfig.getInstance(talnolorContext).getDisruptorAppLink());
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        talnolorContext.getContext().startActivity(launchIntent);
                    } catch (Exception e) {

                    }
                } else {

                    // Without the app installed, the store link is opened instead, through the app
                    // (this screen, shown inside RouteTabbedView, is not attached); a missing
                    // handler or bad link is ignored.
                    try {
                        talnolorContext.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getInstance(talnolorContext).getDisruptorStoreLink())));
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * In single mode with "now" on, the outward time is reset to the current time right before the
     * search. The return request is only passed on in range mode.
     */
    public void startRouteSearch() {
        if (!dateRangeMode && showNow) {
            connectionRequest.setRequestTime(new DateTimeUtil());
        }

        // Each request gets its flag from isDepartureNow; the return request's flag is only set in
        // range mode.
        connectionRequest.setSotRequest(isDepartureNow(connectionRequest));
        if (dateRangeMode) {
            returnRequest.setSotRequest(isDepartureNow(returnRequest));
        }

        talnolorContext.getApp().pushPageOnCurrentStack(new ConnectionOverviewScreen(talnolorContext, connectionRequest, dateRangeMode ? returnRequest : null, this), null, 7);

        HashMap<String, Object> trParams = new HashMap<String, Object>();
        trParams.put("route_searches", "route_searches");

        if (dateRangeMode) {
            trackEvent("route_searches", "QIXXIT_DE_DE_AD_Search_HinRueckRoutenDefinition", "QIXXIT_DE_DE_AD_Search", trParams);
        } else {
            trackEvent("route_searches", "QIXXIT_DE_DE_AD_Search_RouteDefinition", "QIXXIT_DE_DE_AD_Search", trParams);
        }
    }

    /**
     * Both requests go to the filter view so one change can apply to both directions.
     */
    private void showTravelFilter() {
        JourneyRequest[] reqs = new JourneyRequest[2];
        reqs[0] = connectionRequest;
        reqs[1] = returnRequest;
        ViewGroup filterView = ProductFilterView.createFilterView(talnolorContext, reqs);

        // The view starts hidden (alpha 0 on SDK 11 and above, GONE below) and is added to the
        // form; LayoutPassListener gets the view after the next layout pass.
        if (TalnolorUtils.getSdkVersion() >= 11) {
            filterView.setAlpha(0f);
        } else {
            filterView.setVisibility(View.GONE);
        }

        ((ViewGroup) requestScroller.findViewById(R.id.connection_request)).addView(filterView);
        requestScroller.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutPassListener(this, filterView));
        requestScroller.requestLayout();
    }

    /**
     * Mode says which endpoint the search was for (3 start, 4 destination, 800 via), the same
     * codes openLocationSearch passes.
     */
    @Override
    public void onStationChosen(LocationItem loc, int mode) {

        // A current-position choice gets a blank name and triggers a last-known-location request
        // whose result comes back through the tracker callbacks.
        if (loc != null && loc.getType() == 98) {
            loc.setName(" ");
            LocationTracker.getInstance(talnolorContext).setCallback(this);
            LocationTracker.getInstance(talnolorContext).requestLastKnownLocation();
        }

        // Start and destination keep the return request mirrored: the outward start is the return
        // target and the outward destination the return start. Via slot 0 is shared by both.
        switch (mode) {

            case 3:
                connectionRequest.setStartLocation(loc);
                returnRequest.setTargetLocation(loc);
                startFavorite = null;
                break;

            case 4:
                connectionRequest.setTargetLocation(loc);
                returnRequest.setStartLocation(loc);
                destinationFavorite = null;
                break;

            case 800:
                connectionRequest.setViaLocation(0, loc);
                returnRequest.setViaLocation(0, loc);
                break;
        }

        // Returns to this screen after the choice; any other mode only changes the location name
        // handling above.
        talnolorContext.getApp().pushPage(this, null, "connection", 12);
    }

    /**
     * Single request: the return request is derived from it by setRequests.
     */
    public void setRequest(JourneyRequest request) {
        setRequests(request, null);
    }

    /**
     * Sets up the search with a given the outward and return connections.
     * <p>
     * If the return request is {@code null}, creates a new one with the outward locations swapped, and copies
     * the filters of the outward request.
     *
     * @param request   the outward connection
     * @param request_r the return connection
     */
    public void setRequests(JourneyRequest request, JourneyRequest request_r) {

        // Favorite layouts are dropped so updateEndpoint re-checks the new names.
        destinationFavorite = null;
        startFavorite = null;

        connectionRequest = request;

        if (request_r != null)
            returnRequest = request_r;
        else {
            // Without a return request, one is built with the outward endpoints swapped, the same
            // request time and the outward filters.
            returnRequest = new JourneyRequest(request.getTargetLocation(), request.getStartLocation(), request.getRequestTime());
            returnRequest.setQixxitFilters(request.getQixxitFilters());
        }

        // Null or empty filters are replaced on both requests by the profile's products.
        if (request.getQixxitFilters() == null || request.getQixxitFilters().isEmpty()) {
            connectionRequest.setQixxitFilters(CloudAccount.getCurrentProfile().getPreferences().getProducts());
            returnRequest.setQixxitFilters(CloudAccount.getCurrentProfile().getPreferences().getProducts());
        }

        refreshFromTo();
        // Tells onEnterAnimation the filter widget was already rebuilt here.
        skipRefresh = true;
    }

    public JourneyRequest getConnectionRequest() {
        return connectionRequest;
    }

    /**
     * If enabled, a "now" value is displayed instead of the actual time.
     *
     * @param now true if the "now" value should be displayed
     */
    public void setShowNow(boolean now) {
        showNow = now;
    }

    /**
     * Null time only navigates back. In range mode, caller 2 updates the return request and caller
     * 3 the outward one, any other caller changes nothing; in single mode the outward request is
     * updated whatever the caller.
     */
    @Override
    public void onJourneyChosen(DateTimeUtil time, boolean is_departure, int caller, boolean showNow) {
        if (time != null) {
            setShowNow(showNow);
            if (dateRangeMode) {
                if (caller == 2) {
                    returnRequest.setRequestTime(time);
                    returnRequest.setDeparture(is_departure);
                } else if (caller == 3) {
                    connectionRequest.setRequestTime(time);
                    connectionRequest.setDeparture(is_departure);
                }
            } else {
                connectionRequest.setRequestTime(time);
                connectionRequest.setDeparture(is_departure);
            }
        }
        // Pushes this screen again with code 9 in every case.
        talnolorContext.getApp().pushPageOnCurrentStack(this, null, 9);
    }

    /**
     * Handles the location update on a background thread.
     */
    @Override
    public void onUpdate(int provider, int city, float accuracy) {
        // ConnectionLoader receives this screen and the provider and city values.
        new Thread(new ConnectionLoader(this, provider, city)).start();
    }

    /**
     * If the location dialog is still showing, it is cancelled and startup is finished, with the
     * survey teaser scheduled when due; in every case a last-known location is requested with this
     * screen as callback.
     */
    @Override
    public void onProgress(int provider, int city, float accuracy) {
        if (locationDialog != null && locationDialog.isShowing()) {
            locationDialog.cancel();
            talnolorContext.getApp().setBusy(true);
            finishStartup();

            if (talnolorContext.getApp().isSurveyDue()) {
                SurveyTeaser teaser = new SurveyTeaser(talnolorContext);
                teaser.scheduleTeaser();
            }
        }

        LocationTracker.getInstance(talnolorContext).setCallback(this);
        LocationTracker.getInstance(talnolorContext).requestLastKnownLocation();
    }

    /**
     * A changed position is handled like an update, after which tracking stops.
     */
    @Override
    public void onChange(int provider, int city, float accuracy) {
        onUpdate(provider, city, accuracy);
        LocationTracker.getInstance(talnolorContext).stop();
    }

    @Override
    public void onStart(int provider) {
    }

    /**
     * ConnectionReset runs on the UI thread with the profile and the in-cloud flag.
     */
    @Override
    public void onResult(UserProfile object, boolean in_cloud) {
        talnolorContext.getApp().runOnUiThread(new ConnectionReset(this, in_cloud, object));
    }

    /**
     * A tapped favorite becomes the destination (mode 4) and is then animated into the field.
     */
    @Override
    public void onItemAction(View view, Favorite favorite, LocationItem loc) {
        onStationChosen(loc, 4);
        animateStationDrop(view, favorite);
    }

    /**
     * GpsLocationChecker runs 50 ms later through a Handler on the calling thread's looper.
     */
    private void scheduleRefresh() {
        Handler pending = new Handler();
        Runnable r = new GpsLocationChecker(this);
        pending.postDelayed(r, 50);
    }

    /**
     * Only reacts to the location dialog. If neither GPS nor network is enabled, the start and
     * return target become empty items and the form is redrawn; otherwise a location is requested
     * with the same arguments as the home menu item.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog == locationDialog) {
            talnolorContext.getApp().setBusy(true);
            finishStartup();

            if (talnolorContext.getApp().isSurveyDue()) {
                SurveyTeaser teaser = new SurveyTeaser(talnolorContext);
                teaser.scheduleTeaser();
            }
            locationDialog = null;

            LocationTracker tracker = LocationTracker.getInstance(talnolorContext);
            if (!tracker.isGpsEnabled() && !tracker.isNetworkEnabled()) {
                connectionRequest.setStartLocation(new LocationItem());
                returnRequest.setTargetLocation(new LocationItem());
                refreshForm();
            } else
                tracker.requestLocation(90000, Integer.MAX_VALUE, 300000, this);
        }
    }

    /**
     * Positive action of the location dialog: startup is finished, the teaser is scheduled only if
     * both survey and rating are due, and the system's location settings are opened; a failure to
     * start them is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int btn) {
        if (dialog == locationDialog) {
            finishStartup();

            if (talnolorContext.getApp().isSurveyDue() && talnolorContext.getApp().isRatingDue()) {
                SurveyTeaser teaser = new SurveyTeaser(talnolorContext);
                teaser.scheduleTeaser();
            }
            locationDialog = null;
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            try {
                // This screen is pushed before the settings activity starts, so it is on top when
                // the user returns.
                talnolorContext.getApp().pushPageOnCurrentStack(this, this, 9);
                talnolorContext.getContext().startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * True only for a departure request with live search on whose time is from 5 minutes before
     * now to 720 minutes after. Example: a departure 30 minutes ahead gives 30 and true; 6 minutes
     * in the past gives -6 and false.
     */
    private boolean isDepartureNow(JourneyRequest r) {
        boolean result = false;

        if (r.isDeparture() && liveSearchOn) {
            DateTimeUtil now = new DateTimeUtil();
            long minutesDelta = r.getRequestTime().getEpochMinutes() - now.getEpochMinutes();
            result = minutesDelta >= -5 && minutesDelta <= 720;
        }

        return result;
    }

    /**
     * Chooses the exit animation code by the next screen: 2 for the overview and for details in
     * mode 4, 0 for station search, otherwise the base class decides.
     */
    @Override
    public int getExitAnimation(BaseScreenFragment screen) {
        if (screen instanceof ConnectionOverviewScreen) {
            return 2;
        } else if (screen instanceof StationSearchScreen) {
            return 0;
        } else if (screen instanceof ConnectionDetailsFragment && ((ConnectionDetailsFragment) screen).getMode() == 4)
            return 2;
        else
            return super.getExitAnimation(screen);
    }

    /**
     * Station search gets 0 and a preview overview 3; for a tabbed view its current fragment is
     * checked, and details in modes 1, 2 or 4 get 1.
     */
    @Override
    public int getEnterAnimation(BaseScreenFragment screen) {
        if (screen instanceof StationSearchScreen) {
            return 0;
        } else if (screen instanceof ConnectionOverviewScreen && ((ConnectionOverviewScreen) screen).isPreview())
            return 3;
        else {
            // Passes the current fragment, not the tabbed view, on to the base class.
            BaseScreenFragment shown = screen instanceof TabbedView ? ((TabbedView) screen).getCurrentFragment() : screen;
            if (shown instanceof ConnectionDetailsFragment && (((ConnectionDetailsFragment) shown).getMode() == 1 || ((ConnectionDetailsFragment) shown).getMode() == 4 || ((ConnectionDetailsFragment) shown).getMode() == 2))
                return 1;
            else
                return super.getEnterAnimation(shown);
        }
    }
}
