/*
 * Builds the app's side menu shown inside a SlidingMenu and routes its clicks. The constructor
 * inflates the menu and a separate tell-a-friend bar, and binds every child of the item list and
 * each social icon to onClick. onClick opens a stack or pushes a page, then closes the menu. The
 * profile header is refreshed off the main thread: the first global layout and every UserProfile
 * result start a ProfileImageLoader, which posts a ProfileHeaderUpdater back to the main thread;
 * both read the package-private host, userName, loginItem and logoutItem. updateMenuBadges redraws
 * the route and ticket counters and sets the visibility of the qt entry. The drawer registers with
 * the app as a data listener, with the SlidingMenu for opening, and with CloudAccount from a
 * background thread.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafTextView;

import java.util.HashMap;

/**
 * Wrapper of the menu view of the SlidingMenu panel.
 *
 * <p>This class also registers itself as a listener at the host app and at the cloud service</p>
 *
 */
public class SideDrawer extends BaseScreenFragment implements View.OnClickListener,
    ViewTreeObserver.OnGlobalLayoutListener, MenuBadgeListener, ResultListener, ResultCallback {

    /**
     * Reference to the bundled side menu view
     */
    private View menuView;

    /**
     * Reference to the tell a friend social icon bottom bar
     */
    private View tellAFriendView;

    /**
     * Reference to the sliding menu within which the view is shown
     */
    private SlidingMenu slidingMenu;

    /**
     * Reference to the to-be-updated user fields
     * @note made package-private to allow access from ProfileImageLoader
     */
    HafTextView userName, loginItem, logoutItem;

    /**
     * Reference to the qt sidemenu entry that can be hidden
     */
    private View qtMenuItem;

    /**
     * Package-private so the helper runnables can reach the app and its resources; it is the same
     * object that is passed to the superclass.
     */
    TalnolorContext host;

    /**
     * Expects a layout with the slidingmenu_items group and the user, login and logout views. The
     * listener registrations at the end run only after every view field has been assigned.
     */
    public SideDrawer(final TalnolorContext host, SlidingMenu slidingMenu) {
        super(host);
        this.host = host;

        this.menuView = this.host.getApp().getLayoutInflater().inflate(
            R.layout.haf_slidingmenu_menu, null);
        // Defers the first header load until the menu has been laid out. ProfileImageLoader copies
        // the bounds of userName's left compound drawable, so that drawable must exist.
        this.menuView.getViewTreeObserver()
            .addOnGlobalLayoutListener(this); // for profile image update
        this.slidingMenu = slidingMenu;

        // bind menu buttons
        for (int i = 0;
            i < ((ViewGroup) this.menuView.findViewById(R.id.slidingmenu_items)).getChildCount();
            i++) {
            ((ViewGroup) this.menuView.findViewById(R.id.slidingmenu_items)).getChildAt(
                i)
                .setOnClickListener(this);
        }

        // pre-select current section
        if (this.host.getApp().getCurrentStackName() == "connection"
            || this.host.getApp().getCurrentStackName() == "main") {
            // The connection and main stacks both highlight the planning entry, and the favorites
            // stack highlights its own entry; any other stack leaves the selection unchanged.
            this.slidingMenu.setSelectedView(
                this.menuView.findViewById(R.id.menuitem_planen));
        } else if (this.host.getApp().getCurrentStackName() == "favorites") {
            this.slidingMenu.setSelectedView(
                this.menuView.findViewById(R.id.menuitem_favoriten));
        }
        // Can be null if the layout lacks the entry; updateMenuBadges checks for null before
        // changing its visibility.
        this.qtMenuItem = this.menuView.findViewById(R.id.menuitem_qt);

        // extend profile header
        this.userName = (HafTextView) this.menuView.findViewById(R.id.user);
        // ProfileHeaderUpdater reads and writes these views.
        this.loginItem = (HafTextView) this.menuView.findViewById(R.id.menuitem_login);
        this.logoutItem = (HafTextView) this.menuView.findViewById(R.id.menuitem_logout);
        this.logoutItem.setOnClickListener(this);

        // bind and initialize tell a friend view
        this.tellAFriendView =
            this.host.getApp().getLayoutInflater().inflate(R.layout.haf_slidingmenu_tellafriend,
                null);

        // Each social icon is optional in the layout. A found icon gets the click listener and is
        // shown only if the matching app or service is available; the mail icon keeps the
        // visibility set in its layout.
        View social = this.tellAFriendView.findViewById(R.id.haf_tell_facebook);
        if (social != null) {
            social.setOnClickListener(this);
            social.setVisibility(
                TalnolorUtils.isFacebookInstalled(host) ? View.VISIBLE : View.GONE);
        }
        social = this.tellAFriendView.findViewById(R.id.haf_tell_twitter);
        if (social != null) {
            social.setOnClickListener(this);
            social.setVisibility(
                TalnolorUtils.isTwitterAvailable(host) ? View.VISIBLE : View.GONE);
        }
        social = this.tellAFriendView.findViewById(R.id.haf_tell_google);
        if (social != null) {
            social.setOnClickListener(this);
            social.setVisibility(
                TalnolorUtils.isGooglePlusInstalled(host) ? View.VISIBLE : View.GONE);
        }
        social = this.tellAFriendView.findViewById(R.id.haf_tell_mail);
        if (social != null) {
            social.setOnClickListener(this);
        }

        // Registration with CloudAccount runs on its own thread, so it may not have happened yet
        // when the constructor returns.
        new Thread(new SideDrawerRefreshTask(this)).start();

        // The cast picks the ResultListener role, because this object implements several listener
        // interfaces.
        this.host.getApp().addDataListener((ResultListener) this);
        // Opening the menu notifies this drawer.
        slidingMenu.setOnOpenListener(this);
    }

    @Override
    public View getView() {
        // Returns only the menu; the tell-a-friend bar is a separate view returned by
        // getTellAFriendView.
        return this.menuView;
    }

    public View getTellAFriendView() {
        return this.tellAFriendView;
    }

    /**
     * Dispatches on the clicked view's id. Several entries carry an extra login or profile
     * condition, and a click that matches no branch still reaches the closing step at the end.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.menuitem_planen) {
                this.host.getApp().openStack("connection");
            } else if (view.getId() == R.id.menuitem_favoriten
                && CloudAccount.getCurrentProfile() != null) {
                this.host.getApp().openStack("favorites");
            } else if (view.getId() == R.id.menuitem_logout && CloudAccount.isLoggedIn()) {
                // store traveller age "30" in the ticket profile
                TicketProfileStore profileStore = new TicketProfileStore(this.talnolorContext);
                // The traveller age in slot 0 is set and saved before CloudAccount.logout(); after
                // that the logout is tracked and the planning stack is opened.
                profileStore.setTravellerAge(0, "30");
                profileStore.saveProfile();

                CloudAccount.logout();

                HashMap<String, Object> logoutParams = new HashMap<String, Object>();
                logoutParams.put("user_status", "logged_out");
                logoutParams.put("logout", "logout");

                trackEvent("logout", "", "QIXXIT_DE_DE_AD_SideDrawer", logoutParams);

                this.host.getApp().openStack("connection");
            } else if (view.getId() == R.id.menuitem_login && !CloudAccount.isLoggedIn()) {
                // For logged-out users, the login entry pushes the login/register page.
                this.host.getApp().pushPage(new LoginRegisterScreen(this.host, null), null,
                    "register",
                    12);
            } else if (view.getId() == R.id.menuitem_login && CloudAccount.isLoggedIn()) {

                // this item has more uses - decide by login
                final String token = CloudAccount.getCurrentProfile().getUserToken();
                // With a token, a wait screen is pushed first and runs PaymentProfileTask on
                // completion, which starts the payment and then opens the profile; without a token
                // the profile opens directly. getCurrentProfile() is expected to be non-null while
                // logged in.
                if (!TextUtils.isEmpty(token)) {
                    BookingWaitScreen waitscreen =
                        new BookingWaitScreen(host, null,
                            host.getApp().getResources().getString(R.string.haf_aw_moment));
                    waitscreen.setCompletionAction(new PaymentProfileTask(this, token));

                    this.host.getApp()
                        .pushPage(waitscreen, null, "profile", 12);
                } else {
                    this.host.getApp()
                        .pushPage(new ProfileScreen(this.host, null),
                            null, "profile", 12);
                }
            } else if (view.getId() == R.id.menuitem_myqixxit) {

                // logged in with a token: show the wait screen first
                if (CloudAccount.isLoggedIn()
                    && !TextUtils.isEmpty(CloudAccount.getCurrentProfile().getUserToken())) {

                    // Follows the same pattern as the profile entry: with a token, the wait screen
                    // goes onto the "profile" stack and OpenMyAccountTask then pushes the account
                    // page onto "myqixxit"; otherwise the page is pushed there directly.
                    BookingWaitScreen waitscreen =
                        new BookingWaitScreen(host, null,
                            host.getApp().getResources().getString(R.string.haf_aw_moment));
                    waitscreen.setCompletionAction(new OpenMyAccountTask(this));

                    this.host.getApp().pushPage(waitscreen, null, "profile", 12);
                } else {
                    this.host.getApp()
                        .pushPage(new MyQixxitScreen(this.host), null, "myqixxit",
                            12);
                }
            } else if (view.getId() == R.id.menuitem_agb) {
                // The legal page is pushed as the tab host of a new LegalTabs.
                this.host.getApp()
                    .pushPage(new LegalTabs(this.host, null).getTabHost(), null, "agb",
                        12);
            } else if (view.getId() == R.id.menuitem_kontakt) {
                this.host.getApp()
                    .pushPage(new ContactScreen(this.host), null, "contact", 12);
            } else if (view.getId() == R.id.menuitem_impressum) {
                this.host.getApp().pushPage(new ImprintFragment(this.host), null, "impressum",
                    12);
            } else if (view.getId() == R.id.menuitem_about) {
                this.host.getApp().pushPage(new AboutScreen(this.host), null, "info",
                    12);
            } else if (view.getId() == R.id.menuitem_routen) {
                this.host.getApp().pushPage(new MyRoutesPage(this.host), null, "routes",
                    12);
            } else if (view.getId() == R.id.menuitem_bookings) {
                this.host.getApp()
                    .pushPage(new BookingsTabView(this.host, null), null, "bookings",
                        12);
            } else if (view.getId() == R.id.haf_tell_mail) {
                // Mail sharing sends the share subject and text; the Twitter, Google Plus and
                // Facebook branches below send the same text together with the web page URL.
                TalnolorUtils
                    .shareByEmail(
                        talnolorContext,
                        talnolorContext.getContext().getResources()
                            .getString(R.string.haf_share_email_subject), talnolorContext.getContext()
                            .getResources().getString(
                                R.string.haf_share_email_context));
            } else if (view.getId() == R.id.haf_tell_twitter) {
                TalnolorUtils
                    .shareViaTwitter(
                        talnolorContext,
                        talnolorContext.getContext().getResources()
                            .getString(R.string.haf_share_email_context), talnolorContext.getContext()
                            .getResources().getString(
                                R.string.haf_webpage_url));
            } else if (view.getId() == R.id.haf_tell_google) {
                TalnolorUtils
                    .shareViaGooglePlus(
                        talnolorContext,
                        talnolorContext.getContext().getResources()
                            .getString(R.string.haf_share_email_context), talnolorContext.getContext()
                            .getResources().getString(
                                R.string.haf_webpage_url));
            } else if (view.getId() == R.id.haf_tell_facebook) {
                TalnolorUtils
                    .shareViaFacebook(
                        talnolorContext,
                        talnolorContext.getContext().getResources()
                            .getString(R.string.haf_share_email_context), talnolorContext.getContext()
                            .getResources().getString(
                                R.string.haf_webpage_url));
            } else if (view.getId() == R.id.menuitem_qt) {
                // The qt link opens only after AppConfig has loaded; before that, the click just
                // closes the menu.
                if (AppConfig.getInstance(this.talnolorContext).isLoaded()) {
                    TalnolorUtils.openUri(
                        this.talnolorContext,
                        Uri.parse(AppConfig.getInstance(this.talnolorContext).getSideMenuLink()));
                }
            }
        } catch (Exception e) {
            // Exceptions from any branch are printed and swallowed, so the menu still closes.
            e.printStackTrace();
        }

        // post processing (unless for the login/profile field)
        if (view.getId() != R.id.user) {
            // Every click except one on the user header closes the menu with animation, including
            // clicks whose guard failed.
            this.slidingMenu.showContent(true);
        }
    }

    @Override
    public void onResult(UserProfile result, boolean silent) {
        // Each result starts a new loader thread. A null profile is passed on too, and the loader
        // then shows the default avatar if the user is logged out.
        new Thread(new ProfileImageLoader(this, result)).start();
    }

    @Override
    public void onGlobalLayout() {
        // Removes itself first, so only the first layout triggers a header load.
        this.menuView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // Loads the header for whatever profile is current at that moment, which may be null.
        onResult(CloudAccount.getCurrentProfile(), false);
    }

    @Override
    public void onResult(String result, String reason) {
        // A non-null reason is used as a view tag to select the matching menu entry; a null reason
        // leaves the selection as it is.
        if (reason != null) {
            this.slidingMenu.setSelectedView(this.menuView.findViewWithTag(reason));
        }
    }

    @Override
    public void updateMenuBadges() {
        HafTextView hafTextView;
        Paint paint;
        float dr;

        // Logged-out users always get a route count of 0.
        int routes =
            CloudAccount.isLoggedIn() ? CloudAccount.getCurrentProfile().getJourneys().size() : 0;

        // update routes count
        hafTextView = (HafTextView) this.menuView.findViewById(R.id.menuitem_routen);
        // Compound drawables come in left, top, right, bottom order; the badge goes in slot 2, the
        // right side.
        Drawable[] drawables = hafTextView.getCompoundDrawables();
        // paint to be used for all badge drawables
        paint = new Paint();
        Resources resources = this.host.getContext().getResources();
        paint.setColor(resources.getColor(R.color.haf_white));
        // Counts below 10 use the extra large text size and larger counts use the small one, so 9
        // routes are drawn large and 12 are drawn small.
        dr =
            routes < 10 ? resources.getDimension(R.dimen.haf_text_size_xlarge)
                : resources
                    .getDimension(R.dimen.haf_text_size_small);
        paint.setTextSize(dr);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTypeface(HafTextView.getTypeface(this.host.getContext(),
            String.valueOf(8)));

        // badge drawable
        BitmapDrawable drawBackgroundRoutes =
            TextOverlayBuilder
                .create(this.host)
                .setDrawableRes(R.drawable.haf_marker_route)
                .setText("" + routes)
                .setPaint(paint)
                .setGravity(Gravity.CENTER)
                .build();

        // A zero count removes the right drawable. Otherwise the badge is bounded to its bitmap
        // size, which setCompoundDrawables needs because it uses the drawables' existing bounds.
        if (routes == 0) {
            drawables[2] = null;
        } else {
            drawables[2] = drawBackgroundRoutes;
            drawables[2].setBounds(
                new Rect(0, 0, drawBackgroundRoutes.getBitmap().getWidth(),
                    drawBackgroundRoutes.getBitmap().getHeight()));
        }

        // The other three drawables are written back unchanged.
        hafTextView.setCompoundDrawables(drawables[0],
            drawables[1],
            drawables[2],
            drawables[3]);

        // update bookings count
        hafTextView = (HafTextView) this.menuView.findViewById(R.id.menuitem_bookings);
        // Counts the tickets returned by getTickets(true). The same size rule and marker
        // as the routes badge apply.
        int tickets = BookingUtils.getTickets(true).size();
        // The ticket badge reuses the same paint; only its text size is recomputed, with the same
        // under-10 rule as the routes badge.
        dr =
            tickets < 10 ? resources.getDimension(R.dimen.haf_text_size_xlarge)
                : resources
                    .getDimension(R.dimen.haf_text_size_small);
        paint.setTextSize(dr);
        drawables = hafTextView.getCompoundDrawables();

        // badge drawable
        BitmapDrawable drawBackground =
            TextOverlayBuilder
                .create(this.host)
                .setDrawableRes(R.drawable.haf_marker_route)
                .setText("" + tickets)
                .setPaint(paint)
                .setGravity(Gravity.CENTER)
                .build();

        // As with routes, zero tickets removes the badge.
        if (tickets == 0) {
            drawables[2] = null;
        } else {
            drawables[2] = drawBackground;
            drawables[2].setBounds(
                new Rect(0, 0, drawBackground.getBitmap().getWidth(),
                    drawBackground.getBitmap().getHeight()));
        }

        hafTextView.setCompoundDrawables(drawables[0],
            drawables[1],
            drawables[2],
            drawables[3]);

        // update visibility of the qt menu entry
        if (AppConfig.getInstance(this.talnolorContext).isLoaded()
            && this.qtMenuItem != null) {
            // The qt entry follows the config's side-menu flag only once the config has loaded and
            // the entry exists; until then it keeps its current visibility.
            this.qtMenuItem
                .setVisibility(AppConfig.getInstance(this.talnolorContext).isSideMenuEnabled()
                    ? View.VISIBLE : View.GONE);
        }

        // track this screen in the tracking
        trackScreen("QIXXIT_DE_DE_AD_SideDrawer_SideDrawer", "QIXXIT_DE_DE_AD_SideDrawer");
    }
}
