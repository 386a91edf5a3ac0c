/*
 * Shows one trip as a vertical timeline of its sections, in a fragment whose int mode picks the
 * buttons, menus and behaviour. Mode 1 adds booking options per section, modes 2 and 4 add a
 * moving position marker, and mode 0 offers booking, guidance and saving. prepareContent inflates
 * and wires the layout once. showScreen or createScreen then runs showContent, which calls
 * updateNavButtons; that builds each column through layoutColumn, measureRows and createRowViews
 * and places every view with absolute FrameLayout margins from layoutParams. In the marker modes,
 * updateGuidance maps the clock to pixel offsets through getMarkerPositions and animates the
 * marker, while onTouch and animateColumns swipe between neighbouring trips or page between
 * sections.
 */
package de.rendavia.mticket.response;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import de.talnolor.android.TalnolorGuidanceReceiver;
import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafButton;
import de.talnolor.framework.HafChangePreview;
import de.talnolor.framework.HafTextView;
import de.talnolor.pojos.CloudTicketData;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONObject;

/**
 * The fragment is its own click, touch and menu listener, so onClick tells its many buttons apart
 * by object identity or by view id. All row views are placed in FrameLayout columns with explicit
 * margins rather than by nested layouts.
 */
public class ConnectionDetailsFragment extends BaseScreenFragment
        implements View.OnClickListener, View.OnTouchListener, ActionListener {

    // Views
    ViewGroup contentView; // the content view
    View infoLayer;

    private ImageButton prevButton;
    private ImageButton nextButton;
    private TextView duration; // "X Std. Y Min"
    /**
     * Visible only when the displayed trip has remarks; a click pushes the price details screen
     * and sends a tracking event.
     */
    private ImageButton priceInfo;
    private TextView price;

    /**
     * Panel that starts hidden and is shown by updateGuidance on the last section shortly before
     * arrival; it holds the new-route, vote, feedback, survey and partner booking controls.
     */
    ViewGroup routeEnded;
    /**
     * Only one of internalButtons and externalButton is made visible, chosen by whether the trip
     * carries at least one info label.
     */
    private ViewGroup internalButtons;
    private HafButton externalButton;

    TextView voteView = null;

    TextView feedbackView = null;

    TextView surveyView = null;

    /**
     * Created by the first createRowViews call and reused afterwards; in mode 4 its measured
     * height is added to every row, so it has to exist before that layout step runs.
     */
    private HafChangePreview changePreview;

    /**
     * Its width is the swipe distance between neighbouring trips and the base of several 16
     * percent width limits for booking notes.
     */
    private View connRow;
    ViewGroup bookingChoice;

    /**
     * Index 1 holds the displayed trip. In mode 0 layoutColumn fills index 0 with the previous and
     * index 2 with the next trip, so that a horizontal drag can reveal them; layoutColumn and
     * animateColumns skip entries that are null.
     */
    ViewGroup[] columnViews = new ViewGroup[3];
    /**
     * Rows of the centre column, one per section plus a final arrival row; guidance positioning,
     * paging and the booking animation all read their tops and heights.
     */
    ConnectionRowViews[] columnInfos;

    ScrollView scrollView;
    ViewGroup guidanceLayer;

    private ViewGroup beforeStartLayout;

    /**
     * Five density-independent pixels converted to pixels, recomputed at the start of each
     * layoutColumn call; for example 10 px at density 2.
     */
    int spacing;

    /**
     * A third of the first row's icon width; it sizes stop markers and the end marker and is the
     * base of the line width.
     */
    int markerSize;

    /**
     * Widest time text over all rows, which is the left edge of the icon column. It is reset to 0
     * before each layout and stays 0 in mode 1, because measureRows ignores time widths there.
     */
    private int timeColumnWidth;

    /**
     * Only created in modes 4 and 2 or with an open stopover. While egoWidth is 0, createRowViews
     * measures each time once instead of twice, so no room is reserved for the marker.
     */
    private ImageView egoMarkerView;
    private int egoWidth;

    /**
     * Half of it is subtracted from computed positions so the marker and its time label are
     * centred on them.
     */
    private int egoHeight;
    /**
     * Left edge of the centre column at touch down; drag limits and the snap decision on release
     * are measured against it.
     */
    private int startLeft = -1;

    /**
     * Added on top of the content in prepareContent; while it is showing, the back action closes
     * it instead of leaving the screen.
     */
    private MapFlyout mapFlyout;

    /**
     * Clock label that moves beside the ego marker; created and measured once in createRowViews so
     * its size is known before guidance places it.
     */
    private TextView timeMarkerView;

    /**
     * Trip being displayed; setConnection replaces it and keeps the route state and the parent
     * overview list in step.
     */
    Trip connection;
    /**
     * Shared between detail screens for an outward and a return leg; origin and destination are
     * compared with connection by identity, not by equals.
     */
    RouteState routeState;

    /**
     * Loaded by the first constructed instance and shared by all later ones; passed to the line,
     * marker and change preview drawing.
     */
    private static Hashtable productColors;

    /**
     * Static cache of product icon bitmaps, shared by all instances.
     */
    private static Hashtable<Integer, Bitmap> bitmapCache = new Hashtable<>();

    /**
     * Stores all Connections
     */
    Vector<Trip> connectionList;
    /**
     * The BaseScreenFragment which is the Parent of this Screen
     */
    BaseScreenFragment parentScreen;

    /**
     * Request the trip belongs to; its start and target names feed setChildFragment, and new
     * screens for the same trip receive it.
     */
    JourneyRequest request;

    /**
     * Menu action whose selection runs the back handling in onAction; the visible back button
     * triggers the same item.
     */
    private ActionItem requestState = new ActionItem("", ActionItem.ACTION_MOVE, 1);

    /**
     * Selects the screen variant; the code branches on the values 0, 1, 2 and 4, and isFullscreen,
     * getPriority and the menus treat 2 and 4 alike.
     */
    int mode;

    /**
     * Stored in modes 2 and 4 just before the event is passed to the scale detector.
     */
    MotionEvent lastTouchEvent;

    /**
     * Set after the first guidance layout so later layouts do not call updateGuidance directly
     * again; onLeave clears it in modes 2 and 4.
     */
    volatile boolean guidanceShown;
    /**
     * Progress dialog of the latest background task for calendar, save or map; a new task
     * overwrites the reference.
     */
    AbortableProgressDialog routeLoader;

    /**
     * Makes the next updateGuidance scroll to guidanceIndex even if the marker's section has not
     * changed; each guidance layout sets it.
     */
    private boolean forceScroll;

    /**
     * Computed only in modes 2 and 4 by showContent and reset by onLeave; while true, marker
     * positions refer to beforeStartLayout instead of the rows.
     */
    boolean beforeStart; // true while the trip has not started yet

    /**
     * Extra fullscreen flag for modes other than 2 and 4; the booking menu item copies it to the
     * screen it opens.
     */
    private boolean fullscreen;

    /**
     * Marker animation of the last updateGuidance pass; cancelled before a start animation and in
     * onLeave.
     */
    volatile AnimationSet animator;

    /**
     * Raw position of the last handled move; each move shifts the columns by the distance since
     * that point, not since touch down.
     */
    private float startX = -1.0F;
    private float startY = -1.0F;
    /**
     * True after showContent(false), which createScreen uses; updateGuidance then does nothing for
     * that screen.
     */
    boolean notRefreshed = false;

    /**
     * Section the change preview was last placed for; it is repositioned only when the section
     * changes or a scroll is forced.
     */
    private int previewSection = -1;

    /**
     * Section the scroll view pages to in mode 4, -1 before the first page; scrollToSection writes
     * both this and lastGuidanceIndex, so a forced scroll to the same index is not repeated.
     */
    private volatile int guidanceIndex = -1;
    private volatile int lastGuidanceIndex = -1;

    /**
     * Touch-down position kept for the whole gesture; on release it decides between tap and swipe
     * using the scaled touch slop.
     */
    private float downRawX = -1.0F;
    private float downRawY = -1.0F;

    /**
     * Section the marker was in on the last update; a different section triggers scrollToSection.
     */
    private int currentSection = -1;
    /**
     * Makes the next getEnterAnimation return transition 2 once and then clears itself.
     */
    private boolean returnedFromChild = false;

    /**
     * Position of the first trip in the list; findNeighbourConnection uses it when the current
     * trip can no longer be found there.
     */
    private int initialIndex = -1;

    /**
     * First value of the info array chosen for the price in layoutColumn, or -1; passed on to the
     * route feedback screen.
     */
    private int highlightedIndex = -1;

    /**
     * Receives touch events only in modes 2 and 4.
     */
    private ScaleGestureDetector scaleDetector;

    /**
     * While set, getEnterAnimation and getExitAnimation return 0; it is set when a custom
     * animation or an overlaid view performs the switch.
     */
    boolean skipTransition = false;
    /**
     * Set by requestRefresh and cleared by the next showContent, which then shows and later hides
     * the info layer.
     */
    private boolean refreshPending = false;

    /**
     * Last change for which checkAlerts requested a location, so the scan starts after it and each
     * change triggers only one request.
     */
    private int lastAlertIndex = -1;

    private int sdkVersion;

    /**
     * Built when the booking button is pressed and kept, so showScreen plays it when this screen
     * is shown again; null until then.
     */
    AnimationSet openAnimation;

    /**
     * Current navigation animation (booking slide-out or guidance start); onLeave cancels it.
     */
    AnimationSet navAnimation;

    /**
     * If set, onLeave clears its color filter.
     */
    private ImageButton colorFilterTarget = null;

    /**
     * A hashtable with cloud tickets for connection rows.
     */
    private Hashtable<Integer, CloudTicketData> cloudTickets;

    /**
     * The stopover field
     */
    StopoverLayout stopoverState = new StopoverLayout();


    // constructor
    public ConnectionDetailsFragment(TalnolorContext talnolorContext, Trip connection,
                                     Vector<Trip> connList, BaseScreenFragment parentScreen,
                                     JourneyRequest request, int mode) {
        // The context is stored again after the super call, together with all constructor
        // arguments, before anything uses them.
        super(talnolorContext);
        this.talnolorContext = talnolorContext;
        this.mode = mode;
        this.parentScreen = parentScreen;
        connectionList = connList;
        this.request = request;
        this.connection = connection;
        // initialIndex stays -1 when there is no list or the trip is not in it; indexOf compares
        // with equals.
        if (connectionList != null && connection != null) {
            this.initialIndex = connectionList.indexOf(connection);
        }
        // Registers the back item and routes menu selections to onAction.
        addMenuItem(requestState);
        setMenuListener((ActionListener) this);
        // product colors used for drawing the sections
        if (productColors == null) {
            // Only the first instance loads the table; later instances reuse the static value.
            productColors = TalnolorTexts.loadProperties(this.talnolorContext, "haf_productcolors_sub");
        }
        // Scale gestures are handled by ZoomGestureListener, which gets this fragment.
        this.scaleDetector = new ScaleGestureDetector(talnolorContext.getContext(), new ZoomGestureListener(this));

        // In modes 4 and 2 the trip and request are handed to the cloud cache; a CloudException is
        // ignored and construction continues.
        if (mode == 4 || mode == 2) {
            try {
                CloudAccount.getCache().setConnection(connection, this.talnolorContext);
                CloudAccount.getCache().setRoutePoint(request);
            } catch (CloudException e) {
            }
        }

        this.sdkVersion = TalnolorUtils.getSdkVersion();
        // Runs last, after mode and connection are assigned, since the lookup depends on both.
        loadCloudTickets();
    }

    /**
     * Maps the cloud tickets of the saved connection to the section they start in.
     */
    private void loadCloudTickets() {
        // Only runs without stopover in modes 0, 4 and 2, and only for a trip saved in the current
        // profile. cloudTickets stays null when there are no tickets, which measureRows checks
        // before reserving a ticket column.
        if (!stopoverState.isSet() && (mode == 0 || mode == 4 || mode == 2)) {
            UserProfile profile = CloudAccount.getCurrentProfile();
            if (profile != null && profile.hasJourney(connection.getId())) {
                Journey saved = profile.getJourney(connection.getId());
                if (saved != null) {
                    List<CloudTicketData> tickets = profile.getCloudTickets(saved);
                    if (!tickets.isEmpty()) {
                        // A new table replaces any earlier one, so the map always reflects the
                        // latest lookup.
                        cloudTickets = new Hashtable<>();
                        for (CloudTicketData data : tickets) {
                            // Only the first conSection's origin decides the row of a ticket; a
                            // ticket without a non-negative sectionIndex is not mapped.
                            List<JSONObject> conSections = data.getConSections();
                            if (conSections != null && !conSections.isEmpty()) {
                                try {
                                    JSONObject origin = conSections.get(0).optJSONObject("origin");
                                    if (origin != null) {
                                        int sectionIndex = origin.optInt("sectionIndex", -1);
                                        if (sectionIndex >= 0) {
                                            // Two tickets for the same section leave only the
                                            // later one, since put replaces the earlier value.
                                            cloudTickets.put(sectionIndex, data);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same as the main constructor without a trip list, so prev/next buttons are hidden and
     * swiping is only enabled in modes 4 and 2.
     */
    public ConnectionDetailsFragment(TalnolorContext talnolorContext, Trip connection,
                                     BaseScreenFragment parentScreen, JourneyRequest request, int mode) {
        this(talnolorContext, connection, null, parentScreen, request, mode);
    }

    /**
     * @see ActionListener#onAction(ActionItem, BaseScreenFragment)
     */
    @Override
    public void onAction(ActionItem item, BaseScreenFragment screen) {
        // Only the registered back item is handled; other items are ignored.
        if (item == requestState) {
            // Modes 1 and 0 scroll to the top before leaving.
            if (this.mode == 1 || this.mode == 0) {
                this.scrollView.smoothScrollTo(0, 0);
            }

            if (this.mode == 4 || this.mode == 2) {
                // Makes the next enter animation of this screen use the return transition.
                returnedFromChild = true;
            }
            // From a map parent, the up action reopens the connection stack; from a routes list
            // parent that page is pushed. Both cases return before the route state is touched.
            if (item.getLabel().equals(ActionItem.ACTION_UP_LABEL) && parentScreen instanceof MapScreen) {
                talnolorContext.getApp().openStack("connection");
                return;
            } else if (parentScreen instanceof MyRoutesPage) {
                talnolorContext.getApp().pushPage(parentScreen, null, "routes", 12);
                return;
            }
            // If the user navigates back in "acceptance" mode, remove the
            // alternative from the routestate.
            if (this.mode == 0 && this.routeState != null && !this.routeState.isDestinationMissing()
                    && this.routeState.destination == null)
            {
                // In mode 0 with no destination chosen yet, backing out drops the chosen origin.
                this.routeState.origin = null;
            } else if (this.mode == 0 && this.routeState != null && !this.routeState.isDestinationMissing()
                    && this.routeState.destination != null && !this.routeState.originFixed)
            {
                // With a destination on an origin that is not fixed, backing out drops the
                // destination and keeps the origin.
                this.routeState.destination = null;
            } else if (this.mode == 0 && this.routeState != null && !this.routeState.isDestinationMissing()
                    && this.routeState.originFixed)
            {
                // With a fixed origin only the fix is released, so both legs stay chosen.
                this.routeState.originFixed = false;
            }
            // An open map flyout absorbs the back action; otherwise the parent is pushed on the
            // current stack with transition 9.
            if (mapFlyout.isShowing()) {
                mapFlyout.onLeave();
            } else {
                talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, this, 9);
            }
        }
    }

    /**
     * Returns a lower priority in the guidance modes.
     *
     * @see BaseScreenFragment#getPriority()
     */
    @Override
    public int getPriority() {
        // Returns -1 in modes 4 and 2 and the base class priority otherwise.
        return this.mode != 4 && this.mode != 2 ? super.getPriority() : -1;
    }

    /**
     * Loads the layout and registers listeners for the button.
     */
    @Override
    public void prepareContent() {
        // The views are inflated and wired only on the first call; the login and route state
        // checks after this block run on every call.
        if (contentView == null) {
            contentView = (ViewGroup) talnolorContext.getApp().getLayoutInflater().inflate(R.layout.haf_qixxit_connection_details, null);
            ConnectionOverviewScreen.setupTravellerIcon((ImageView) contentView.findViewById(R.id.conndetails_traveller), talnolorContext);
            infoLayer = contentView.findViewById(R.id.info_layer);
            this.prevButton = (ImageButton) contentView.findViewById(R.id.connoverviewPrevBtn);
            this.prevButton.setOnClickListener(this);

            this.nextButton = (ImageButton) contentView.findViewById(R.id.connoverviewNextBtn);
            this.nextButton.setOnClickListener(this);

            columnViews[1] = (ViewGroup) contentView.findViewById(R.id.conndetails_connview);
            if (mode != 0) {
                // On SDK versions below 11 outside mode 0, the centre column is moved from its
                // parent into that parent's parent with match-parent frame params; both ancestors
                // must exist for the move.
                if (TalnolorUtils.getSdkVersion() < 11) {
                    ViewGroup grandparent = (ViewGroup) columnViews[1].getParent();
                    if (grandparent != null) {
                        ViewGroup greatgrandparent = (ViewGroup) grandparent.getParent();
                        if (greatgrandparent != null) {
                            grandparent.removeView(columnViews[1]);
                            greatgrandparent.addView(columnViews[1], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        }
                    }
                }
            }

            this.bookingChoice = (ViewGroup) contentView.findViewById(R.id.conndetails_booking_choice);
            // The close control hides the booking choice through HideViewClickListener.
            contentView.findViewById(R.id.conndetails_booking_close).setOnClickListener(new HideViewClickListener(this));

            this.duration = (TextView) contentView.findViewById(R.id.conndetails_duration);
            this.priceInfo = (ImageButton) contentView.findViewById(R.id.conndetails_priceinfo);
            this.priceInfo.setOnClickListener(this);
            this.price = (TextView) contentView.findViewById(R.id.conndetails_price);
            this.routeEnded = (ViewGroup) contentView.findViewById(R.id.haf_conndetails_route_ended);

            // Both button groups live inside routeEnded, so they only appear once that panel is
            // shown.
            this.internalButtons = (ViewGroup) routeEnded.findViewById(R.id.haf_change_preview_interal_buttons);

            this.externalButton = (HafButton) routeEnded.findViewById(R.id.haf_change_preview_external_booking);
            this.externalButton.setOnClickListener(this);
            // Requires connection to be set, because the label comes from its first info entry.
            applyPartnerLabel(this.externalButton);
            routeEnded.findViewById(R.id.haf_change_preview_new_route).setOnClickListener(this);
            this.voteView = (TextView) routeEnded.findViewById(R.id.haf_change_preview_vote);
            this.voteView.setOnClickListener(this);
            this.feedbackView = (TextView) routeEnded.findViewById(R.id.haf_change_preview_feedback);
            this.feedbackView.setOnClickListener(this);
            this.surveyView = (TextView) routeEnded.findViewById(R.id.haf_change_preview_survey);
            this.surveyView.setOnClickListener(this);

            connRow = contentView.findViewById(R.id.conndetails_connrow);

            contentView.findViewById(R.id.haf_conn_save).setOnClickListener(this);
            contentView.findViewById(R.id.haf_conn_registernsave).setOnClickListener(this);
            contentView.findViewById(R.id.haf_conn_save_help).setOnClickListener(this);
            // For a trip already saved in the profile only the plain save button is disabled;
            // register-and-save and help stay enabled.
            if (!CloudAccount.getCurrentProfile().hasJourney(this.connection.getId())) {
                contentView.findViewById(R.id.haf_conn_save).setEnabled(true);
                contentView.findViewById(R.id.haf_conn_registernsave).setEnabled(true);
                contentView.findViewById(R.id.haf_conn_save_help).setEnabled(true);
            } else {
                contentView.findViewById(R.id.haf_conn_save).setEnabled(false);
                contentView.findViewById(R.id.haf_conn_registernsave).setEnabled(true);
                contentView.findViewById(R.id.haf_conn_save_help).setEnabled(true);
            }

            scrollView = (ScrollView) contentView.findViewById(R.id.conndetails_scroll);
            contentView.findViewById(R.id.conndetails_guidance_button).setOnClickListener(this);
            contentView.findViewById(R.id.conndetails_booking_button).setOnClickListener(this);
            contentView.findViewById(R.id.conndetails_back_button).setOnClickListener(this);
            contentView.findViewById(R.id.conndetails_save_and_next_button).setOnClickListener(this);

            // Modes 4 and 2 and open stopovers get the ego marker. With an avatar,
            // cropCircleOverlay draws it over the marker bitmap inside the same bounds.
            if (mode == 4 || mode == 2 || stopoverState.isSet()) {
                // Create ego marker
                this.egoMarkerView = new ImageView(this.talnolorContext.getContext());
                Bitmap bm = BitmapFactory.decodeResource(this.talnolorContext.getContext().getResources(),
                        R.drawable.haf_ego_marker);
                Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
                if (CloudAccount.getCurrentProfile().hasAvatar()) {
                    bm = TalnolorUtils.cropCircleOverlay(rect, CloudAccount.getCurrentProfile().getAvatar(true),
                            bm);
                }
                this.egoMarkerView.setImageBitmap(bm);
                this.egoMarkerView.setId(65539);
                // These sizes come from the final bitmap; a non-zero egoWidth makes createRowViews
                // widen the time column for the marker.
                this.egoWidth = bm.getWidth();
                this.egoHeight = bm.getHeight();
                // These modes hide the button bar, the divider and the duration and price strip.
                contentView.findViewById(R.id.conndetails_buttonbar).setVisibility(View.GONE);
                contentView.findViewById(R.id.conndetails_divider).setVisibility(View.GONE);
                contentView.findViewById(R.id.conndetails_durandprice_cont).setVisibility(View.GONE);
            }

            // Fullscreen screens use the dark home icon, others the normal one.
            if (isFullscreen()) {
                setIconResId(R.drawable.haf_action_home_req_dark);
            } else {
                setIconResId(R.drawable.haf_action_home_req);
            }

            if (mode != 1) {
                // Only in book mode show back button
                contentView.findViewById(R.id.conndetails_back_button).setVisibility(View.GONE);
            }
            // In mode 0 without stopover, a single-section trip flagged contains_car replaces the
            // booking button with an offer button, which is shown only when some ticket has a
            // code.
            if (mode == 0 && !stopoverState.isSet()) {
                if (connection.getSegmentCount() == 1 && connection.isFlagSet("contains_car")) {

                    contentView.findViewById(R.id.conndetails_booking_button).setVisibility(View.GONE);

                    if (hasTicketPrices()) {
                        contentView.findViewById(R.id.conndetails_offer_button).setVisibility(View.VISIBLE);
                        contentView.findViewById(R.id.conndetails_offer_button).setOnClickListener(this);
                    }
                }
            } else {
                // Only in mode advice show booking button
                contentView.findViewById(R.id.conndetails_booking_button).setVisibility(View.GONE);
                contentView.findViewById(R.id.conndetails_guidance_button).setVisibility(View.GONE);
                contentView.findViewById(R.id.haf_conn_save).setVisibility(View.GONE);
                contentView.findViewById(R.id.haf_conn_registernsave).setVisibility(View.GONE);
                contentView.findViewById(R.id.haf_conn_save_help).setVisibility(View.GONE);
            }
            if (connectionList == null || connectionList.size() < 2) {
                // only one connection available
                this.prevButton.setVisibility(View.GONE);
                this.nextButton.setVisibility(View.GONE);
            }
            // Swiping between connections or guidance sections
            if ((connectionList != null && connectionList.size() > 1) || mode == 4 || mode == 2) {
                // Drag handling is attached only when there is a neighbour to swipe to or a marker
                // mode can page between sections.
                scrollView.setOnTouchListener(this);
            }

            if (!stopoverState.isSet() && mode == 4) {
                // In guidance mode add buttons to navigate to parts of the trip.
                contentView.findViewById(R.id.conndetailsGuidancePrevBtn).setOnClickListener(this);
                contentView.findViewById(R.id.conndetailsGuidanceNextBtn).setOnClickListener(this);
            } else if (mode == 2) {
                // Mode 2 keeps the space of the paging buttons (INVISIBLE); mode 4 with an open
                // stopover and all other modes drop it (GONE).
                contentView.findViewById(R.id.conndetailsGuidancePrevBtn).setVisibility(View.INVISIBLE);
                contentView.findViewById(R.id.conndetailsGuidanceNextBtn).setVisibility(View.INVISIBLE);
            } else {
                contentView.findViewById(R.id.conndetailsGuidancePrevBtn).setVisibility(View.GONE);
                contentView.findViewById(R.id.conndetailsGuidanceNextBtn).setVisibility(View.GONE);
            }

            // initialize map flyout.

            this.mapFlyout = new MapFlyout(talnolorContext, Gravity.BOTTOM);
            // Added last so that it lies above the rest of the content frame.
            contentView.addView(mapFlyout.getContentView(), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        // Logged-out users see only register-and-save; logged-in users see save and help.
        if (!CloudAccount.isLoggedIn()) {
            contentView.findViewById(R.id.haf_conn_save).setVisibility(View.GONE);
            contentView.findViewById(R.id.haf_conn_save_help).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.haf_conn_registernsave).setVisibility(View.GONE);
        }
        // While legs are being chosen (origin not fixed, destination not missing) only the
        // save-and-next button stays; its text becomes the accept label once a destination is set.
        if (routeState != null && !routeState.originFixed && !routeState.isDestinationMissing()) {
            if (routeState.destination != null) {
                // Change text of the button
                ((Button) contentView.findViewById(R.id.conndetails_save_and_next_button)).setText(R.string.haf_button_accept);
            }
            contentView.findViewById(R.id.conndetails_booking_button).setVisibility(View.GONE);
            contentView.findViewById(R.id.conndetails_guidance_button).setVisibility(View.GONE);
            contentView.findViewById(R.id.haf_conn_save).setVisibility(View.GONE);
            contentView.findViewById(R.id.haf_conn_registernsave).setVisibility(View.GONE);
            contentView.findViewById(R.id.haf_conn_save_help).setVisibility(View.GONE);
            contentView.findViewById(R.id.conndetails_back_button).setVisibility(View.GONE);
            contentView.findViewById(R.id.conndetails_save_and_next_button).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the partner button text from the trip's first info label: three spaces, shortName and
     * two spaces, where icons replace single space characters. Example: a shortName of length 3
     * gives 8 characters, the partner icon covers index 0 and the chain icon index 7, the last
     * space.
     */
    private void applyPartnerLabel(Button button) {
        if (this.connection.getInfos() != null && this.connection.getInfos().size() > 0) {
            ConnectionLabels connLabel = this.connection.getInfos().get(0);
            Spannable text = new SpannableString("   " + connLabel.shortName + "  ");
            if (!TextUtils.isEmpty(connLabel.name)) {

                // The drawable is looked up by name from the lowercased label name; 0 means none
                // exists and the first space stays plain.
                int interal_icon = this.talnolorContext.getContext().getResources()
                        .getIdentifier(
                                "haf_ic_button_" + connLabel.name.toLowerCase(),
                                "drawable", this.talnolorContext.getContext().getApplicationContext().getPackageName());

                if (interal_icon != 0) {
                    Drawable d = this.talnolorContext.getContext().getResources()
                            .getDrawable(interal_icon);
                    // Bounds come from the bitmap, so the drawable has to be a BitmapDrawable or
                    // the cast throws.
                    d.setBounds(
                            0,
                            0,
                            ((BitmapDrawable) d).getBitmap().getWidth(),
                            ((BitmapDrawable) d).getBitmap().getHeight());
                    CenteredImageSpan span = new CenteredImageSpan(d,
                            DynamicDrawableSpan.ALIGN_BOTTOM);
                    // The dimension resource shifts the partner icon vertically against the text
                    // baseline.
                    span.setVerticalOffset(this.talnolorContext.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.haf_additional_offset_partner_icon));
                    text.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Add the chain icon as span
            Drawable d = this.talnolorContext.getContext().getResources()
                    .getDrawable(R.drawable.haf_link_grey);
            d.setBounds(
                    0,
                    0,
                    ((BitmapDrawable) d).getBitmap().getWidth(),
                    ((BitmapDrawable) d).getBitmap().getHeight());
            CenteredImageSpan span = new CenteredImageSpan(d,
                    DynamicDrawableSpan.ALIGN_BOTTOM);
            // shortName.length() + 4 is the second trailing space, counting the three leading
            // spaces.
            text.setSpan(span, connLabel.shortName.length() + 4, connLabel.shortName.length() + 5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            button.setText(text);
        }

    }


    /**
     * Returns the contentView for this Screen.
     *
     * @return {@link View}
     */
    @Override
    public View getContentView() {
        return contentView;
    }

    /**
     * Sets the title to the request's start and the subtitle to the target name plus the arrival
     * time of the last section, preferring the realtime value when it is non-negative.
     */
    void setChildFragment(BaseScreenFragment child) {
        String start = request.getStartLocation().getName();
        child.setTitle(start);
        String end = request.getTargetLocation().getName();
        int index = connection.getBoundaryValue(connection.getSegmentCount() - 1, false);
        if (index < 0) {
            index = connection.getEndIndexAt(connection.getSegmentCount() - 1);
        }
        String subTitle = TalnolorTexts.formatTime(index);
        child.setSubtitle(end + " " + subTitle);
    }

    /**
     * update navigation buttons next/prev
     */
    final void updateNavButtons() {

        // The index comes from the route state when this trip is one of its legs, else from the
        // list under its lock; with neither it stays 0.
        int connIndex = 0;
        if (this.routeState != null && this.connection == this.routeState.origin) {
            connIndex = this.routeState.originIndex;
        } else if (this.routeState != null && this.connection == this.routeState.destination) {
            connIndex = this.routeState.destinationIndex;
        } else if (connectionList != null) {
            synchronized (connectionList) {
                connIndex = connectionList.indexOf(this.connection);
            }
        }

        // Only screens without a subtitle get a generated title: for example index 2 in mode 1
        // gives the alternative text, " 3 / " and the booking mode text.
        if (this.getSubtitle() == null || this.getSubtitle().length() == 0) {

            StringBuilder title = new StringBuilder();
            String alt = talnolorContext.getContext().getResources().getString(R.string.haf_alternative);

            title.append(alt);
            title.append(" ");
            title.append((connIndex + 1));
            if (mode == 1) {
                title.append(" / ");
                title.append(talnolorContext.getContext()
                        .getResources()
                        .getString(R.string.haf_conndetails_mode_booking));
                setTitle(title.toString());
            } else if (mode == 0) {
                setTitle(title.toString());
            } else if (mode == 4 || mode == 2) {
                // Modes 4 and 2 use the start and arrival title of setChildFragment instead of a
                // numbered one.
                setChildFragment(this);
            }
        }

        // Previous is enabled for any index above 0; next only with a list holding an entry after
        // the index.
        this.prevButton.setEnabled(connIndex > 0);
        this.nextButton.setEnabled(this.connectionList != null
                && (connIndex + 1) < this.connectionList.size());
        // A width of 0 means the centre column has not been measured; SideFrameLayoutListener lays
        // it out later. Otherwise all three columns are laid out now, and layoutColumn returns
        // early for null ones.
        if (this.columnViews[1].getWidth() <= 0) {
            // Layout the column after the measuring has done.
            columnViews[1].getViewTreeObserver().addOnGlobalLayoutListener(new SideFrameLayoutListener(this));
        } else {
            for (int i = 0; i < columnViews.length; ++i) {
                layoutColumn(i);
            }
        }
    }


    /**
     * Lays out the content of one of the columns. Called for each column after
     * calculating the widths.
     *
     * @param i index of the column
     */
    private void layoutColumn(int i) {
        // A missing column is skipped, which is why updateNavButtons can loop over all three
        // indices.
        ViewGroup column = columnViews[i];
        if (column == null) {
            return;
        }

        Trip displayConnection = this.connection;
        RouteState state = routeState;
        // Side columns are filled only in mode 0 without stopover. They show the neighbour
        // returned by findNeighbourConnection with its own route state, or the current trip if
        // that lookup returned nulls.
        if (i == 0 || i == 2) {
            if (this.mode != 0 || this.stopoverState.isSet()) {
                return;
            }
            // get neighbours only in new connection mode

            Object[] neighbours = findNeighbourConnection(i == 2, i == 0);
            if (neighbours != null && neighbours.length >= 2 && neighbours[0] != null && neighbours[1] != null) {
                displayConnection = (Trip) neighbours[0];
                state = (RouteState) neighbours[1];
            }
        }

        // Each layout rebuilds the column from scratch, so earlier views, listeners and ids are
        // dropped.
        column.removeAllViews();

        // write duration and price for the center column without
        // scrolling

        int totalcount = displayConnection.getTotalCount();
        // Example: a total of 135 gives 2 hours and "15"; 65 gives 1 hour and " 05"; 40 gives "40"
        // with the minutes abbreviation.
        int hours = totalcount / 60;
        int minutes = totalcount % 60;
        String time = minutes + "";
        if (minutes < 10) {
            time = "0" + minutes;
        }
        if (i == 1) {

            if (hours > 0) {
                duration.setText(hours + this.talnolorContext.getApp().getResources().getString(R.string.haf_conn_hours_abbr)
                        + (minutes > 0 ? " " + time : ""));
            } else {
                duration.setText(minutes
                        + this.talnolorContext.getApp().getResources().getString(R.string.haf_conn_minutes_abbr));
            }
            // The info array selects the price shown: a ticket joining both legs in either
            // direction first, the best-connection info when this trip is the origin leg, else the
            // change info. setDefaultTicket is called on every path, so a default from an earlier
            // layout does not linger.
            int[] info = displayConnection.findBestConnection();


            if (state != null && state.origin != null && state.destination != null
                    && (state.origin.getConnection(state.destination) != null
                    || state.destination.getConnection(state.origin) != null)) {
                TripDetails ticket = state.origin.getConnection(state.destination);
                if (ticket == null) {
                    ticket = state.destination.getConnection(state.origin);
                }

                displayConnection.setDefaultTicket(ticket);
                info = state.origin.mergeInfo(state.destination);

            } else if (info != null && state != null && state.origin != null && displayConnection == state.origin) {
                displayConnection.setDefaultTicket((TripDetails) null);
            } else {
                info = displayConnection.getChangeInfo();
                displayConnection.setDefaultTicket((TripDetails) null);
            }

            if (info != null) {
                // The highlighted index is the first info value; it later goes to the feedback
                // screen.
                this.highlightedIndex = info[0];
            } else {
                this.highlightedIndex = -1;
            }

            ConnectionOverviewScreen.showPrice(displayConnection, price, info, talnolorContext);
            // The remarks button only shows when the trip has remarks.
            priceInfo.setVisibility(displayConnection.hasRemarks() ? View.VISIBLE : View.GONE);
        }

        // One row per section plus a final arrival row; only the centre column's rows are kept in
        // columnInfos.
        ConnectionRowViews[] rows = new ConnectionRowViews[displayConnection.getSegmentCount() + 1];
        if (i == 1) {
            columnInfos = rows;
        }
        this.timeColumnWidth = 0;
        this.spacing = (int) (5.0F * talnolorContext.getContext().getResources().getDisplayMetrics().density);
        int doubleSpacing = this.spacing * 2;
        int iconWidth = 0;
        int lineWidth = 0;
        // Rows are later stretched to the scroll view height minus four spacings.
        int availableHeight = scrollView.getHeight() - this.spacing * 4;
        ConnectionHeader header = new ConnectionHeader(talnolorContext, this, displayConnection, state);
        // The first row starts below the header plus two spacings.
        int top = header.getHeight() + doubleSpacing;
        int iconHeight = 0;
        int bookingWidth = 0;
        for (int row = 0; row < rows.length; row++) {
            // Rows outside the stopover range keep zero values and are skipped in every pass
            // below.
            if (!stopoverState.isOutsideRange(row)) {
                if (row < displayConnection.getSegmentCount()) {
                    // A section whose getPlatformCount is positive uses the product category icon
                    // instead of the section's own icon.
                    int resId = displayConnection.getIconRes(row, true, row == 0);
                    if (displayConnection.getPlatformCount(row) > 0) {
                        resId = TalnolorUtils.getProductIconRes(displayConnection.getProductCategory(row), true, false,
                                row == 0);
                    }
                    // Icons are decoded once and kept in the static cache by resource id.
                    Bitmap bitmap = bitmapCache.get(resId);
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(talnolorContext.getApp().getResources(), resId);
                        bitmapCache.put(resId, bitmap);
                    }
                    iconHeight = bitmap.getHeight();
                    // rows[] entries are null until measureRows fills them, so widths are measured
                    // at the first handled row: row 0, or the stopover row. measureRows needs the
                    // icon width of that row.
                    if (row == 0 || stopoverState.isAt(row)) {
                        iconWidth = bitmap.getWidth();
                        // Example: an icon width of 48 gives markerSize 16 and a thickness of 16 -
                        // 10 = 6, reduced to 4 for an invalid section.
                        this.markerSize = iconWidth / 3;
                        int thickness = this.markerSize - this.markerSize * 2 / 3;
                        lineWidth = !displayConnection.isSectionValid(row) ? thickness * 2 / 3 : thickness;
                        int[] widths = measureRows(iconWidth, rows, displayConnection, this.spacing,
                                header.getHeight(), header.getRowIndex());
                        this.timeColumnWidth = widths[0];
                        bookingWidth = widths[1];
                    }
                    rows[row].bitmap = bitmap;
                }
                // A row is as tall as the largest of its time, text, booking and price heights and
                // the current icon height.
                rows[row].height = Math.max(Math.max(Math.max(Math.max(rows[row].timeHeight, rows[row].textHeight),
                        rows[row].bookingHeight), iconHeight), rows[row].priceHeight);
                rows[row].top = top;
                top = rows[row].height + top;
            }
        }
        // stretch the rows proportionally to their duration to fill the screen
        if (mode != 4) {
            // extra is the free space below the last row; each section gets a share proportional
            // to its getSectionCount plus the next section's getThirdCount. Example: extra 300,
            // total 60, values 20 and 10 add 30 * 300 / 60 = 150 px, and later rows move down by
            // the accumulated offset.
            int extra = availableHeight - rows[rows.length - 1].top - rows[rows.length - 1].height;
            if (extra > 0) {
                // At least 1, so a zero total does not divide by zero.
                int total = Math.max(1, displayConnection.getTotalCount());
                int offset = 0;
                for (int row = 0; row < rows.length; row++) {
                    if (!stopoverState.isOutsideRange(row)) {
                        rows[row].top += offset;
                        if (row < displayConnection.getSegmentCount()) {
                            int sectionDuration = displayConnection.getSectionCount(row);
                            int add = Math.max(1, (row + 1 < displayConnection.getSegmentCount()
                                    ? displayConnection.getThirdCount(row + 1) : 0) + sectionDuration) * extra / total;
                            rows[row].height += add;
                            offset += add;
                        }
                    }
                }
            }
        }
        // In mode 4 without stopover each row is at least the available height minus the next
        // row's time or text height, plus the change preview, so paging shows one section per
        // screen.
        if (!stopoverState.isSet() && mode == 4) {
            for (int row = 0; row < rows.length; row++) {
                top = rows[row].top;
                int minHeight = row < rows.length - 1
                        ? availableHeight - Math.max(rows[row + 1].timeHeight, rows[row + 1].textHeight)
                        : availableHeight;
                rows[row].height = Math.max(rows[row].height + changePreview.getMeasuredHeight(), minHeight);
                if (row < rows.length - 1) {
                    rows[row + 1].top = rows[row].height + top;
                }
            }
        }
        if (i == 1) {
            // The stopover layout adjusts only the centre column's rows.
            stopoverState.layout(rows, displayConnection,
                    talnolorContext.getContext().getResources().getDimensionPixelSize(R.dimen.haf_stopover_space_between));
        }
        if (stopoverState.isSet()) {
            stopoverState.updateColumnWidths(rows);
        }
        // The content ends at the row chosen by the stopover state plus one marker size.
        int totalHeight = rows[stopoverState.getNextIndex(rows)].top
                + rows[stopoverState.getNextIndex(rows)].height + this.markerSize;
        if (mode == 4 || mode == 2) {
            // Modes 4 and 2 get a new layer one icon wide next to the time column; copies of lines
            // and stop circles in the wait colour are drawn into it.
            guidanceLayer = new FrameLayout(talnolorContext.getContext());
            guidanceLayer.setId(65541);
            guidanceLayer.setLayoutParams(layoutParams(iconWidth, totalHeight, this.timeColumnWidth + this.spacing, 0));
        }
        header.layout(column, rows, columnViews[1].getWidth());
        int waitEnd = -1;
        int waitColor = talnolorContext.getApp().getResources().getColor(R.color.haf_connoverviewwaittime);
        int walkColor = talnolorContext.getApp().getResources().getColor(R.color.haf_conndetails_internal_walk);
        int stopoverCount = 0;
        for (int row = 0; row < rows.length; row++) {
            if (!stopoverState.isOutsideRange(row) || stopoverState.isBefore(row)) {
                ConnectionRowViews rowViews = rows[row];
                top = rowViews.top;
                // A row's arrival time starts at the previous row's wait circle when one was drawn
                // below the times; waitEnd is reset right after.
                int timeTop = waitEnd >= 0 ? waitEnd : top;
                int timeBottom = !stopoverState.isBefore(row)
                        ? addTimeViews(rowViews, this.timeColumnWidth, timeTop, top, column, row) : 0;
                // Before the start, a line in the wait colour runs from the column top to the
                // first icon's centre.
                if (beforeStart && row == 0) {
                    ConnectionOverviewScreen.addLine(column, 0, null, 0, top + iconWidth / 2, iconWidth,
                            this.timeColumnWidth + this.spacing, waitColor, talnolorContext, false, 0);
                }
                int rowHeight = rows[row].height;
                waitEnd = -1;
                if (row < displayConnection.getSegmentCount()) {
                    // Lines run from this icon's centre to the next icon's centre, or half a
                    // marker below the row for the last section.
                    int lineStart = top + rowViews.getIconHeight() / 2;
                    int lineEnd = top + rowHeight + (row + 1 < displayConnection.getSegmentCount()
                            && rows[row + 1].bitmap != null ? rows[row + 1].getIconHeight() / 2 : this.markerSize / 2);
                    if (stopoverState.isSet() && stopoverState.getNextIndex(rows) == row) {
                        // With an open stopover the line of the stopover row runs to the end of
                        // the content.
                        lineEnd = totalHeight;
                    }
                    // A FOOT section of type WALK followed by another section gets an extra line
                    // as wide as the narrower of the two icons.
                    if (displayConnection != null && "FOOT".equals(displayConnection.getProductCategory(row))
                            && "WALK".equals(displayConnection.getSeventhText(row))
                            && row + 1 < displayConnection.getSegmentCount()) {
                        int min = Math.min(rows[row].getIconWidth(), rows[row + 1].getIconWidth());
                        ConnectionOverviewScreen.addLine(column, row, displayConnection, lineStart, lineEnd, min,
                                this.timeColumnWidth + this.spacing + (iconWidth - min) / 2, walkColor, talnolorContext,
                                false, 0).setId(69632 + row);
                    }
                    ConnectionOverviewScreen.addProductLine(column, row, displayConnection, lineStart, lineEnd, lineWidth,
                            this.timeColumnWidth + this.spacing + (iconWidth - lineWidth) / 2, talnolorContext,
                            productColors, lineWidth).setId(66048 + row);
                    if (guidanceLayer != null) {
                        // The guidance copy is 2 px wider and shifted 1 px left.
                        ConnectionOverviewScreen.addLine(guidanceLayer, row, displayConnection, lineStart, lineEnd, lineWidth + 2,
                                (iconWidth - lineWidth) / 2 - 1, waitColor, talnolorContext, true, lineWidth)
                                .setId(66304 + row);
                    }
                    // In mode 4 without stopover, each intermediate stop gets a marker at the
                    // position of its time, realtime value first; stopoverCount numbers these
                    // markers across all sections for their ids.
                    if (!stopoverState.isSet() && mode == 4 && displayConnection.getMiddleSegmentCount(row) > 0) {
                        int stop = 0;
                        while (stop < displayConnection.getMiddleSegmentCount(row)) {
                            int stopTime = displayConnection.getWaypointValue(row, stop, true, true);
                            if (stopTime < 0) {
                                stopTime = displayConnection.getWaypointValue(row, stop, false, true);
                            }
                            int[] positions = getMarkerPositions(new long[]{
                                    DateTime.fromTime(displayConnection.getDate(), stopTime).getTimeMillis()});
                            int nextCount = stopoverCount + 1;
                            ConnectionOverviewScreen.addStopMarker(column, row, displayConnection,
                                    this.timeColumnWidth + this.spacing + (iconWidth - this.markerSize) / 2,
                                    positions[0] - this.markerSize / 2, this.markerSize, talnolorContext, productColors,
                                    false, 0).setId(67072 + stopoverCount);
                            if (guidanceLayer != null) {
                                ConnectionOverviewScreen.addCircle(guidanceLayer, row, displayConnection,
                                        (iconWidth - this.markerSize) / 2 - 1, positions[0] - this.markerSize / 2 - 1,
                                        this.markerSize + 2, waitColor, talnolorContext, false, 0)
                                        .setId(stopoverCount + 67328);
                            }
                            stop++;
                            stopoverCount = nextCount;
                        }
                    }
                    // An open stopover at this row adds its views to the column and a second set
                    // in the wait colour to the guidance layer.
                    if (stopoverState.isAt(row)) {
                        stopoverState.addConnectionViews(column, row,
                                this.timeColumnWidth + this.spacing + (iconWidth - this.markerSize) / 2,
                                this.markerSize, displayConnection, talnolorContext, productColors, 0);
                        stopoverState.addConnectionViews(guidanceLayer, row, (iconWidth - this.markerSize) / 2 - 1,
                                this.markerSize + 2, null, talnolorContext, null, waitColor);
                    }
                    // draw the waiting time before the next section
                    if (row + 1 < displayConnection.getSegmentCount()
                            && displayConnection.getThirdCount(row + 1) > displayConnection.getTotalCount() * 0.05F
                            && lineEnd > lineStart) {
                        // The wait circle marks where the section part ends when the row span is
                        // split between getSectionCount and the wait value. Example: span 200,
                        // section 30, wait 10 gives 150 px below lineStart, plus half an icon.
                        int span = top + rowHeight - rowViews.getIconHeight() / 2 - lineStart;
                        float wait = displayConnection.getThirdCount(row + 1);
                        int nextIconWidth = rows[row + 1].getIconWidth();
                        int waitStart = rowViews.getIconHeight() / 2 + lineStart
                                + (int) (span * displayConnection.getSectionCount(row)
                                / (wait + displayConnection.getSectionCount(row)));
                        // waitEnd moves the next row's arrival time down to the circle only if the
                        // circle lies below this row's time views.
                        waitEnd = waitStart > timeBottom ? waitStart : -1;
                        ConnectionOverviewScreen.addCircle(column, row, null,
                                this.timeColumnWidth + this.spacing + (iconWidth - nextIconWidth) / 2, waitStart,
                                nextIconWidth, waitColor, talnolorContext, false, 0).setId(66560 + row);
                        // The line from the circle to the next icon is drawn only when it has
                        // positive length.
                        if (top + rowHeight + nextIconWidth / 2 - waitStart - nextIconWidth / 2 > 0) {
                            ConnectionOverviewScreen.addLine(column, row, null, waitStart + nextIconWidth / 2,
                                    top + rowHeight + nextIconWidth / 2, nextIconWidth,
                                    this.timeColumnWidth + this.spacing + (iconWidth - nextIconWidth) / 2, waitColor,
                                    talnolorContext, false, nextIconWidth).setId(66816 + row);
                        }
                    }
                }
                if (!stopoverState.isBefore(row)) {
                    // Station texts start after time column, spacing, icon column and spacing.
                    addStationViews(rowViews, top, this.timeColumnWidth + this.spacing + iconWidth + this.spacing,
                            bookingWidth, this.spacing, column, columnViews[1].getWidth(), row);
                }
            }
        }
        // The guidance layer is added hidden; updateGuidance makes it visible.
        if (guidanceLayer != null && guidanceLayer.getParent() == null) {
            guidanceLayer.setVisibility(View.GONE);
            column.addView(guidanceLayer);
        }
        // Icons are added after all lines so they are drawn on top; the final row without a bitmap
        // gets an end marker instead.
        for (int row = 0; row < rows.length; row++) {
            if (!stopoverState.isOutsideRange(row)) {
                ConnectionRowViews rowViews = rows[row];
                top = rowViews.top;
                if (rowViews.bitmap != null) {
                    addProductIcon(rowViews.bitmap, top,
                            this.timeColumnWidth + this.spacing + (iconWidth - rowViews.getIconWidth()) / 2, row, column);
                } else {
                    ConnectionOverviewScreen.addStopMarker(column, displayConnection.getSegmentCount() - 1, displayConnection,
                            this.timeColumnWidth + this.spacing + (iconWidth - this.markerSize) / 2, top,
                            this.markerSize, talnolorContext, productColors, !displayConnection.isSectionValid(row),
                            displayConnection.isSectionValid(row) ? 0 : lineWidth).setId(65536);
                }
            }
        }
        // Mode 1 adds a raster background over the area left of the booking column, down to the
        // last row's top.
        if (mode == 1) {
            FrameLayout raster = new FrameLayout(talnolorContext.getContext());
            raster.setBackgroundResource(R.drawable.haf_conndetails_priceline_raster);
            column.addView(raster, layoutParams(-2, top, columnViews[1].getWidth() - bookingWidth, 0));
        }
        // The before-start layer is shown only if it does not exist yet or has no height.
        if (beforeStart && (beforeStartLayout == null || beforeStartLayout.getHeight() == 0)) {
            showBeforeStart();
        }
        // Every guidance layout resets the paging indices and forces a scroll; updateGuidance is
        // only called directly from the first layout.
        if (mode == 2 || mode == 4) {
            lastGuidanceIndex = -1;
            this.guidanceIndex = -1;
            currentSection = -1;
            forceScroll = true;
            if (!guidanceShown) {
                updateGuidance();
            }
            guidanceShown = true;
        }
        // In mode 0 the first notes of section 0 appear below the last row and are added to the
        // total height.
        if (mode == 0) {
            List<String> notes = displayConnection.getFirstNotes(0);
            if (notes != null && !notes.isEmpty()) {
                TextView view = new HafTextView(talnolorContext.getContext(), null, R.attr.hafTextViewMiniSecStyle);
                view.setSingleLine(false);
                view.setText(TextUtils.join("\n", notes));
                Drawable drawable = talnolorContext.getApp().getResources().getDrawable(R.drawable.haf_ic_vb_info);
                view.setCompoundDrawablePadding(
                        (int) (5.0F * talnolorContext.getApp().getResources().getDisplayMetrics().density));
                view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(View.MeasureSpec.makeMeasureSpec(columnViews[1].getWidth(), View.MeasureSpec.AT_MOST),
                        unspecified);
                column.addView(view, layoutParams(view.getMeasuredWidth(), view.getMeasuredHeight(), 0,
                        rows[rows.length - 1].top + this.markerSize + this.spacing * 2));
                totalHeight = view.getMeasuredHeight() + totalHeight;
            }
        }
        // The minimum height makes the scroll view scroll over the whole timeline.
        column.setMinimumHeight(totalHeight);
        column.requestLayout();
        stopoverState.limitHeight(talnolorContext, totalHeight, this);
    }

    /**
     * Creates the views of all rows and returns the widths of the time and the booking column.
     */
    private int[] measureRows(int iconWidth, ConnectionRowViews[] rows, Trip trip, int spacing, int headerHeight,
                              int headerRow) {
        // Three passes: time views for all rows, then booking views in mode 1 or cloud ticket
        // views otherwise, then text views whose width limit subtracts the measured columns.
        // Returns {timeWidth, bookingWidth}.
        int bookingWidth = 0;
        int timeWidth = 0;
        for (int row = 0; row < rows.length; row++) {
            rows[row] = new ConnectionRowViews(this);
            createRowViews(trip, row, true, false, rows[row], 0, headerHeight, headerRow, false);
            // Time widths are ignored in mode 1, which leaves the time column 0 wide.
            timeWidth = mode != 1 ? Math.max(timeWidth, rows[row].timeWidth) : timeWidth;
        }
        if (mode == 1) {
            for (int row = 0; row < rows.length; row++) {
                createRowViews(trip, row, false, true, rows[row], 0, 0, 0, false);
                bookingWidth = Math.max(bookingWidth, rows[row].bookingWidth);
            }
            if (bookingWidth > 0) {
                // The booking area holds two sub-columns plus three spacings: a widest item of 120
                // with spacing 10 gives 270.
                bookingWidth = bookingWidth * 2 + spacing * 3;
            }
        } else if (cloudTickets != null && !cloudTickets.isEmpty()) {
            for (int row = 0; row < rows.length; row++) {
                createRowViews(trip, row, false, false, rows[row], 0, 0, 0, true);
                bookingWidth = Math.max(bookingWidth, rows[row].bookingWidth);
            }
        }
        for (int row = 0; row < rows.length; row++) {
            // Text views get the space left after time column, icon, two spacings and the booking
            // area.
            createRowViews(trip, row, false, false, rows[row], timeWidth + spacing + iconWidth + spacing + bookingWidth,
                    headerHeight, headerRow, false);
        }
        return new int[]{timeWidth, bookingWidth};
    }

    private void addProductIcon(Bitmap bitmap, int top, int left, int row, ViewGroup column) {
        ImageView view = new ImageView(talnolorContext.getContext());
        // Row-based ids give each icon its own id.
        view.setId(65792 + row);
        view.setImageBitmap(bitmap);
        column.addView(view, layoutParams(bitmap.getWidth(), bitmap.getHeight(), left, top));
    }

    /**
     * Adds the arrival and departure times of a row and returns their bottom.
     */
    private int addTimeViews(ConnectionRowViews rowViews, int width, int arrivalTop, int departureTop,
                             ViewGroup column, int row) {
        // Stacks arrival, realtime arrival, departure, realtime departure and notes from top to
        // bottom and returns the bottom of the last placed view, or 0 when none was placed.
        int arrivalHeight;
        int bottom;
        if (rowViews.arrivalView != null) {
            column.addView(rowViews.arrivalView, layoutParams(width, -2, 0, arrivalTop));
            arrivalHeight = rowViews.arrivalView.getMeasuredHeight();
            bottom = arrivalTop + arrivalHeight;
        } else {
            bottom = 0;
            arrivalHeight = 0;
        }
        if (rowViews.arrivalRtView != null) {
            column.addView(rowViews.arrivalRtView, layoutParams(width, -2, 0, arrivalTop + arrivalHeight));
            arrivalHeight += rowViews.arrivalRtView.getMeasuredHeight();
            bottom = arrivalTop + arrivalHeight;
        }
        // Departure never overlaps the arrival block: arrivals at 100 with 40 px height and a
        // departureTop of 120 move the departure to 140.
        if (arrivalTop + arrivalHeight > departureTop) {
            departureTop = arrivalTop + arrivalHeight;
        }
        int departureHeight;
        if (rowViews.departureView != null) {
            column.addView(rowViews.departureView, layoutParams(width, -2, 0, departureTop));
            departureHeight = rowViews.departureView.getMeasuredHeight();
            bottom = departureTop + departureHeight;
        } else {
            departureHeight = 0;
        }
        if (rowViews.departureRtView != null) {
            column.addView(rowViews.departureRtView, layoutParams(width, -2, 0, departureTop + departureHeight));
            departureHeight += rowViews.departureRtView.getMeasuredHeight();
            bottom = departureTop + departureHeight;
        }
        if (rowViews.notesView != null) {
            // Notes take the rest of the row height below the departure views.
            int notesHeight = rowViews.top + rowViews.height - departureTop - departureHeight;
            column.addView(rowViews.notesView, layoutParams(width, notesHeight, 0, departureTop + departureHeight));
            bottom = notesHeight + departureHeight + departureTop;
        }
        stopoverState.addTopViews(column, row, width);
        return bottom;
    }

    private void addStationViews(ConnectionRowViews rowViews, int top, int left, int bookingWidth, int spacing,
                                 ViewGroup column, int width, int row) {
        // Texts stack from the row top in a column of width minus left minus bookingWidth.
        int textHeight = 0;
        if (rowViews.nameView != null) {
            column.addView(rowViews.nameView, layoutParams(width - left - bookingWidth, -2, left, top));
            textHeight = rowViews.nameView.getMeasuredHeight();
        }
        if (rowViews.stationView != null) {
            column.addView(rowViews.stationView, layoutParams(width - left - bookingWidth, -2, left, top + textHeight));
            textHeight += rowViews.stationView.getMeasuredHeight();
        }
        if (rowViews.detailsView != null) {
            FrameLayout.LayoutParams params = layoutParams(width - left - bookingWidth, -2, left, top + textHeight);
            column.addView(rowViews.detailsView, params);
            textHeight += rowViews.detailsView.getMeasuredHeight();
        }
        if (rowViews.infoView != null) {
            column.addView(rowViews.infoView, layoutParams(width - left - bookingWidth, -2, left, top + textHeight));
            textHeight += rowViews.infoView.getMeasuredHeight();
        }
        // Booking items fill two half-width sub-columns on the right: column 1 right, column 0
        // left, a negative value full width. Each half keeps its own running height; a full-width
        // item advances both, and a price item's subView height is added to the left half.
        if (rowViews.bookingItems != null) {
            int rightHeight = 0;
            int leftHeight = 0;
            for (BookingItem item : rowViews.bookingItems) {
                int itemWidth = item.column < 0 ? bookingWidth : bookingWidth / 2;
                int itemLeft = item.column == 1 ? width - bookingWidth / 2 : width - bookingWidth;
                int itemTop = item.column == 1 ? rightHeight : leftHeight;
                int rightInset;
                int leftInset;
                if (item.column == 1) {
                    // Insets shrink the item and move its left edge; next to the other half only
                    // half a spacing is used.
                    rightInset = spacing / 2;
                    leftInset = spacing;
                } else if (item.column == 0) {
                    leftInset = spacing / 2;
                    rightInset = spacing;
                } else {
                    leftInset = spacing;
                    rightInset = spacing;
                }
                column.addView(item.view, layoutParams(itemWidth, -2, itemLeft, itemTop + top, rightInset, leftInset));
                if (item.column != 1) {
                    leftHeight += item.view.getMeasuredHeight();
                }
                rightHeight = item.column != 0 ? item.view.getMeasuredHeight() + rightHeight : rightHeight;
                leftHeight = item.subView != null ? item.subView.getMeasuredHeight() + leftHeight : leftHeight;
            }
        }
        if (rowViews.ticketView != null) {
            // The cloud ticket button sits at the top of the booking area.
            column.addView(rowViews.ticketView, layoutParams(bookingWidth, -2, width - bookingWidth, top));
        }
        stopoverState.addBottomViews(column, row, left);
    }

    /**
     * Creates and measures the views of one row: times, booking options, cloud tickets or station texts.
     */
    private void createRowViews(Trip trip, int row, boolean times, boolean booking, ConnectionRowViews rowViews,
                                int usedWidth, int headerHeight, int headerRow, boolean tickets) {
        // Exactly one branch runs, checked in the order booking, tickets, times, text; each fills
        // fields of rowViews and adds measured sizes, and nothing is attached to a parent here.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // At most the centre column width minus what the other columns already use.
        int atMostWidth = View.MeasureSpec.makeMeasureSpec(columnViews[1].getWidth() - usedWidth,
                View.MeasureSpec.AT_MOST);
        Resources res = this.talnolorContext.getApp().getResources();
        // The time label and change preview are created once, by whichever call comes first.
        if (timeMarkerView == null) {
            timeMarkerView = new HafTextView(this.talnolorContext.getContext(), null, R.attr.hafTextViewMiniStyle);
            timeMarkerView.setId(65542);
            timeMarkerView.setText(TalnolorTexts.formatClock(new DateTime()));
            timeMarkerView.measure(unspecified, unspecified);
        }
        if (changePreview == null) {
            changePreview = new HafChangePreview(this.talnolorContext.getContext());
            changePreview.setId(65540);
            changePreview.setProduktColors(productColors);
            changePreview.setConnection(trip);
            changePreview.measure(unspecified, unspecified);
        }
        if (booking) {
            if (row < trip.getSegmentCount()) {
                TripDetails ticket;
                // When this trip is the origin leg with a chosen destination, the joint ticket is
                // added to the trip for this row's pass so the tariff loop sees it, and removed
                // again at the end.
                if (routeState != null && routeState.origin == trip && routeState.destination != null) {
                    ticket = trip.getConnection(routeState.destination);
                    if (ticket != null) {
                        trip.addTicket(ticket);
                    }
                } else {
                    ticket = null;
                }
                int maxButtonHeight = 0;
                boolean sectionHandled = false;
                // Tariffs are matched to rows: one whose getCountAt equals the row adds its button
                // and price here; JOURNEY rows after it up to getNumberAt get an already-booked
                // note when getIdAt is non-negative.
                for (int tariff = 0; tariff < trip.getTicketCount(); tariff++) {
                    if (rowViews.bookingItems == null) {
                        rowViews.bookingItems = new Vector<>();
                    }
                    if (row == trip.getCountAt(tariff)) {
                        int startSection = trip.getCountAt(tariff);
                        boolean isCar2go = "car2go".equalsIgnoreCase(trip.getFirstName(startSection));
                        boolean isHvv;
                        if (trip.getProductAt(tariff) != null
                                && trip.getProductAt(tariff).equalsIgnoreCase(ProviderConfig.hvvVendorCode)) {
                            isHvv = true;
                        } else {
                            isHvv = false;
                        }
                        // Booking is possible when there is no pre-booking window or it has been
                        // reached. Example: getSizeAt 30 gives 1,800,000 ms, so with 2 hours to
                        // departure the tariff is not yet bookable.
                        int preBookingMillis = trip.getSizeAt(tariff) * 60000;
                        long timeToDeparture = DateTime.fromTime(trip.getDate(), trip.getStartIndex(startSection))
                                .getTimeMillis() - new DateTime().getTimeMillis();
                        boolean bookable;
                        if (preBookingMillis > 0 && preBookingMillis < timeToDeparture) {
                            bookable = false;
                        } else {
                            bookable = true;
                        }
                        // Type 0 adds no button; types 1 to 6 pick label, style and tracking
                        // event, and other values keep an empty label with the default style.
                        int bookingType = trip.getDurationAt(tariff);
                        HafTextView sublineView;
                        if (bookingType != 0) {
                            String label = "";
                            String event = "";
                            boolean isBooking = false;
                            int style = R.attr.hafButtonStyle;
                            if (bookingType == 1) {
                                style = bookable ? R.attr.hafButtonBookingStyle : R.attr.hafButtonPreBookingStyle;
                                label = res.getString(R.string.haf_conndetails_book_book);
                                event = "booking";
                                isBooking = true;
                            } else if (bookingType == 2) {
                                label = res.getString(R.string.haf_conndetails_book_check);
                                event = "price_check";
                            } else if (bookingType == 4) {
                                label = res.getString(R.string.haf_conndetails_book_getprice);
                                style = R.attr.hafButtonSecStyle;
                                event = "proof";
                            } else if (bookingType == 3) {
                                label = res.getString(R.string.haf_conndetails_book_info);
                                style = R.attr.hafButtonSecStyle;
                                event = "info";
                            } else if (bookingType == 5) {
                                label = trip.getEndNameAt(tariff);
                                style = R.attr.hafButtonSecStyle;
                                event = "info";
                            } else if (bookingType == 6) {
                                label = trip.getEndNameAt(tariff);
                                style = R.attr.hafButtonStyle;
                                event = "info";
                            }
                            Button button = new HafButton(this.talnolorContext.getContext(), null, style);
                            // Except for a single car section, buttons of sections that have
                            // already departed keep their space but are invisible.
                            if (trip.getSegmentCount() > 1 || !"car".equals(trip.getEighthText(startSection))) {
                                button.setVisibility(timeToDeparture < 0L ? View.INVISIBLE : View.VISIBLE);
                            }
                            button.setMaxLines(2);
                            button.setText(label);
                            // width of the longest word of the label
                            int buttonWidth = 0;
                            // The button width is the widest single word plus padding, so a
                            // two-line label can break at spaces.
                            if (!TextUtils.isEmpty(label)) {
                                String[] words = TextUtils.split(label, " ");
                                if (words != null) {
                                    for (String word : words) {
                                        buttonWidth = Math.max(buttonWidth, (int) button.getPaint().measureText(word));
                                    }
                                }
                                buttonWidth += button.getTotalPaddingLeft() + button.getTotalPaddingRight();
                            }
                            // An empty label falls back to 16 percent of the centre column width.
                            if (buttonWidth <= 0) {
                                buttonWidth = columnViews[1].getWidth() * 16 / 100;
                            }
                            button.measure(View.MeasureSpec.makeMeasureSpec(buttonWidth, View.MeasureSpec.AT_MOST),
                                    unspecified);
                            // Only tariffs with a code get a listener; the bundle carries the
                            // prices, links and section index the booking listener needs.
                            if (trip.getCodeAt(tariff) != null) {
                                int ticketPrice = trip.getIdAt(tariff);
                                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                                symbols.setDecimalSeparator('.');
                                DecimalFormat format = new DecimalFormat("0.00", symbols);
                                format.setGroupingUsed(false);
                                // The value is in hundredths: 1250 becomes "12.50", always with a
                                // point and no grouping.
                                String priceString = format.format(ticketPrice / 100.0);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("isBooking", isBooking);
                                bundle.putString("event", event);
                                bundle.putString("products", trip.getEndTimeAt(tariff) + priceString);
                                bundle.putString("price", priceString);
                                bundle.putString("interAppUrl", trip.getTextAt(tariff));
                                bundle.putString("storeUrl", trip.getAltTextAt(tariff));
                                bundle.putString("mobileUrl", trip.getCodeAt(tariff));
                                bundle.putString("appName", trip.getRemarkAt(tariff));
                                bundle.putString("subline", trip.getCategoryAt(tariff));
                                bundle.putBoolean("internalBooking", trip.isActiveAt(tariff));
                                bundle.putString("phoneNumber", trip.getOperatorAt(tariff));
                                bundle.putInt("consection", row);
                                bundle.putString("reconstruction", trip.getMessageAt(tariff));
                                button.setOnClickListener(
                                        new BookingButtonClickListener(this, isCar2go, bookable, trip, isHvv, bundle));
                            }
                            rowViews.bookingHeight += button.getMeasuredHeight();
                            maxButtonHeight = Math.max(maxButtonHeight, button.getMeasuredHeight());
                            rowViews.bookingWidth = Math.max(rowViews.bookingWidth, button.getMeasuredWidth());
                            BookingItem buttonItem = new BookingItem(this);
                            buttonItem.view = button;
                            buttonItem.column = 1;
                            rowViews.bookingItems.addElement(buttonItem);
                            // The subline defaults to the category; an installed partner package
                            // switches it to the remark, and car2go or hvv tariffs that are not
                            // yet bookable use fixed texts.
                            String subline = trip.getCategoryAt(tariff);
                            if (trip.getTextAt(tariff) != null && trip.getRemarkAt(tariff) != null
                                    && TalnolorUtils.isPackageInstalled(this.talnolorContext.getContext(), trip.getTextAt(tariff))) {
                                subline = trip.getRemarkAt(tariff);
                            }
                            if (isCar2go && !bookable) {
                                subline = res.getString(R.string.haf_conndetails_book_car2go_subline);
                            }
                            if (isHvv && !bookable) {
                                subline = res.getString(R.string.haf_conndetails_book_hvv_subline);
                            }
                            // && binds tighter than ||, so the subline shows for a non-internal
                            // tariff that has one, or for any hvv tariff not yet bookable.
                            if (subline != null && !trip.isActiveAt(tariff) || isHvv && !bookable) {
                                sublineView = new HafTextView(this.talnolorContext.getContext(), null,
                                        R.attr.hafTextViewMiniStyle);
                                if (trip.getSegmentCount() > 1 || !"car".equals(trip.getEighthText(startSection))) {
                                    sublineView.setVisibility(timeToDeparture < 0L ? View.INVISIBLE : View.VISIBLE);
                                }
                                sublineView.setText(subline);
                                sublineView.setGravity(Gravity.CENTER);
                                sublineView.measure(View.MeasureSpec.makeMeasureSpec(
                                        columnViews[1].getWidth() * 16 / 100, View.MeasureSpec.AT_MOST), unspecified);
                                rowViews.bookingWidth = Math.max(rowViews.bookingWidth, sublineView.getMeasuredWidth());
                                rowViews.bookingHeight += sublineView.getMeasuredHeight() * 2;
                                BookingItem sublineItem = new BookingItem(this);
                                sublineItem.view = sublineView;
                                sublineItem.column = 1;
                                rowViews.bookingItems.addElement(sublineItem);
                            } else {
                                sublineView = null;
                            }
                        } else {
                            sublineView = null;
                        }
                        String priceText = trip.getStartTimeAt(tariff);
                        int priceValue = trip.getIdAt(tariff);
                        // A price item appears when the tariff has a positive value or a fixed
                        // text; the text wins when both exist.
                        if (priceValue > 0 || priceText != null) {
                            TextView priceView = new HafTextView(this.talnolorContext.getContext(), null,
                                    R.attr.hafTextViewNormalStyle);
                            priceView.setTypeface(priceView.getTypeface(), Typeface.BOLD);
                            priceView.setSingleLine(false);
                            priceView.setMaxLines(2);
                            priceView.setGravity(Gravity.CENTER);
                            // The price is at least as tall as the tallest button seen so far for
                            // this row.
                            priceView.setMinimumHeight(maxButtonHeight);
                            if (priceText != null) {
                                priceView.setText(priceText);
                            } else {
                                ConnectionOverviewScreen.showPrice(trip, priceView, new int[]{priceValue, 1, 0,
                                        trip.isSelectedAt(tariff) ? 1 : 0, trip.isValidAt(tariff) ? 1 : 0},
                                        this.talnolorContext);
                            }
                            priceView.measure(View.MeasureSpec.makeMeasureSpec(columnViews[1].getWidth() * 16 / 100,
                                    View.MeasureSpec.AT_MOST), unspecified);
                            rowViews.priceHeight += priceView.getMeasuredHeight() * 2;
                            rowViews.bookingWidth = Math.max(rowViews.bookingWidth, priceView.getMeasuredWidth());
                            BookingItem priceItem = new BookingItem(this);
                            priceItem.view = priceView;
                            priceItem.column = 0;
                            priceItem.subView = sublineView;
                            rowViews.bookingItems.addElement(priceItem);
                        }
                        sectionHandled = true;
                    } else if (row > trip.getCountAt(tariff) && row <= trip.getNumberAt(tariff)
                            && "JOURNEY".equals(trip.getSeventhText(row)) && trip.getIdAt(tariff) >= 0) {
                        sectionHandled = true;
                        TextView bookedView = new HafTextView(this.talnolorContext.getContext(), null,
                                R.attr.hafTextViewNormalStyle);
                        bookedView.setSingleLine(false);
                        bookedView.setGravity(Gravity.CENTER);
                        bookedView.setText(res.getString(R.string.haf_conndetails_book_already_booked) + " "
                                + trip.getFirstName(trip.getCountAt(tariff)));
                        // The note is at least 16 percent of connRow wide and may be measured up
                        // to twice that, spanning both halves.
                        rowViews.bookingWidth = Math.max(rowViews.bookingWidth, connRow.getWidth() * 16 / 100);
                        bookedView.measure(View.MeasureSpec.makeMeasureSpec(rowViews.bookingWidth * 2,
                                View.MeasureSpec.AT_MOST), unspecified);
                        rowViews.priceHeight += bookedView.getMeasuredHeight() * 2;
                        BookingItem bookedItem = new BookingItem(this);
                        bookedItem.view = bookedView;
                        bookedItem.column = -1;
                        rowViews.bookingItems.addElement(bookedItem);
                    }
                }
                // A JOURNEY section not reached by any tariff still gets a price view, which
                // ConnectionOverviewScreen.showPrice fills with a null info array.
                if ("JOURNEY".equals(trip.getSeventhText(row)) && !sectionHandled) {
                    TextView priceView = new HafTextView(this.talnolorContext.getContext(), null,
                            R.attr.hafTextViewNormalStyle);
                    priceView.setTypeface(priceView.getTypeface(), Typeface.BOLD);
                    priceView.setSingleLine(false);
                    priceView.setMaxLines(2);
                    priceView.setGravity(Gravity.CENTER);
                    priceView.setMinimumHeight(maxButtonHeight);
                    ConnectionOverviewScreen.showPrice(trip, priceView, null, this.talnolorContext);
                    priceView.measure(View.MeasureSpec.makeMeasureSpec(columnViews[1].getWidth() * 16 / 100,
                            View.MeasureSpec.AT_MOST), unspecified);
                    rowViews.priceHeight += priceView.getMeasuredHeight() * 2;
                    rowViews.bookingWidth = Math.max(rowViews.bookingWidth, priceView.getMeasuredWidth());
                    BookingItem priceItem = new BookingItem(this);
                    priceItem.view = priceView;
                    priceItem.column = 0;
                    if (rowViews.bookingItems == null) {
                        rowViews.bookingItems = new Vector<>();
                    }
                    rowViews.bookingItems.addElement(priceItem);
                }
                // Removing the joint ticket leaves the trip's ticket list as it was before this
                // pass.
                if (ticket != null) {
                    trip.removeTicket(ticket);
                }
            }
            // A section's first notes become the first item of the booking list, full width.
            List<String> notes;
            if (row < trip.getSegmentCount()) {
                notes = trip.getFirstNotes(row);
            } else {
                notes = null;
            }
            if (notes != null && !notes.isEmpty()) {
                if (rowViews.bookingItems == null) {
                    rowViews.bookingItems = new Vector<>();
                }
                TextView notesView = new HafTextView(this.talnolorContext.getContext(), null,
                        R.attr.hafTextViewMiniSecStyle);
                notesView.setSingleLine(false);
                notesView.setText(TextUtils.join("\n", notes));
                Drawable drawable = this.talnolorContext.getApp().getResources().getDrawable(R.drawable.haf_ic_vb_info);
                notesView.setCompoundDrawablePadding(
                        (int) (5.0F * this.talnolorContext.getApp().getResources().getDisplayMetrics().density));
                notesView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                rowViews.bookingWidth = Math.max(rowViews.bookingWidth, connRow.getWidth() * 16 / 100);
                notesView.measure(View.MeasureSpec.makeMeasureSpec(rowViews.bookingWidth * 2, View.MeasureSpec.AT_MOST),
                        unspecified);
                rowViews.bookingHeight += notesView.getMeasuredHeight();
                BookingItem notesItem = new BookingItem(this);
                notesItem.view = notesView;
                notesItem.column = -1;
                rowViews.bookingItems.insertElementAt(notesItem, 0);
            }
        } else if (tickets) {
            CloudTicketData data;
            // The ticket for this row comes from the section map built by loadCloudTickets.
            if (cloudTickets != null) {
                data = cloudTickets.get(row);
            } else {
                data = null;
            }
            if (data != null) {
                View ticketView = LayoutInflater.from(this.talnolorContext.getContext())
                        .inflate(R.layout.haf_ticket_button, null);
                ImageButton button = (ImageButton) ticketView.findViewById(R.id.ticket_button);
                ProviderConfig vendor = BookingProviderRegistry.getInstance(this.talnolorContext)
                        .getProvider(data.getVendorCode());
                if (vendor != null) {
                    button.setImageDrawable(vendor.getIcon());
                }
                // onClick recognises this id and reads the row from the tag.
                button.setId(1896385493);
                button.setOnClickListener(this);
                button.setTag(Integer.valueOf(row));
                ticketView.measure(unspecified, unspecified);
                rowViews.ticketView = ticketView;
                rowViews.bookingWidth = Math.max(rowViews.bookingWidth, ticketView.getMeasuredWidth());
                rowViews.bookingHeight += ticketView.getMeasuredHeight();
            }
        } else if (times) {
            // Sections have a departure, and every row after the first has an arrival from the
            // previous section's end; -1 marks absence.
            int departure;
            if (row < trip.getSegmentCount()) {
                departure = trip.getStartIndex(row);
            } else {
                departure = -1;
            }
            int realDeparture;
            if (row < trip.getSegmentCount()) {
                realDeparture = trip.getBoundaryValue(row, true);
            } else {
                realDeparture = -1;
            }
            int arrival;
            if (row > 0) {
                arrival = trip.getEndIndexAt(row - 1);
            } else {
                arrival = -1;
            }
            int realArrival;
            if (row > 0) {
                realArrival = trip.getBoundaryValue(row - 1, false);
            } else {
                realArrival = -1;
            }
            if (departure >= 0) {
                // With a non-zero egoWidth there are two passes: the first keeps the view with its
                // prefix, the second only measures the bare time plus egoWidth so the column can
                // also hold the marker.
                for (int pass = 0; pass < 2; pass++) {
                    TextView view = new HafTextView(this.talnolorContext.getContext(), null,
                            row == trip.getSegmentCount() ? R.attr.hafTextViewSmallStyle
                                    : R.attr.hafTextViewSmallSecStyle);
                    view.setId(67584 + row);
                    view.setTextColor(this.talnolorContext.getContext().getResources().getColor(R.color.haf_prim_grey_darker));
                    String prefix;
                    // The departure prefix is used only when the row also has an arrival.
                    if (pass == 0 && row > 0 && arrival >= 0) {
                        prefix = res.getString(R.string.haf_req_departure_short) + " ";
                    } else {
                        prefix = "";
                    }
                    String text = prefix + TalnolorTexts.formatTimeValue(departure, false);
                    view.setText(text, TextView.BufferType.SPANNABLE);
                    // A differing realtime value strikes through the planned time, leaving the
                    // prefix untouched.
                    if (realDeparture >= 0 && realDeparture != departure && prefix.length() < text.length()) {
                        ((Spannable) view.getText()).setSpan(new StrikethroughSpan(), prefix.length(), text.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    view.setGravity(Gravity.RIGHT);
                    if (row == 0) {
                        view.setTypeface(view.getTypeface(), Typeface.BOLD);
                    }
                    view.measure(unspecified, unspecified);
                    // The first time view of a row adds its height twice to timeHeight and once to
                    // textHeight.
                    if (rowViews.timeHeight == 0) {
                        rowViews.timeHeight += view.getMeasuredHeight();
                        rowViews.textHeight += view.getMeasuredHeight();
                    }
                    if (pass == 0) {
                        rowViews.timeHeight += view.getMeasuredHeight();
                    }
                    int timeWidth = rowViews.timeWidth;
                    int measuredWidth = view.getMeasuredWidth();
                    rowViews.timeWidth = Math.max(timeWidth, (pass == 1 ? egoWidth : 0) + measuredWidth);
                    // Views of invalid sections keep their size but are hidden.
                    if (!trip.isSectionValid(row)) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    if (pass == 0) {
                        rowViews.departureView = view;
                    }
                    if (egoWidth == 0) {
                        break;
                    }
                }
            }
            // The header row also reserves the header height.
            if (row == headerRow) {
                rowViews.timeHeight += headerHeight;
            }
            // A differing realtime departure gets its own view below, in the realtime colour.
            if (realDeparture >= 0 && realDeparture != departure) {
                String text = TalnolorTexts.formatTimeValue(realDeparture, false);
                TextView view = new HafTextView(this.talnolorContext.getContext(), null,
                        row == trip.getSegmentCount() ? R.attr.hafTextViewSmallStyle : R.attr.hafTextViewSmallSecStyle);
                view.setId(67840 + row);
                view.setText(text);
                view.setGravity(Gravity.RIGHT);
                view.setTextColor(this.talnolorContext.getContext().getResources().getColor(R.color.haf_conndetails_rttime));
                view.measure(unspecified, unspecified);
                rowViews.timeHeight += view.getMeasuredHeight();
                rowViews.timeWidth = Math.max(rowViews.timeWidth, view.getMeasuredWidth() + egoWidth);
                if (!trip.isSectionValid(row)) {
                    view.setVisibility(View.INVISIBLE);
                }
                rowViews.departureRtView = view;
            }
            if (arrival >= 0) {
                for (int pass = 0; pass < 2; pass++) {
                    TextView view = new HafTextView(this.talnolorContext.getContext(), null,
                            row == trip.getSegmentCount() ? R.attr.hafTextViewSmallStyle
                                    : R.attr.hafTextViewSmallSecStyle);
                    view.setId(68096 + row);
                    String prefix;
                    // The arrival prefix is used on every row with a section, so the final row
                    // shows the bare time in bold.
                    if (pass == 0 && row < trip.getSegmentCount()) {
                        prefix = res.getString(R.string.haf_req_arrival_short) + " ";
                    } else {
                        prefix = "";
                    }
                    String text = prefix + TalnolorTexts.formatTimeValue(arrival, false);
                    view.setText(text, TextView.BufferType.SPANNABLE);
                    if (realArrival >= 0 && realArrival != arrival && prefix.length() < text.length()) {
                        ((Spannable) view.getText()).setSpan(new StrikethroughSpan(), prefix.length(), text.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    view.setGravity(Gravity.RIGHT);
                    if (row == trip.getSegmentCount()) {
                        view.setTypeface(view.getTypeface(), Typeface.BOLD);
                    }
                    view.measure(unspecified, unspecified);
                    if (rowViews.timeHeight == 0) {
                        rowViews.timeHeight += view.getMeasuredHeight();
                        rowViews.textHeight += view.getMeasuredHeight();
                    }
                    if (pass == 0) {
                        rowViews.timeHeight += view.getMeasuredHeight();
                    }
                    int timeWidth = rowViews.timeWidth;
                    int measuredWidth = view.getMeasuredWidth();
                    rowViews.timeWidth = Math.max(timeWidth, (pass == 1 ? egoWidth : 0) + measuredWidth);
                    // Arrival visibility follows the previous section, which the arrival belongs
                    // to.
                    if (!trip.isSectionValid(row - 1)) {
                        view.setVisibility(View.INVISIBLE);
                    }
                    if (pass == 0) {
                        rowViews.arrivalView = view;
                    }
                    if (egoWidth == 0) {
                        break;
                    }
                }
            }
            if (realArrival >= 0 && realArrival != arrival) {
                String text = TalnolorTexts.formatTimeValue(realArrival, false);
                TextView view = new HafTextView(this.talnolorContext.getContext(), null,
                        row == trip.getSegmentCount() ? R.attr.hafTextViewSmallStyle : R.attr.hafTextViewSmallSecStyle);
                view.setId(68352 + row);
                view.setText(text);
                view.setGravity(Gravity.RIGHT);
                view.setTextColor(this.talnolorContext.getContext().getResources().getColor(R.color.haf_conndetails_rttime));
                view.measure(unspecified, unspecified);
                rowViews.timeHeight += view.getMeasuredHeight();
                rowViews.timeWidth = Math.max(rowViews.timeWidth, view.getMeasuredWidth() + egoWidth);
                if (!trip.isSectionValid(row - 1)) {
                    view.setVisibility(View.INVISIBLE);
                }
                rowViews.arrivalRtView = view;
            }
            List<String> notes;
            if (row < trip.getSegmentCount()) {
                notes = trip.getSecondNotes(row);
            } else {
                notes = null;
            }
            if (notes != null && !notes.isEmpty()) {
                TextView view = new HafTextView(this.talnolorContext.getContext(), null, R.attr.hafTextViewMiniSecStyle);
                view.setSingleLine(false);
                view.setText(TextUtils.join("\n", notes));
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.measure(View.MeasureSpec.makeMeasureSpec(columnViews[1].getWidth() / 4, View.MeasureSpec.AT_MOST),
                        unspecified);
                rowViews.timeHeight += view.getMeasuredHeight();
                rowViews.timeWidth = Math.max(rowViews.timeWidth, view.getMeasuredWidth());
                rowViews.notesView = view;
            }
            // With an open stopover each intermediate stop gets a time view, realtime value first
            // and coloured when it differs.
            if (stopoverState.isAt(row) && row < trip.getSegmentCount() && trip.getMiddleSegmentCount(row) > 0) {
                rowViews.stopoverTimes = new TextView[trip.getMiddleSegmentCount(row)];
                for (int stop = 0; stop < trip.getMiddleSegmentCount(row); stop++) {
                    int planned = trip.getWaypointValue(row, stop, false, true);
                    int real = trip.getWaypointValue(row, stop, true, true);
                    boolean delayed;
                    if (real >= 0 && real != planned) {
                        delayed = true;
                    } else {
                        delayed = false;
                    }
                    if (!delayed) {
                        real = planned;
                    }
                    String text = TalnolorTexts.formatTimeValue(real, false);
                    TextView view = new HafTextView(this.talnolorContext.getContext(), null,
                            R.attr.hafTextViewSmallSecStyle);
                    view.setText(text);
                    view.setGravity(Gravity.RIGHT);
                    if (delayed) {
                        view.setTextColor(
                                this.talnolorContext.getContext().getResources().getColor(R.color.haf_conndetails_rttime));
                    }
                    view.measure(unspecified, unspecified);
                    rowViews.timeWidth = Math.max(rowViews.timeWidth, view.getMeasuredWidth());
                    rowViews.stopoverTimes[stop] = view;
                }
            }
        } else {
            if (row < trip.getSegmentCount()) {
                TextView nameView = new HafTextView(this.talnolorContext.getContext(), null,
                        mode != 4 && mode != 2 ? R.attr.hafTextViewNormalStyle : R.attr.hafTextViewLargeStyle);
                nameView.setId(68608 + row);
                nameView.setText(trip.getFirstName(row));
                nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
                nameView.setSingleLine(false);
                nameView.setMaxLines(2);
                nameView.measure(atMostWidth, unspecified);
                rowViews.textHeight += nameView.getMeasuredHeight();
                rowViews.nameView = nameView;
            }
            TextView stationView = new HafTextView(this.talnolorContext.getContext(), null,
                    row < trip.getSegmentCount() ? R.attr.hafTextViewSmallSecStyle : R.attr.hafTextViewSmallStyle);
            stationView.setId(68864 + row);
            stationView.setTextColor(this.talnolorContext.getContext().getResources().getColor(R.color.haf_prim_grey_darker));
            // The final row shows the last section's getLastNote instead of a start note.
            if (row < trip.getSegmentCount()) {
                stationView.setText(trip.getFirstNote(row));
            } else {
                stationView.setText(trip.getLastNote(trip.getSegmentCount() - 1));
            }
            stationView.setSingleLine(false);
            stationView.setMaxLines(2);
            stationView.measure(atMostWidth, unspecified);
            // Station texts open a location only while a stopover is open.
            if (stopoverState.isSet()) {
                stationView.setOnClickListener(new LocationClickListener(this, row < trip.getSegmentCount()
                        ? trip.getStartWaypoint(row) : trip.getEndWaypoint(trip.getSegmentCount() - 1)));
            }
            rowViews.textHeight += stationView.getMeasuredHeight();
            rowViews.stationView = stationView;
            StringBuilder builder = new StringBuilder();
            String platform;
            // Platform texts are skipped when null or "---".
            if (row < trip.getSegmentCount() && trip.getHintOrSummary(row, true) != null
                    && !"---".equals(trip.getHintOrSummary(row, true))) {
                platform = res.getString(R.string.haf_platform) + " " + trip.getHintOrSummary(row, true);
            } else {
                platform = null;
            }
            String plannedPlatform;
            if (row < trip.getSegmentCount() && trip.getFirstSymbol(row) != null
                    && !"---".equals(trip.getFirstSymbol(row))) {
                plannedPlatform = res.getString(R.string.haf_platform) + " " + trip.getFirstSymbol(row);
            } else {
                plannedPlatform = null;
            }
            int changedStart = -1;
            int changedEnd = -1;
            int plannedStart = -1;
            int plannedEnd = -1;
            // a changed platform is highlighted and the planned one struck through
            if (platform != null && !platform.equals(plannedPlatform)) {
                // Example: current 5 and planned 4 give "platform 5 (platform 4) " with the first
                // part highlighted and the planned part, parentheses included, struck through;
                // equal values give only the planned text.
                changedStart = builder.length();
                builder.append(platform);
                changedEnd = builder.length();
            }
            if (plannedPlatform != null) {
                plannedStart = builder.length();
                if (platform != null && !platform.equals(plannedPlatform)) {
                    builder.append(" (");
                }
                builder.append(plannedPlatform);
                if (platform != null && !platform.equals(plannedPlatform)) {
                    builder.append(") ");
                }
                plannedEnd = builder.length();
            }
            if (row == headerRow) {
                rowViews.textHeight += headerHeight;
            }
            // JOURNEY sections append the direction when getSixthName is not empty.
            if (row < trip.getSegmentCount() && "JOURNEY".equals(trip.getSeventhText(row))
                    && !TextUtils.isEmpty(trip.getSixthName(row))) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(res.getString(R.string.haf_conndetails_direction));
                builder.append(' ');
                builder.append(trip.getSixthName(row));
            }
            // Other sections append getSectionCount as a duration: 75 gives 1 hour and " 15", 8
            // gives "8" with the minutes abbreviation.
            if (row < trip.getSegmentCount() && !"JOURNEY".equals(trip.getSeventhText(row))
                    && trip.getSectionCount(row) > 0) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                int sectionDuration = trip.getSectionCount(row);
                int sectionHours = sectionDuration / 60;
                int sectionMinutes = sectionDuration % 60;
                String minutesText = sectionMinutes < 10 ? "0" + sectionMinutes : "" + sectionMinutes;
                if (sectionHours > 0) {
                    builder.append(sectionHours
                            + this.talnolorContext.getApp().getResources().getString(R.string.haf_conn_hours_abbr)
                            + (sectionMinutes > 0 ? " " + minutesText : ""));
                } else {
                    builder.append(sectionMinutes
                            + this.talnolorContext.getApp().getResources().getString(R.string.haf_conn_minutes_abbr));
                }
            }
            if (row < trip.getSegmentCount() && trip.getFourthCount(row) > 0
                    && !"JOURNEY".equals(trip.getSeventhText(row))) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(' ');
                int distance = trip.getFourthCount(row);
                // Below 1000 the distance is in metres, else kilometres with two decimals in the
                // default locale: 1234 gives "1.23km" or "1,23km".
                if (distance < 1000) {
                    builder.append(distance + "m");
                } else {
                    builder.append(String.format(Locale.getDefault(), "%.2f", Float.valueOf(distance / 1000.0F)) + "km");
                }
            }
            // Mode 1 shows no details line.
            if (mode != 1 && builder.length() > 0) {
                TextView detailsView = new HafTextView(this.talnolorContext.getContext(), null,
                        R.attr.hafTextViewSmallSecStyle);
                detailsView.setId(69376 + row);
                detailsView.setText(builder.toString(), TextView.BufferType.SPANNABLE);
                detailsView.setSingleLine(false);
                detailsView.setMaxLines(2);
                if (changedStart > -1) {
                    Spannable text = (Spannable) detailsView.getText();
                    text.setSpan(new ForegroundColorSpan(Color.parseColor("#ED989E")), changedStart, changedEnd,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    text.setSpan(new StyleSpan(Typeface.BOLD), changedStart, changedEnd,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                if (changedStart > -1 && plannedStart > -1) {
                    ((Spannable) detailsView.getText()).setSpan(new StrikethroughSpan(), plannedStart, plannedEnd,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                detailsView.measure(atMostWidth, unspecified);
                rowViews.textHeight += detailsView.getMeasuredHeight();
                rowViews.detailsView = detailsView;
            }
            boolean hasInfo;
            // Any of these values makes the section show an info button; mode 1 never does.
            if (mode != 1 && row < trip.getSegmentCount() && (trip.isFourthFlagged(row) || trip.getSecondValueCount(row) > 0
                    || trip.isThirdFlagged(row) || trip.getFourthValueCount(row) > 0
                    || trip.getPlatformCount(row) > 0 || trip.getStopCount(row) > 0
                    || trip.getThirdValueCount(row) > 0
                    || trip.getFirstArray(row) != null && trip.getFirstArray(row).length > 0
                    || trip.getThirdNotes(row) != null && trip.getThirdNotes(row).size() > 0
                    || !TextUtils.isEmpty(trip.getTwelfthText(row))
                    || !TextUtils.isEmpty(trip.getThirteenthText(row))
                    || !TextUtils.isEmpty(trip.getFourteenthText(row))
                    || !TextUtils.isEmpty(trip.getFifteenthText(row)))) {
                hasInfo = true;
            } else {
                hasInfo = false;
            }
            boolean hasDriver;
            if (row < trip.getSegmentCount() && (trip.getFifthCount(row) > 0
                    || !TextUtils.isEmpty(trip.getTenthText(row)))) {
                hasDriver = true;
            } else {
                hasDriver = false;
            }
            boolean priceMissing = ConnectionOverviewScreen.isPriceMissing(trip, row);
            // The info row is built for sections without an open stopover that have info, driver
            // data or a price reported by isPriceMissing.
            if (row < trip.getSegmentCount() && !stopoverState.isSet() && (hasInfo || hasDriver || priceMissing)) {
                int sectionMessages = 0;
                // Stops named "section" are counted separately; they raise the warning icon, and
                // the info icon appears only for stops beyond them.
                for (int n = 0; n < trip.getStopCount(row); n++) {
                    if ("section".equals(trip.getStop(row, n).stopName)) {
                        sectionMessages++;
                    }
                }
                HafTextView priceMissingView = null;
                LinearLayout iconLayout = new LinearLayout(this.talnolorContext.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0,
                        (int) (5.0F * this.talnolorContext.getApp().getResources().getDisplayMetrics().density), 0);
                iconLayout.setId(69120 + row);
                iconLayout.setGravity(Gravity.CENTER_VERTICAL);
                HafTextView cancelledView;
                if (mode != 1) {
                    if (trip.getSecondValueCount(row) > 0 || trip.getPlatformCount(row) > 0 || sectionMessages > 0) {
                        ImageView icon = new ImageView(this.talnolorContext.getContext());
                        icon.setImageResource(R.drawable.haf_ic_vb_warn);
                        iconLayout.addView(icon, params);
                    }
                    if (trip.isFourthFlagged(row) || trip.getFirstArray(row) != null && trip.getFirstArray(row).length > 0
                            || trip.getStopCount(row) > sectionMessages) {
                        ImageView icon = new ImageView(this.talnolorContext.getContext());
                        icon.setImageResource(R.drawable.haf_ic_vb_info);
                        iconLayout.addView(icon, params);
                    }
                    if (trip.isThirdFlagged(row)) {
                        ImageView icon = new ImageView(this.talnolorContext.getContext());
                        icon.setImageResource(R.drawable.haf_ic_vb_book);
                        iconLayout.addView(icon, params);
                    }
                    if (hasInfo) {
                        ImageButton button = new ImageButton(this.talnolorContext.getContext());
                        button.setBackgroundResource(R.drawable.haf_button_frage);
                        // onClick recognises this id and opens the section's messages for the
                        // tagged row.
                        button.setId(1896385492);
                        button.setOnClickListener(this);
                        button.setTag(Integer.valueOf(row));
                        iconLayout.addView(button, params);
                    }
                    if (priceMissing) {
                        priceMissingView = new HafTextView(this.talnolorContext.getContext(), null,
                                R.attr.hafTextViewSmallSecStyle);
                        priceMissingView.setText(R.string.haf_missing_price);
                        priceMissingView.setCompoundDrawablePadding((int) (5.0F
                                * this.talnolorContext.getApp().getResources().getDisplayMetrics().density));
                        priceMissingView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.haf_ic_price_info, 0, 0, 0);
                    } else {
                        priceMissingView = null;
                    }
                    if (trip.getPlatformCount(row) > 0) {
                        cancelledView = new HafTextView(this.talnolorContext.getContext(), null,
                                R.attr.hafTextViewMiniSecErrorStyle);
                        cancelledView.setText(R.string.haf_cancelled_message);
                    } else {
                        cancelledView = null;
                    }
                } else {
                    cancelledView = null;
                }
                if (hasDriver) {
                    TextView driverView = new HafTextView(this.talnolorContext.getContext(), null,
                            R.attr.hafTextViewSmallSecStyle);
                    driverView.setEllipsize(TextUtils.TruncateAt.END);
                    if (!TextUtils.isEmpty(trip.getTenthText(row))) {
                        StringBuilder driverText = new StringBuilder();
                        driverText.append(trip.getTenthText(row));
                        // The other drivers are counted: a getSixthCount of 3 appends " (+2)".
                        if (trip.getSixthCount(row) > 1) {
                            driverText.append(" (+" + (trip.getSixthCount(row) - 1) + ")");
                        }
                        driverView.setCompoundDrawablePadding((int) (5.0F
                                * this.talnolorContext.getApp().getResources().getDisplayMetrics().density));
                        driverView.setText(driverText.toString());
                        driverView.setGravity(Gravity.CENTER_VERTICAL);
                        ImageLoader.getInstance(this.talnolorContext).loadInto(trip.getEleventhText(row), driverView);
                    } else {
                        driverView.setText(this.talnolorContext.getContext().getResources()
                                .getQuantityString(R.plurals.haf_additional_drivers, trip.getFifthCount(row),
                                        Integer.valueOf(trip.getFifthCount(row))));
                    }
                    iconLayout.addView(driverView);
                }
                LinearLayout infoLayout;
                // A vertical wrapper is used only when a price or cancelled text has to go below
                // the icon row.
                if (cancelledView == null && priceMissingView == null) {
                    infoLayout = iconLayout;
                } else {
                    infoLayout = new LinearLayout(this.talnolorContext.getContext());
                    infoLayout.setOrientation(LinearLayout.VERTICAL);
                    infoLayout.addView(iconLayout);
                    if (priceMissingView != null) {
                        infoLayout.addView(priceMissingView);
                    }
                    if (cancelledView != null) {
                        infoLayout.addView(cancelledView);
                    }
                }
                infoLayout.measure(atMostWidth, unspecified);
                rowViews.textHeight += infoLayout.getMeasuredHeight();
                rowViews.infoView = infoLayout;
            }
            // With an open stopover every intermediate stop gets a single-line name, clickable as
            // a location.
            if (stopoverState.isAt(row) && row < trip.getSegmentCount() && trip.getMiddleSegmentCount(row) > 0) {
                rowViews.stopoverNames = new TextView[trip.getMiddleSegmentCount(row)];
                for (int stop = 0; stop < trip.getMiddleSegmentCount(row); stop++) {
                    String name = trip.getNote(row, stop);
                    TextView view = new HafTextView(this.talnolorContext.getContext(), null,
                            R.attr.hafTextViewSmallSecStyle);
                    view.setText(name);
                    view.setGravity(Gravity.LEFT);
                    view.setSingleLine(true);
                    view.setEllipsize(TextUtils.TruncateAt.END);
                    if (stopoverState.isSet()) {
                        view.setOnClickListener(new LocationClickListener(this, trip.getLocationAt(row, stop)));
                    }
                    view.measure(atMostWidth, unspecified);
                    rowViews.stopoverNames[stop] = view;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == nextButton) {
            // Both buttons stay disabled until the column animation ends; moving left by the
            // connRow width reveals the next trip.
            nextButton.setEnabled(false);
            prevButton.setEnabled(false);
            animateColumns(-connRow.getWidth(), true, false);
        } else if (view == prevButton) {
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            animateColumns(connRow.getWidth(), false, true);
        } else if (view.getId() == 1896385492) {
            int section = (Integer) view.getTag();
            if (section >= 0 && section < connection.getSegmentCount() && !showStationInfo(section)) {
                StringBuilder builder = new StringBuilder();
                int cancellations = connection.getPlatformCount(section);
                for (int n = 0; n < cancellations; n++) {
                    builder.append(connection.getPlatform(section, n).track);
                    builder.append("\n\n");
                }
                int messages = connection.getStopCount(section);
                for (int n = 0; n < messages; n++) {
                    builder.append(connection.getStop(section, n).stopId);
                    builder.append("\n\n");
                }
                int warnings = connection.getSecondValueCount(section);
                for (int n = 0; n < warnings; n++) {
                    builder.append(connection.getSecondValue(section, n));
                    builder.append("\n\n");
                }
                // Notices form a chain that starts at getNextNoticeIndex(0) and ends at 0; only
                // those assigned to this section are added.
                for (int him = connection.getNextNoticeIndex(0); him != 0; him = connection.getNextNoticeIndex(him)) {
                    if (connection.getNoticeIndex(him) == section) {
                        builder.append(connection.getNoticeText(him));
                        builder.append("\n\n");
                    }
                }
                int notes = connection.getThirdValueCount(section);
                for (int n = 0; n < notes; n++) {
                    builder.append(connection.getThirdValue(section, n));
                    builder.append("\n\n");
                }
                int attributes = connection.getFourthValueCount(section);
                for (int n = 0; n < attributes; n++) {
                    // The first four characters of each value are dropped before display.
                    builder.append(connection.getFourthValue(section, n).substring(4));
                    builder.append("\n\n");
                }
                String[] infoTexts = connection.getFirstArray(section);
                if (infoTexts != null && infoTexts.length > 0) {
                    int length = infoTexts.length;
                    for (int n = 0; n < length; n++) {
                        builder.append(infoTexts[n] + "\n\n");
                    }
                }
                List<String> remarks = connection.getThirdNotes(section);
                if (remarks != null) {
                    Iterator iterator = remarks.iterator();
                    while (iterator.hasNext()) {
                        builder.append((String) iterator.next() + "\n\n");
                    }
                }
                talnolorContext.getApp().pushDialog(new MessageDialog(talnolorContext,
                        talnolorContext.getContext().getResources().getString(R.string.haf_informations),
                        builder.toString(), new RetryCallback(talnolorContext, this, this, 9), 0));
            }
        } else if (view.getId() == 1896385493 && view.getTag() instanceof Integer && cloudTickets != null) {
            // A cloud ticket button opens the bookings tabs if the tagged section still has a
            // ticket.
            int section = (Integer) view.getTag();
            if (section >= 0 && section < connection.getSegmentCount() && cloudTickets.get(section) != null) {
                talnolorContext.getApp().showPages(new BookingsTabView(talnolorContext, null), null, "bookings", 12, true);
            }
        } else if (view.getId() == R.id.conndetails_priceinfo) {
            talnolorContext.getApp().pushPageOnCurrentStack(new PriceDetailsScreen(talnolorContext, connection, this), this, 7);
            HashMap<String, Object> map = new HashMap<>();
            map.put("questionmark", "questionmark");
            trackEvent("questionmark", "QIXXIT_DE_DE_AD_Result_ReiseDetailansicht", "QIXXIT_DE_DE_AD_Buchung", map);
        } else if (view.getId() == R.id.haf_conn_save || view.getId() == R.id.haf_conn_registernsave) {
            saveRoute();
        } else if (view.getId() == R.id.haf_conn_save_help) {
            // The toast uses duration 1, Toast.LENGTH_LONG.
            Toast.makeText(talnolorContext.getApp(), R.string.haf_conn_save_help_text, 1).show();
        } else if (view.getId() == R.id.haf_change_preview_new_route) {
            talnolorContext.getApp().openStack("connection");
        } else if (view.getId() == R.id.haf_change_preview_vote) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + talnolorContext.getContext().getPackageName()));
            // The store page opens only if some activity resolves the market URI.
            if (talnolorContext.getApp().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                talnolorContext.getApp().startActivity(intent);
            }
        } else if (view.getId() == R.id.haf_change_preview_feedback) {
            new RatingAndFeedbackDialogs(talnolorContext).showFeedbackDialog(false);
        } else if (view.getId() == R.id.haf_change_preview_survey) {
            talnolorContext.getApp().pushPageOnCurrentStack(new SurveyWebPage(talnolorContext, this, SurveyTeaser.getSurveyUrl(),
                    talnolorContext.getContext().getResources().getString(R.string.haf_survey_title)), null, 7);
            SurveyTeaser.setSurveyDone(true);
        } else if (view.getId() == R.id.conndetails_guidance_button) {
            // Pushes a mode 4 screen for the same trip and broadcasts the guidance start action to
            // TalnolorGuidanceReceiver.
            returnedFromChild = true;
            talnolorContext.getApp().pushPageOnCurrentStack(new ConnectionDetailsFragment(talnolorContext, connection, this, request, 4),
                    this, 7);
            Intent intent = new Intent(talnolorContext.getContext(), TalnolorGuidanceReceiver.class);
            intent.setAction("de.talnolor.android.ACTION_GUIDANCE_START");
            talnolorContext.getContext().sendBroadcast(intent);
        } else if (view.getId() == R.id.conndetails_booking_button || view.getId() == R.id.conndetails_offer_button) {
            scrollView.smoothScrollTo(0, 0);
            BaseScreenFragment target;
            // With both legs chosen, booking opens as outward and return tabs in mode 1 with this
            // trip's tab selected; otherwise a single mode 1 screen opens.
            if (routeState != null && routeState.origin != null && routeState.destination != null) {
                ConnectionDetailsFragment outward = new ConnectionDetailsFragment(talnolorContext, routeState.origin, this,
                        routeState.originMode, 1);
                outward.setRouteState(routeState);
                outward.setSkipTransition(true);
                ConnectionDetailsFragment inward = new ConnectionDetailsFragment(talnolorContext, routeState.destination,
                        this, routeState.destinationMode, 1);
                inward.setRouteState(routeState);
                TabbedView tabs = new TabbedView(talnolorContext, new ConnectionDetailsFragment[]{outward, inward},
                        new String[]{talnolorContext.getContext().getResources().getText(R.string.haf_overview_caption_outward).toString(),
                                talnolorContext.getContext().getResources().getText(R.string.haf_overview_caption_return).toString()});
                tabs.setLayoutResId(R.layout.haf_mainview_tab_content);
                tabs.setIconResId(R.drawable.haf_action_home_req);
                tabs.selectTab(connection == routeState.origin ? 0 : 1);
                target = tabs;
            } else {
                ConnectionDetailsFragment details = new ConnectionDetailsFragment(talnolorContext, connection, this,
                        request, 1);
                target = details;
                details.setRouteState(routeState);
                details.setSkipTransition(true);
            }
            // The slide animation opens the booking screen through its listener. The open
            // animation is kept and played in reverse by showScreen when this screen returns.
            skipTransition = true;
            openAnimation = ConnectionAnimations.buildBookingShowAnimation(contentView, columnInfos, prevButton.getWidth(),
                    nextButton.getWidth(), new ConnectionHeader(talnolorContext, this, connection, routeState).getHeight());
            openAnimation.addListener(new AnimationStateListener(this));
            navAnimation = ConnectionAnimations.buildBookingHideAnimation(contentView, columnInfos,
                    new ConnectionHeader(talnolorContext, this, connection, routeState).getHeight());
            navAnimation.addListener(new BookingDetailListener(this, target));
            navAnimation.start();
            HashMap<String, Object> map = new HashMap<>();
            map.put("booking_all", "booking_all");
            trackEvent("booking_all", "QIXXIT_DE_DE_AD_Buchung_DetailansichtBuchung", "QIXXIT_DE_DE_AD_Buchung", map);
        } else if (view.getId() == R.id.conndetails_back_button) {
            if (mode == 1) {
                scrollView.smoothScrollTo(0, 0);
            }
            // The back button runs the same handling as the back menu item.
            onAction(requestState, this);
        } else if (view.getId() == R.id.conndetailsGuidancePrevBtn) {
            // Previous pages only above section 0.
            if (this.guidanceIndex > 0) {
                scrollToSection(this.guidanceIndex - 1);
            }
        } else if (view.getId() == R.id.conndetailsGuidanceNextBtn) {
            // Next stops at the last section, columnInfos.length - 2; from -1 or 0 it pages to 1.
            if (columnInfos != null && this.guidanceIndex < columnInfos.length - 2) {
                scrollToSection(Math.max(1, this.guidanceIndex + 1));
            }
        } else if (view.getId() == R.id.conndetails_save_and_next_button) {
            // Without a destination, an overview to pick one opens, reusing the trip's own
            // connections when present; with both legs, the origin is fixed and both legs open in
            // mode 0 tabs.
            if (routeState != null && routeState.destination == null) {
                ConnectionOverviewScreen overview;
                if (connection.getConnections() != null) {
                    overview = new ConnectionOverviewScreen(talnolorContext, routeState.originMode, routeState.destinationMode,
                            connection.getConnections(), this);
                } else {
                    overview = new ConnectionOverviewScreen(talnolorContext, routeState.originMode, routeState.destinationMode,
                            this);
                }
                overview.setRouteState(routeState);
                talnolorContext.getApp().pushPageOnCurrentStack(overview, this, 7);
            } else if (routeState.origin != null && routeState.destination != null) {
                routeState.originFixed = true;
                ConnectionDetailsFragment outward = new ConnectionDetailsFragment(talnolorContext, routeState.origin, this,
                        routeState.originMode, 0);
                outward.setRouteState(routeState);
                ConnectionDetailsFragment inward = new ConnectionDetailsFragment(talnolorContext, routeState.destination,
                        this, routeState.destinationMode, 0);
                inward.setRouteState(routeState);
                TabbedView tabs = new TabbedView(talnolorContext, new ConnectionDetailsFragment[]{outward, inward},
                        new String[]{talnolorContext.getContext().getResources().getText(R.string.haf_overview_caption_outward).toString(),
                                talnolorContext.getContext().getResources().getText(R.string.haf_overview_caption_return).toString()});
                tabs.setLayoutResId(R.layout.haf_mainview_tab_content);
                tabs.setIconResId(R.drawable.haf_action_home_req);
                talnolorContext.getApp().pushPageOnCurrentStack(tabs, this, 7);
                trackScreen("QIXXIT_DE_DE_AD_Result_HinRueckDetailansicht", "QIXXIT_DE_DE_AD_Result",
                        getTrackingData());
            }
        } else if (view.getId() == R.id.haf_change_preview_external_booking && connection.getInfos() != null
                && connection.getInfos().size() > 0) {
            ConnectionLabels connLabel = connection.getInfos().get(0);
            // The partner link opens lineName when some app can handle it, else directionName when
            // set.
            if (!TextUtils.isEmpty(connLabel.lineName) && TalnolorUtils.canHandleUri(talnolorContext, connLabel.lineName)) {
                TalnolorUtils.openUri(talnolorContext, Uri.parse(connLabel.lineName));
            } else if (!TextUtils.isEmpty(connLabel.directionName)) {
                TalnolorUtils.openUri(talnolorContext, Uri.parse(connLabel.directionName));
            }
        }
    }

    /**
     * Shows the station information dialog if the section has any.
     */
    private boolean showStationInfo(int section) {
        String title = connection.getTwelfthText(section);
        String text = connection.getThirteenthText(section);
        String phone = connection.getFourteenthText(section);
        String url = connection.getFifteenthText(section);
        boolean hasInfo;
        // Any of the four texts being non-empty counts as station info.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(text) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(url)) {
            hasInfo = false;
        } else {
            hasInfo = true;
        }
        if (hasInfo) {
            talnolorContext.getApp().pushDialog(new StationInfoDialog(talnolorContext, title, text, phone, url,
                    connection.getFirstNote(section), connection.getFirstArray(section), this));
        }
        return hasInfo;
    }

    private void loadRouteForCalendar() {
        // Calendar export for a logged-in user first runs LoginWaitTask in a cancellable progress
        // dialog; retries come back to this screen.
        routeLoader = new AbortableProgressDialog(talnolorContext,
                talnolorContext.getContext().getResources().getString(R.string.haf_load_route),
                new LoginWaitTask(this), new RetryCallback(talnolorContext, this, this, 9), 0);
        talnolorContext.getApp().pushDialog((AbstractDialogHolder) routeLoader);
    }

    final void saveRoute() {
        // Saving runs SaveRouteTask inside the same kind of cancellable progress dialog.
        SaveRouteTask task = new SaveRouteTask(this);
        routeLoader = new AbortableProgressDialog(talnolorContext,
                talnolorContext.getContext().getResources().getString(R.string.haf_load_route), task,
                new RetryCallback(talnolorContext, this, this, 9), 0);
        talnolorContext.getApp().pushDialog((AbstractDialogHolder) routeLoader);
    }

    @Override
    public void showScreen() {
        // Screen transitions are allowed again, the view scrolls to the top and UpdateViewsTask
        // runs on the UI thread.
        skipTransition = false;
        scrollView.scrollTo(0, 0);
        talnolorContext.getApp().runOnUiThread(new UpdateViewsTask(this));
        // On return from booking the kept open animation runs and DetailsStateListener follows it;
        // otherwise content is refreshed now.
        if (openAnimation != null) {
            openAnimation.addListener(new DetailsStateListener(this));
            openAnimation.start();
        } else {
            refreshContent();
        }
    }

    final void refreshContent() {
        showContent(true);
    }

    private void showContent(boolean track) {
        super.showScreen();
        // Passing false (createScreen) marks the screen as not refreshed, which disables
        // updateGuidance for it.
        notRefreshed = !track;
        if (mode != 4 && mode != 2) {
            if (mode == 0) {
                if (track) {
                    trackScreen("QIXXIT_DE_DE_AD_Result_ReiseDetailansicht", "QIXXIT_DE_DE_AD_Result",
                            getTrackingData());
                }
                View guidanceButton = contentView.findViewById(R.id.conndetails_guidance_button);
                guidanceButton.setVisibility(View.VISIBLE);
                // The guidance button is shown only when guidance is available and no legs are
                // being chosen.
                if (!isGuidanceAvailable(connection)
                        || routeState != null && !routeState.originFixed && !routeState.isDestinationMissing()) {
                    guidanceButton.setVisibility(View.GONE);
                }
                // Booking is enabled only when some ticket has a code.
                contentView.findViewById(R.id.conndetails_booking_button).setEnabled(hasTicketPrices());
            }
        } else {
            // beforeStart is true while now precedes the first departure, realtime value first,
            // and never with an open stopover.
            DateTime now = new DateTime();
            int realDeparture = connection.getBoundaryValue(0, true);
            int departure = realDeparture < 0 ? connection.getStartIndex(0) : realDeparture;
            beforeStart = !stopoverState.isSet()
                    && now.getTimeMillis() < DateTime.fromTime(connection.getDate(), departure).getTimeMillis();
            refreshRealtime();
        }
        // Runs after beforeStart is known, since layoutColumn reads it.
        updateNavButtons();
        this.talnolorContext.getApp().invalidateOptionsMenu();
        // A requested refresh shows the info layer now and hides it after 2 s. The flag is then cleared.
        if (refreshPending) {
            this.talnolorContext.getApp().runOnUiThread(new ShowViewTask(this));
            new Handler().postDelayed(new HideViewRunnable(this), 2000L);
        }
        refreshPending = false;
    }

    public static ViewGroup createContentView(TalnolorContext talnolorContext, Trip connection,
                                              Vector<Trip> connList, BaseScreenFragment parentScreen,
                                              JourneyRequest request, RouteState routeState, int mode) {
        // Returns only the view of a fully prepared screen; the screen object itself is not
        // returned.
        return (ViewGroup) createScreen(talnolorContext, connection, connList, parentScreen, request, routeState, mode)
                .getContentView();
    }

    public static ConnectionDetailsFragment create(TalnolorContext talnolorContext, Trip connection,
                                                   BaseScreenFragment parentScreen, JourneyRequest request, int mode) {
        return createScreen(talnolorContext, connection, null, parentScreen, request, null, mode);
    }

    public static ConnectionDetailsFragment createScreen(TalnolorContext talnolorContext, Trip connection,
                                                         Vector<Trip> connList, BaseScreenFragment parentScreen,
                                                         JourneyRequest request, RouteState routeState, int mode) {
        // Builds, prepares and lays out the screen without tracking; the route state is set after
        // that first layout.
        ConnectionDetailsFragment screen = new ConnectionDetailsFragment(talnolorContext, connection, connList,
                parentScreen, request, mode);
        screen.prepareContent();
        screen.showContent(false);
        screen.setRouteState(routeState);
        return screen;
    }

    /**
     * Requests new realtime data if the last update is older than five minutes.
     */
    private void refreshRealtime() {
        // Reloads when the data is older than 300000 ms: data fetched 6 minutes ago triggers a
        // load whose result goes to LoadCallback.
        if (!stopoverState.isSet() && new DateTimeUtil().getUtcMillis() - connection.getTimestamp() > 300000L) {
            LoadCallback listener = new LoadCallback(this);
            connection.load(listener, talnolorContext);
        }
    }

    /**
     * Moves the ego marker and the time marker to the current position on the trip.
     */
    final void updateGuidance() {
        if (!notRefreshed) {
            // Needs laid-out rows and, before the start, a measured before-start layer; otherwise
            // it waits for the first pre-draw and shows that layer.
            if (columnInfos != null
                    && (!beforeStart || this.beforeStartLayout != null && this.beforeStartLayout.getHeight() != 0)) {
                int firstRow = stopoverState.getIndex();
                // If the first handled row's departure view has no width yet, the update is
                // retried from a pre-draw listener.
                if (columnInfos[firstRow].departureView != null && columnInfos[firstRow].departureView.getWidth() <= 0) {
                    columnInfos[firstRow].departureView.getViewTreeObserver()
                            .addOnPreDrawListener(new ColumnPreDrawListener(this, firstRow));
                } else {
                    refreshRealtime();
                    DateTime now = new DateTime();
                    // The second time is the next whole minute of the epoch millis: 15000 ms into
                    // a minute adds 45000 ms.
                    long[] times = {now.getTimeMillis(), now.getTimeMillis() + (60000L - now.getTimeMillis() % 60000L)};
                    int[] positions = getMarkerPositions(times);
                    int from = positions[0];
                    int to = positions[1];
                    int section = positions[2];
                    if (!stopoverState.isSet()) {
                        checkAlerts(now);
                    }
                    // getMarkerPositions may clamp both times to a section end; when they become
                    // equal the duration falls back to the rest of the current minute.
                    int animDuration = (int) (times[1] - times[0]);
                    if (animDuration == 0) {
                        animDuration = 60000 - (int) (now.getTimeMillis() % 60000L);
                    }
                    boolean force = this.forceScroll;
                    if (from > 0 && to > 0) {
                        // Once a section is found while still in the before-start state, the start
                        // animation runs instead of moving the marker.
                        if (section >= 0 && (beforeStart || this.beforeStartLayout != null)) {
                            if (animator != null) {
                                animator.cancel();
                            }
                            navAnimation = ConnectionAnimations.buildGuidanceStartAnimation(this);
                            navAnimation.addListener(new TicketTransitionListener(this));
                            navAnimation.start();
                        } else {
                            // A forced scroll goes to the stored paging index first, if it differs
                            // from the last one scrolled to.
                            if (this.forceScroll && lastGuidanceIndex != this.guidanceIndex && this.guidanceIndex >= 0) {
                                scrollToSection(this.guidanceIndex);
                                currentSection = section;
                            }
                            if (section >= 0 && currentSection != section) {
                                scrollToSection(section);
                                this.forceScroll = false;
                            }
                            currentSection = section;
                            ViewGroup markerParent;
                            // Before the start the marker lives in the before-start layer,
                            // afterwards in the centre column.
                            if (beforeStart) {
                                markerParent = this.beforeStartLayout;
                            } else {
                                markerParent = columnViews[1];
                            }
                            // Marker and label are added only once; before the start without an
                            // avatar the dark marker bitmap is used.
                            if (egoMarkerView.getParent() == null) {
                                if (beforeStart && !CloudAccount.getCurrentProfile().hasAvatar()) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(
                                            this.talnolorContext.getContext().getResources(),
                                            R.drawable.haf_ego_marker_dark);
                                    egoMarkerView.setImageBitmap(bitmap);
                                }
                                markerParent.addView(egoMarkerView, layoutParams(-2, -2, 0, from - egoHeight / 2));
                            }
                            egoMarkerView.setVisibility(View.VISIBLE);
                            if (timeMarkerView.getParent() == null) {
                                if (beforeStart) {
                                    timeMarkerView.setTextColor(this.talnolorContext.getContext().getResources()
                                            .getColor(R.color.haf_connescort_before_start_marker_text));
                                }
                                markerParent.addView(timeMarkerView,
                                        layoutParams(-2, -2, egoWidth, from - egoHeight / 2));
                            }
                            // The label is visible in mode 4 without stopover, keeps its space in
                            // mode 2 and is gone otherwise.
                            if (!stopoverState.isSet() && mode == 4) {
                                timeMarkerView.setVisibility(View.VISIBLE);
                            } else if (mode == 2) {
                                timeMarkerView.setVisibility(View.INVISIBLE);
                            } else {
                                timeMarkerView.setVisibility(View.GONE);
                            }
                            // After the arrival the label freezes at the arrival time, realtime
                            // value first.
                            int arrival = connection.getBoundaryValue(connection.getSegmentCount() - 1, false);
                            if (arrival < 0) {
                                arrival = connection.getEndIndexAt(connection.getSegmentCount() - 1);
                            }
                            long arrivalMillis = DateTime.fromTime(connection.getDate(), arrival).getTimeMillis();
                            if (now.getTimeMillis() > arrivalMillis) {
                                timeMarkerView.setText(TalnolorTexts.formatTime(arrival));
                            } else {
                                timeMarkerView.setText(TalnolorTexts.formatClock(now));
                            }
                            if (!stopoverState.isSet() && changePreview.getParent() == null
                                    && (mode == 4 || beforeStart)) {
                                markerParent.addView(changePreview);
                            }
                            // In mode 4 after the start, the preview is centred in the row's area
                            // below icon and text and horizontally in the text column.
                            if (mode == 4 && !beforeStart && (previewSection != section || force)) {
                                previewSection = section;
                                ConnectionRowViews rowViews = columnInfos[previewSection];
                                int rowTop = rowViews.top + Math.max(rowViews.getIconHeight(), rowViews.textHeight);
                                int previewTop = (rowViews.height
                                        - Math.max(rowViews.getIconHeight(), rowViews.textHeight)) / 2 + rowTop
                                        - changePreview.getMeasuredHeight() / 2;
                                int previewLeft = (timeColumnWidth + spacing + columnInfos[0].getIconWidth() + spacing
                                        + columnViews[1].getWidth() - changePreview.getMeasuredWidth()) / 2;
                                changePreview.setLayoutParams(layoutParams(changePreview.getMeasuredWidth(),
                                        changePreview.getMeasuredHeight(), previewLeft, previewTop));
                                trackScreen("QIXXIT_DE_DE_AD_Begleitung_BegleitungAbschnittFolgeAbschnittOhneZeitspanne",
                                        "QIXXIT_DE_DE_AD_Begleitung");
                            }
                            if (!stopoverState.isSet()) {
                                changePreview.setPosition(Math.max(section, 0));
                            }
                            // show the route end shortly before the arrival
                            if (connection.getSegmentCount() - 1 == section) {
                                // The lead time grows with the trip's total: under 45 gives 10, up
                                // to 120 gives 20, more gives 30.
                                int margin;
                                if (connection.getTotalCount() <= 120) {
                                    if (connection.getTotalCount() < 45) {
                                        margin = 10;
                                    } else {
                                        margin = 20;
                                    }
                                } else {
                                    margin = 30;
                                }
                                // now plus the margin, packed as first field times 100 plus second
                                // field with a carry at 60: with 14 and 50 and margin 20 the limit
                                // is (14 + 70 / 60) * 100 + 70 % 60 = 1510.
                                int limit = (now.get(11) + (now.get(12) + margin) / 60) * 100
                                        + (margin + now.get(12)) % 60;
                                int arrivalTime = connection.getBoundaryValue(connection.getSegmentCount() - 1, false) >= 0
                                        ? connection.getBoundaryValue(connection.getSegmentCount() - 1, false)
                                        : connection.getEndIndexAt(connection.getSegmentCount() - 1);
                                // The end panel is shown once; the method returns so the marker is
                                // not animated in that pass.
                                if (!stopoverState.isSet() && arrivalTime <= limit
                                        && routeEnded.getVisibility() != View.VISIBLE) {
                                    routeEnded.getViewTreeObserver()
                                            .addOnGlobalLayoutListener(new LayoutReadyListener(this));
                                    routeEnded.setVisibility(View.VISIBLE);
                                    if (connection.getInfos() != null && connection.getInfos().size() > 0) {
                                        externalButton.setVisibility(View.VISIBLE);
                                        internalButtons.setVisibility(View.GONE);
                                        return;
                                    }
                                    externalButton.setVisibility(View.GONE);
                                    internalButtons.setVisibility(View.VISIBLE);
                                    return;
                                }
                            }
                            // Equals about minus half the label height, which centres the label on
                            // the marker position.
                            int textOffset = (egoHeight - timeMarkerView.getMeasuredHeight()) / 2 - egoHeight / 2;
                            guidanceLayer.setVisibility(View.VISIBLE);
                            // stop the marker in front of time labels it would overlap
                            if (!stopoverState.isSet() && section >= 0 && mode == 4) {
                                ConnectionRowViews current = columnInfos[section];
                                ConnectionRowViews following = columnInfos[section + 1];
                                // Times of this row and the next are checked; hidden ones are made
                                // visible first, since an earlier pass may have hidden one.
                                View[] views = {current.arrivalView, current.arrivalRtView, current.departureView,
                                        current.departureRtView, following.arrivalView, following.arrivalRtView,
                                        following.departureView, following.departureRtView};
                                Rect markerRect = new Rect(egoWidth, from + textOffset,
                                        egoWidth + timeMarkerView.getMeasuredWidth(),
                                        to + textOffset + timeMarkerView.getMeasuredHeight());
                                Rect hitRect = new Rect();
                                int hitTop = Integer.MAX_VALUE;
                                int hitHeight = 0;
                                View hitView = null;
                                for (View view : views) {
                                    if (view != null) {
                                        if (view.getVisibility() != View.VISIBLE) {
                                            view.setVisibility(View.VISIBLE);
                                        }
                                        view.getHitRect(hitRect);
                                        // intersect shrinks hitRect to the overlap, so hitTop is
                                        // the overlap's top; the label whose overlap middle is
                                        // highest wins.
                                        if (hitRect.intersect(markerRect)
                                                && hitRect.top + hitRect.height() / 2 < hitTop) {
                                            hitTop = hitRect.top;
                                            hitHeight = hitRect.height();
                                            hitView = view;
                                        }
                                    }
                                }
                                if (hitTop < Integer.MAX_VALUE) {
                                    // If the label starts inside the path, the marker stops in
                                    // front of it with a proportionally shorter run: from 100 to
                                    // 200 over 60000 ms with a stop at 150 gives 30000 ms.
                                    // Otherwise the marker parks on the label's middle and hides
                                    // it.
                                    if (hitTop - egoHeight / 2 > from && hitTop - egoHeight / 2 < to) {
                                        if (to > from) {
                                            animDuration = animDuration * (hitTop - egoHeight / 2 - from) / (to - from);
                                        } else {
                                            animDuration = 1;
                                        }
                                        to = hitTop - egoHeight / 2;
                                    } else {
                                        from = hitHeight / 2 + hitTop;
                                        hitView.setVisibility(View.INVISIBLE);
                                        to = from;
                                    }
                                }
                            }
                            GuidanceLayerHeightEvaluator target = new GuidanceLayerHeightEvaluator(this);
                            animator = new AnimationSet();
                            // The marker, the GuidanceLayerHeightEvaluator and the time label animate over
                            // the same duration so they stay aligned. Before the start the target
                            // runs from 0 to 0, because positions then refer to beforeStartLayout
                            // rather than to the rows.
                            animator.play(ObjectAnimatorCompat.ofFloat(egoMarkerView, "y",
                                    new float[]{from - egoHeight / 2, to - egoHeight / 2}).setDuration(animDuration))
                                    .with(ObjectAnimatorCompat.ofValues(target,
                                            new Object[]{Integer.valueOf(beforeStart ? 0 : from),
                                                    Integer.valueOf(beforeStart ? 0 : to)}).setDuration(animDuration))
                                    .with(ObjectAnimatorCompat.ofFloat(timeMarkerView, "y",
                                            new float[]{from + textOffset, to + textOffset}).setDuration(animDuration));
                            // TransitionEndListener handles the end of the marker run.
                            animator.addListener(new TransitionEndListener(this));
                            if (!notRefreshed) {
                                animator.start();
                            }
                        }
                    }
                }
            } else {
                contentView.getViewTreeObserver().addOnPreDrawListener(new FirstPreDrawListener(this));
                showBeforeStart();
            }
        }
    }

    /**
     * Converts the given times to vertical positions; with two times the section index is appended.
     */
    public int[] getMarkerPositions(long[] times) {
        // Returns {y} for one time, or {y0, y1, section} for two; in the before-start state with
        // two times the positions refer to the before-start layer.
        long start = 0L;
        long end = 0L;
        int segmentCount = connection.getSegmentCount();
        int section;
        if (!beforeStart || times.length <= 1) {
            section = 0;
            while (true) {
                // The search covers rows present in both columnInfos and the trip; past them
                // section becomes -1.
                if (section >= Math.min(columnInfos.length, segmentCount)) {
                    section = -1;
                    break;
                }
                int departure = connection.getBoundaryValue(section, true);
                if (departure < 0) {
                    departure = connection.getStartIndex(section);
                }
                start = DateTime.fromTime(connection.getDate(), departure).getTimeMillis();
                long nextDeparture = -1L;
                if (section < segmentCount - 1) {
                    nextDeparture = connection.getBoundaryValue(section + 1, true);
                    if (nextDeparture < 0L) {
                        nextDeparture = connection.getStartIndex(section + 1);
                    }
                }
                int endTime;
                // A section ends at the next departure when the following getThirdCount exceeds 5
                // percent of the total and no stopover is open there, otherwise at its own
                // arrival.
                if (nextDeparture >= 0L && !stopoverState.isAt(section)
                        && connection.getThirdCount(section + 1) > connection.getTotalCount() * 0.05F) {
                    endTime = (int) nextDeparture;
                } else {
                    endTime = connection.getBoundaryValue(section, false);
                    if (endTime < 0) {
                        endTime = connection.getEndIndexAt(section);
                    }
                }
                end = DateTime.fromTime(connection.getDate(), endTime).getTimeMillis();
                if (nextDeparture >= 0L) {
                    nextDeparture = DateTime.fromTime(connection.getDate(), (int) nextDeparture).getTimeMillis();
                }
                // The last searched section always matches; times after its end are clamped to it,
                // and times[1] never ends up before times[0].
                if (times[0] >= start && times[0] < Math.max(end, nextDeparture)
                        || section == Math.min(columnInfos.length, segmentCount) - 1) {
                    if (times.length > 1 && times[0] > end) {
                        // The caller's array is changed in place, so updateGuidance derives the
                        // animation length from the clamped values.
                        times[0] = end;
                    }
                    if (times.length > 1 && times[1] > end) {
                        times[1] = Math.max(end, times[0]);
                    }
                    break;
                }
                section++;
            }
        } else {
            int realDeparture = connection.getBoundaryValue(0, true);
            int departure = realDeparture < 0 ? connection.getStartIndex(0) : realDeparture;
            end = DateTime.fromTime(connection.getDate(), departure).getTimeMillis();
            // The window before departure is 1 hour for trips over 120 and 30 minutes otherwise,
            // matching isGuidanceAvailable.
            start = connection.getTotalCount() > 120 ? end - 3600000L : end - 1800000L;
            // Section 0 once the first time is past the departure, -1 before.
            section = times[0] > end ? 0 : -1;
        }
        int top;
        long height;
        if (beforeStart && times.length > 1) {
            top = egoHeight / 2;
            height = beforeStartLayout.getHeight() - egoHeight / 2 - top;
        } else {
            if (section < 0) {
                // Without a section, positions are 0 and the section is -1.
                return times.length == 1 ? new int[]{0, -1} : new int[]{0, 0, -1};
            }
            ConnectionRowViews rowViews = columnInfos[section];
            // Positions span the row below its icon: top 100, icon 40 and height 200 give a 160 px
            // range from 140.
            top = rowViews.top + rowViews.getIconHeight();
            height = rowViews.height - rowViews.getIconHeight();
        }
        long span = end - start;
        // Each position is top + height * (t - start) / span: 10:05 in a 10:00 to 10:20 span on
        // that range gives 140 + 160 * 5 / 20 = 180. The span is at least 1 ms.
        return times.length == 1 ? new int[]{top + (int) (height * (times[0] - start) / Math.max(1L, span))}
                : new int[]{(int) ((times[0] - start) * height / Math.max(1L, span)) + top,
                top + (int) (height * (times[1] - start) / Math.max(1L, span)), section};
    }

    @Override
    public void onLeave() {
        super.onLeave();
        if (navAnimation != null) {
            navAnimation.cancel();
        }
        // Leaving ends the before-start state and, in modes 2 and 4, lets the next layout start
        // guidance again.
        beforeStart = false;
        if (mode == 2 || mode == 4) {
            guidanceShown = false;
        }
        if (animator != null) {
            animator.cancel();
        }
        if (colorFilterTarget != null) {
            colorFilterTarget.setColorFilter(null);
        }
    }

    public static FrameLayout.LayoutParams layoutParams(int width, int height, int left, int top, int rightInset,
                                                        int leftInset, View above) {
        // The width shrinks by both insets and the left margin moves by leftInset: width 200, left
        // 50, insets 10 and 5 give 185 at margin 55. A view above adds its measured height to the
        // top margin; callers pass -2, WRAP_CONTENT, for wrapped sizes.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width - rightInset - leftInset, height);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.topMargin = above != null ? top + above.getMeasuredHeight() : top;
        params.leftMargin = left + leftInset;
        return params;
    }

    public static FrameLayout.LayoutParams layoutParams(int width, int height, int left, int top, int rightInset,
                                                        int leftInset) {
        return layoutParams(width, height, left, top, rightInset, leftInset, null);
    }

    public static FrameLayout.LayoutParams layoutParams(int width, int height, int left, int top) {
        return layoutParams(width, height, left, top, 0, 0);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Modes 4 and 2 feed every event to the scale detector before the drag handling.
        if (mode == 4 || mode == 2) {
            this.lastTouchEvent = event;
            scaleDetector.onTouchEvent(event);
        }
        boolean handled = false;
        // Touch down records the start points and the centre column's left edge for the rest of
        // the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getRawX();
            startY = event.getRawY();
            downRawX = event.getRawX();
            downRawY = event.getRawY();
            startLeft = columnViews[1].getLeft();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Horizontal dragging is off in mode 4.
            if (mode != 4) {
                int dx = (int) (event.getRawX() - startX);
                // Dragging toward a side is allowed only when that neighbour's button is enabled,
                // or when the move stays on the other side of the start position.
                if ((prevButton.isEnabled() || columnViews[1].getLeft() + dx < startLeft)
                        && (nextButton.isEnabled() || columnViews[1].getLeft() + dx > startLeft)) {
                    // Columns move only when the horizontal distance exceeds the vertical one.
                    if (Math.abs(event.getRawX() - startX) > Math.abs(event.getRawY() - startY)) {
                        for (int index = 0; index < columnViews.length; index++) {
                            columnViews[index].offsetLeftAndRight(dx);
                        }
                    }
                    if (sdkVersion > 20) {
                        ((ViewGroup) columnViews[1].getParent()).invalidate();
                    }
                    // The reference point advances even without a horizontal move, so the next
                    // delta starts here.
                    startX = event.getRawX();
                    startY = event.getRawY();
                }
                handled = false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dy = downRawY - event.getRawY();
            // A tap within the touch slop in modes 4 or 0 without stopover opens a stopover at the
            // touched point.
            if (Math.abs(downRawX - event.getRawX()) < ViewConfiguration.get(talnolorContext.getContext()).getScaledTouchSlop()
                    && Math.abs(dy) < ViewConfiguration.get(talnolorContext.getContext()).getScaledTouchSlop()
                    && (mode == 4 || mode == 0) && !stopoverState.isSet()) {
                stopoverState.openStopoverAt((int) event.getRawX(), (int) event.getRawY(), connection, columnViews[1],
                        talnolorContext, request, mode, this);
            } else if (mode == 4) {
                if (!stopoverState.isSet()) {
                    // In mode 4 a vertical swipe over 20 percent of the scroll view height pages:
                    // up to the next section, down to the previous; shorter swipes snap back.
                    float threshold = Math.abs(scrollView.getHeight() * 0.2F);
                    if (dy > threshold && this.guidanceIndex < this.columnInfos.length - 2) {
                        scrollToSection(Math.max(1, this.guidanceIndex + 1));
                    } else if (dy < -threshold && this.guidanceIndex > 0) {
                        scrollToSection(this.guidanceIndex - 1);
                    } else {
                        scrollToSection(Math.max(0, this.guidanceIndex));
                    }
                    handled = true;
                }
            } else if (mode == 2) {
                // a tap on a row zooms into the guidance of that section
                int touchSlop = ViewConfiguration.get(talnolorContext.getContext()).getScaledTouchSlop();
                float rawY = event.getRawY();
                int[] location = new int[2];
                scrollView.getLocationOnScreen(location);
                if (Math.abs(rawY - downRawY) < touchSlop && Math.abs(event.getRawX() - downRawX) < touchSlop) {
                    ConnectionRowViews[] rows = this.columnInfos;
                    int index = 0;
                    handled = false;
                    for (ConnectionRowViews rowViews : rows) {
                        // Row bounds become screen coordinates with the scroll view's screen
                        // position minus its scroll offset; index counts the rows and becomes the
                        // new screen's guidanceIndex.
                        if (rawY > rowViews.top + location[1] - scrollView.getScrollY()) {
                            int rowTop = rowViews.top + location[1];
                            if (rawY < rowViews.height + rowTop - scrollView.getScrollY()) {
                                skipTransition = true;
                                ConnectionDetailsFragment details = new ConnectionDetailsFragment(talnolorContext,
                                        connection, parentScreen, request, 4);
                                details.setSkipTransition(true);
                                details.guidanceIndex = index;
                                ConnectionDetailsFragment preview = create(talnolorContext, connection, parentScreen,
                                        request, 4);
                                ViewGroup group = (ViewGroup) preview.getContentView();
                                // The new screen's view is added invisibly on top so it can be
                                // laid out. ResultLayoutListener then handles the switch once the
                                // layout is done.
                                group.getViewTreeObserver().addOnGlobalLayoutListener(
                                        new ResultLayoutListener(this, details, preview, connection, beforeStart, 9));
                                group.requestLayout();
                                group.setVisibility(View.INVISIBLE);
                                ViewGroup parent = (ViewGroup) contentView.getParent();
                                parent.addView(group);
                                parent.invalidate();
                                handled = true;
                            }
                        }
                        index++;
                    }
                }
            } else {
                // On release, a drag of at least 20 percent of the width completes toward the
                // neighbour; otherwise the columns slide back to startLeft.
                int moved = Math.abs(startLeft - columnViews[1].getLeft());
                int threshold = (int) (contentView.getWidth() * 0.2F);
                if (moved >= threshold && columnViews[1].getLeft() < startLeft) {
                    animateColumns(startLeft - columnViews[1].getLeft() - connRow.getWidth(), true, false);
                } else if (moved >= threshold && columnViews[1].getLeft() > startLeft) {
                    animateColumns(startLeft - columnViews[1].getLeft() + connRow.getWidth(), false, true);
                } else {
                    animateColumns(startLeft - columnViews[1].getLeft(), false, false);
                }
            }
        }
        if (!handled && sdkVersion < 11) {
            contentView.invalidate();
        }
        return handled;
    }

    public void setStopoverState(StopoverLayout stopoverState) {
        this.stopoverState = stopoverState;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // The dialog comes from the stopover state, which also receives the back item.
        return stopoverState.createDialog(talnolorContext, this, requestState);
    }

    private void animateColumns(int distance, boolean next, boolean previous) {
        // All present columns slide by distance over 300 ms; SectionTransitionListener gets the
        // direction flags to act when each slide ends.
        for (int index = 0; index < columnViews.length; index++) {
            if (columnViews[index] != null) {
                columnViews[index].animate().translationXBy(distance).setDuration(300L)
                        .setInterpolator(new DecelerateInterpolator())
                        .setListener(new SectionTransitionListener(this, index, distance, next, previous)).start();
            }
        }
    }

    /**
     * Returns the next or previous connection and a matching route state.
     */
    public Object[] findNeighbourConnection(boolean next, boolean previous) {
        // Returns {trip, route state}, or two nulls when no direction is requested or the list has
        // fewer than two entries.
        Object[] result = new Object[2];
        if ((next || previous) && connectionList != null && connectionList.size() > 1) {
            synchronized (connectionList) {
                Trip neighbour = this.connection;
                int index = connectionList.indexOf(this.connection);
                // A trip no longer in the list falls back to its initial position.
                if (index < 0) {
                    index = initialIndex;
                }
                if (index >= 0) {
                    // At either end of the list the index stays put, so the current entry is
                    // returned.
                    if (next && index < connectionList.size() - 1) {
                        index++;
                    } else if (previous && index > 0) {
                        index--;
                    }
                    neighbour = connectionList.elementAt(index);
                }
                // The copy keeps times, modes and indices; the neighbour replaces the destination
                // when this screen shows a leg other than the origin, else the origin.
                RouteState state = new RouteState();
                if (routeState != null) {
                    state.originTime = routeState.originTime;
                    state.destinationTime = routeState.destinationTime;
                    state.originFixed = routeState.originFixed;
                    state.originIndex = routeState.originIndex;
                    state.destinationIndex = routeState.destinationIndex;
                    state.originMode = routeState.originMode;
                    state.destinationMode = routeState.destinationMode;
                }
                if (routeState != null && !routeState.isDestinationMissing() && routeState.origin != null
                        && routeState.origin != this.connection) {
                    state.destination = neighbour;
                    state.destinationIndex = index;
                } else {
                    state.origin = neighbour;
                    state.originIndex = index;
                }
                result[0] = neighbour;
                result[1] = state;
            }
        }
        return result;
    }

    @Override
    public boolean populateMenu(TalnolorContext context, Menu menu) {
        super.populateMenu(context, menu);
        // Modes other than 4 and 2 use the details menu, where only mode 0 keeps calendar and
        // reductions; the guidance menu keeps only the zoom direction that leaves the current
        // mode.
        if (mode != 4 && mode != 2) {
            context.getApp().getMenuInflater().inflate(R.menu.haf_menu_details_overflow, menu);
            if (mode != 0) {
                menu.removeItem(R.id.menu_details_calendar);
                menu.removeItem(R.id.menu_set_reductions);
            }
        } else {
            context.getApp().getMenuInflater().inflate(R.menu.haf_menu_details_guidance_overflow, menu);
            if (mode == 4) {
                menu.removeItem(R.id.menu_details_guidance_zoomin);
            }
            if (mode == 2) {
                menu.removeItem(R.id.menu_details_guidance_zoomout);
            }
        }
        updateReductionsIcon(menu);
        return true;
    }

    /**
     * Draws the number of travellers into the reductions menu icon.
     */
    private void updateReductionsIcon(Menu menu) {
        // The traveller count of the stored profile is drawn into the reductions icon below the
        // currency text.
        TicketProfileStore settings = new TicketProfileStore(talnolorContext);
        settings.loadProfile(false);
        int travellers = settings.countTravellers();
        MenuItem item = menu.findItem(R.id.menu_set_reductions);
        if (item != null) {
            Paint paint = new Paint();
            Resources resources = talnolorContext.getContext().getResources();
            paint.setColor(resources.getColor(R.color.haf_prim_grey_trans_light));
            paint.setTextSize(resources.getDimension(R.dimen.haf_text_size_label));
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setTypeface(HafTextView.getTypeface(talnolorContext.getContext(), String.valueOf(9)));
            item.setIcon(TextOverlayBuilder.create(talnolorContext).setDrawableRes(R.drawable.haf_action_traveller_n)
                    .setText(talnolorContext.getApp().getResources().getString(R.string.haf_conn_currency_price) + "\n"
                            + travellers).setPaint(paint).build());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.menu_details_map) {
            showMap(-1);
            handled = true;
        } else if (item.getItemId() == R.id.menu_details_feedback) {
            talnolorContext.getApp().pushPageOnCurrentStack(new RouteFeedbackScreen(talnolorContext, this, connection, request,
                    highlightedIndex), this, 7);
            handled = true;
        } else if (item.getItemId() == R.id.menu_details_guidance_map) {
            if (mode == 4) {
                // In mode 4 the map opens at the current section, at least 0; otherwise at -1.
                showMap(Math.max(0, guidanceIndex));
            } else {
                showMap(-1);
            }
            handled = true;
        } else {
            if (item.getItemId() == R.id.menu_details_guidance_book) {
                // Booking during guidance gets the start and arrival titles, the fullscreen flag
                // and the route state.
                ConnectionDetailsFragment bookingScreen = new ConnectionDetailsFragment(talnolorContext, connection, this,
                        request, 1);
                bookingScreen.setFullscreen(isFullscreen());
                bookingScreen.setRouteState(routeState);
                if (mode == 4 || mode == 2) {
                    setChildFragment(bookingScreen);
                }
                talnolorContext.getApp().pushPageOnCurrentStack(bookingScreen, this, 7);
                trackScreen("QIXXIT_DE_DE_AD_Buchung_BuchungWaehrendBegleitung", "QIXXIT_DE_DE_AD_Buchung");
            } else {
                // The item is disabled so it cannot fire again; as with a row tap in mode 2, the
                // new screen's view is prepared invisibly and ResultLayoutListener completes the
                // switch.
                if (item.getItemId() == R.id.menu_details_guidance_zoomout) {
                    item.setEnabled(false);
                    skipTransition = true;
                    ConnectionDetailsFragment details = new ConnectionDetailsFragment(talnolorContext, connection,
                            parentScreen, request, 2);
                    details.setSkipTransition(true);
                    ConnectionDetailsFragment preview = create(talnolorContext, connection, parentScreen, request, 2);
                    ViewGroup group = (ViewGroup) preview.getContentView();
                    group.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ResultLayoutListener(this, details, preview, connection, beforeStart, 9));
                    group.requestLayout();
                    group.setVisibility(View.INVISIBLE);
                    ViewGroup parent = (ViewGroup) contentView.getParent();
                    parent.addView(group);
                    parent.invalidate();
                    return true;
                }
                if (item.getItemId() == R.id.menu_details_guidance_zoomin) {
                    item.setEnabled(false);
                    skipTransition = true;
                    ConnectionDetailsFragment details = new ConnectionDetailsFragment(talnolorContext, connection,
                            parentScreen, request, 4);
                    details.setSkipTransition(true);
                    ConnectionDetailsFragment preview = create(talnolorContext, connection, parentScreen, request, 4);
                    ViewGroup group = (ViewGroup) preview.getContentView();
                    group.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ResultLayoutListener(this, details, preview, connection, beforeStart, 9));
                    group.requestLayout();
                    group.setVisibility(View.INVISIBLE);
                    ViewGroup parent = (ViewGroup) contentView.getParent();
                    parent.addView(group);
                    parent.invalidate();
                    return true;
                }
                // Home in mode 4 reopens the connection stack and marks the next enter animation
                // as a return.
                if (item.getItemId() == android.R.id.home && mode == 4) {
                    talnolorContext.getApp().openStack("connection");
                    returnedFromChild = true;
                    return true;
                }
                if (item.getItemId() == R.id.menu_details_calendar) {
                    // Logged-out users export straight to the calendar; logged-in users first load
                    // the route in a progress dialog.
                    if (!CloudAccount.isLoggedIn()) {
                        new CalendarExporter(talnolorContext).addToCalendar(connection, new CalendarExportResultListener(this));
                    } else {
                        loadRouteForCalendar();
                    }
                } else if (item.getItemId() == R.id.menu_details_share_route) {
                    ShareDialog.showRouteShareDialog(talnolorContext, connection, this);
                } else if (item.getItemId() == R.id.menu_set_reductions) {
                    MapUpdateListener callback = new MapUpdateListener(this);
                    talnolorContext.getApp().pushPageOnCurrentStack(new TravellerReductionsScreen(talnolorContext, this, null, callback), this, 7);
                }
            }
            // Every branch that reaches this point also passes the item to the base class.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void showMap(int section) {
        // Loads the map data in a cancellable progress dialog; section is -1 when no section is
        // selected.
        MapLoadTask task = new MapLoadTask(this, section);
        routeLoader = new AbortableProgressDialog(talnolorContext,
                talnolorContext.getContext().getResources().getString(R.string.haf_load_route), task,
                new RetryCallback(talnolorContext, this, this, 9), 0);
        talnolorContext.getApp().pushDialog((AbstractDialogHolder) routeLoader);
    }

    public void setRouteState(RouteState routeState) {
        this.routeState = routeState;
    }

    public RouteState getRouteState() {
        return routeState;
    }

    public boolean isRefreshable() {
        // Always false for this screen.
        return false;
    }

    private void scrollToSection(int section) {
        // Both indices are set before the scroll is posted, so the scroll runs after pending
        // layout work.
        this.guidanceIndex = section;
        lastGuidanceIndex = section;
        scrollView.post(new ScrollToPageTask(this, section));
    }

    /**
     * Shows the layer displayed before the trip has started.
     */
    private void showBeforeStart() {
        // Only acts while the trip has not started.
        if (beforeStart) {
            beforeStartLayout = (ViewGroup) contentView.findViewById(R.id.conndetails_guidance_before_start);
            int iconWidth = columnInfos[0].getIconWidth();
            // The preview is centred in the text area right of the time and icon columns.
            int left = (timeColumnWidth + spacing + iconWidth + spacing + columnViews[1].getWidth()
                    - changePreview.getMeasuredWidth()) / 2;
            if (changePreview.getParent() == null) {
                beforeStartLayout.addView(changePreview, layoutParams(changePreview.getMeasuredWidth(),
                        changePreview.getMeasuredHeight(), left, egoHeight / 2));
            }
            beforeStartLayout.setVisibility(View.VISIBLE);
            changePreview.setConnection(connection);
            changePreview.setPosition(0);
            int color = talnolorContext.getApp().getResources().getColor(R.color.haf_connescort_before_start_arc);
            // A circle and a line in the before-start colour mark the first section from half the
            // marker height down past the preview.
            ConnectionOverviewScreen.addCircle(beforeStartLayout, 0, null, timeColumnWidth + spacing, egoHeight / 2, iconWidth,
                    color, talnolorContext, false, 0);
            ConnectionOverviewScreen.addLine(beforeStartLayout, 0, null, egoHeight / 2 + iconWidth / 2,
                    egoHeight + changePreview.getMeasuredHeight(), iconWidth, timeColumnWidth + spacing, color,
                    talnolorContext, false, 0);
        }
    }

    @Override
    public boolean isFullscreen() {
        // Modes 4 and 2 are always fullscreen; other modes follow the flag.
        return mode == 4 || mode == 2 || fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /**
     * Guidance is offered from shortly before the departure until the arrival.
     */
    public static boolean isGuidanceAvailable(Trip trip) {
        boolean available;
        // An invalid first section or a time after the arrival rules guidance out.
        if (trip.getSegmentCount() > 0 && !trip.isSectionValid(0)) {
            available = false;
        } else {
            DateTime now = new DateTime();
            int departure = trip.getBoundaryValue(0, true);
            if (departure < 0) {
                departure = trip.getStartIndex(0);
            }
            int realArrival = trip.getBoundaryValue(trip.getSegmentCount() - 1, false);
            int arrival = realArrival < 0 ? trip.getEndIndexAt(trip.getSegmentCount() - 1) : realArrival;
            if (now.getTimeMillis() > DateTime.fromTime(trip.getDate(), arrival).getTimeMillis()) {
                available = false;
            } else {
                int tripDuration = trip.getTotalCount();
                // Trips longer than 120 get guidance from 1 hour before departure, others from 30
                // minutes before: a 90 minute trip leaving in 40 minutes has none yet.
                available = tripDuration > 120
                        && now.getTimeMillis() < DateTime.fromTime(trip.getDate(), departure).getTimeMillis() - 3600000L
                        ? false
                        : tripDuration > 120
                        || now.getTimeMillis() >= DateTime.fromTime(trip.getDate(), departure).getTimeMillis() - 1800000L;
            }
        }
        return available;
    }

    @Override
    public int getEnterAnimation(BaseScreenFragment screen) {
        // Returns 0 while transitions are skipped, 2 once after a return from a child, else the
        // base animation for the fragment shown in a tab container.
        int transition = 0;
        if (!skipTransition) {
            if (returnedFromChild) {
                returnedFromChild = false;
                transition = 2;
            } else {
                if (screen instanceof RouteTabbedView) {
                    screen = ((RouteTabbedView) screen).getPager().getCurrentFragment();
                } else if (screen instanceof TabbedView) {
                    screen = ((TabbedView) screen).getCurrentFragment();
                }
                transition = super.getEnterAnimation(screen);
            }
        }
        return transition;
    }

    @Override
    public int getExitAnimation(BaseScreenFragment screen) {
        int transition;
        if (skipTransition) {
            transition = 0;
        } else {
            BaseScreenFragment target;
            if (screen instanceof RouteTabbedView) {
                target = ((RouteTabbedView) screen).getPager().getCurrentFragment();
            } else {
                target = screen;
            }
            // Mode 4 uses transition 1 toward a request screen or a mode 0 details screen; an
            // overview screen gets 0.
            if (mode == 4 && target instanceof ConnectionRequestScreen) {
                transition = 1;
            } else if (mode == 4 && target instanceof ConnectionDetailsFragment
                    && ((ConnectionDetailsFragment) target).mode == 0) {
                transition = 1;
            } else {
                if (target instanceof TabbedView) {
                    target = ((TabbedView) target).getCurrentFragment();
                }
                transition = target instanceof ConnectionOverviewScreen ? 0 : super.getExitAnimation(target);
            }
        }
        return transition;
    }

    public int getMode() {
        return mode;
    }

    public void setSkipTransition(boolean skipTransition) {
        this.skipTransition = skipTransition;
    }

    /**
     * Replaces the displayed connection, also in the route state and the parent overview.
     */
    public void setConnection(Trip newConnection) {
        RouteState state = getRouteState();
        ConnectionCombiner result;
        // The route state leg that held the old trip is replaced, and its combiner's primary is
        // updated when there is a list.
        if (state != null && connection == state.origin) {
            state.origin = newConnection;
            result = state.originTime;
        } else if (state != null && connection == state.destination) {
            state.destination = newConnection;
            result = state.destinationTime;
        } else {
            result = null;
        }
        connection = newConnection;
        if (connectionList != null && result != null) {
            result.setPrimary(newConnection);
            // The parent overview is reduced to the new trip alone, and this screen's list becomes
            // the overview's list.
            if (this.parentScreen instanceof ConnectionOverviewScreen) {
                ConnectionOverviewScreen overview = (ConnectionOverviewScreen) this.parentScreen;
                Vector<Trip> list = new Vector<>();
                list.add(newConnection);
                overview.setConnections(list, null);
                connectionList = overview.getConnections();
                overview.refreshList((Trip) null, (ViewGroup) null);
            }
        }
        // The save buttons follow the saved state of the new trip.
        if (!CloudAccount.getCurrentProfile().hasJourney(newConnection.getId())) {
            contentView.findViewById(R.id.haf_conn_save).setEnabled(true);
            contentView.findViewById(R.id.haf_conn_registernsave).setEnabled(true);
            contentView.findViewById(R.id.haf_conn_save_help).setEnabled(true);
        } else {
            contentView.findViewById(R.id.haf_conn_save).setEnabled(false);
            contentView.findViewById(R.id.haf_conn_registernsave).setEnabled(false);
            contentView.findViewById(R.id.haf_conn_save_help).setEnabled(true);
        }
        // Titles, buttons and columns are rebuilt for the new trip.
        updateNavButtons();
    }

    public Trip getConnection() {
        return connection;
    }

    private boolean hasTicketPrices() {
        boolean found = false;
        // True when any ticket has a code.
        for (int i = 0; i < connection.getTicketCount(); i++) {
            if (connection.getCodeAt(i) != null) {
                found = true;
            }
        }
        return found;
    }

    private HashMap<String, Object> getTrackingData() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("prodview", "prodview");
        StringBuffer buffer = new StringBuffer();
        boolean withTrain = false;
        for (int section = 0; section < connection.getSegmentCount(); section++) {
            String type = connection.getEighthText(section);
            // Footway sections are listed only at the ends: footway, train, footway, bus, footway
            // gives "footway>train>bus>footway", with train.
            if (!"footway".equals(type) || section <= 0 || section >= connection.getSegmentCount() - 1) {
                buffer.append(">");
                buffer.append(type);
                if ("train".equals(type) || "sbahn".equals(type)) {
                    withTrain = true;
                }
            }
        }
        // substring(1) drops the leading ">".
        map.put("transportation_combination", buffer.length() > 0 ? buffer.toString().substring(1) : "");
        map.put("train_selection", withTrain ? "with train" : "without train");
        return map;
    }

    public void requestRefresh() {
        // The refresh takes effect in the next showContent.
        refreshPending = true;
    }

    /**
     * Schedules the change alert for the change that is currently taking place.
     */
    private void checkAlerts(DateTime now) {
        long nowMillis = now.getTimeMillis();
        // Scans changes after the last alerted one; a change is current from the earlier section's
        // arrival until one minute after the next departure.
        for (int i = lastAlertIndex + 1; i < connection.getSegmentCount() - 1; i++) {
            int arrival = connection.getBoundaryValue(i, false);
            if (arrival < 0) {
                arrival = connection.getEndIndexAt(i);
            }
            long arrivalMillis = DateTime.fromTime(connection.getDate(), arrival).getTimeMillis();
            int departure = connection.getBoundaryValue(i + 1, true);
            if (departure < 0) {
                departure = connection.getStartIndex(i + 1);
            }
            long departureMillis = DateTime.fromTime(connection.getDate(), departure).getTimeMillis() + 60000L;
            // Only changes whose getLastFlags holds at least two values trigger a location request
            // with GuidanceLocationListener.
            if (nowMillis > arrivalMillis && nowMillis < departureMillis && connection.getLastFlags(i) != null
                    && connection.getLastFlags(i).length >= 2) {
                int[] alert = connection.getLastFlags(i);
                LocationTracker.getInstance(this.talnolorContext).requestLocation(60000L, 50, 60000L,
                        new GuidanceLocationListener(this, alert));
                // Recording the index stops this change from being alerted again.
                lastAlertIndex = i;
                break;
            }
        }
    }

    /**
     * Opens a new connection request starting at the given location.
     */
    void openRequest(LocationItem location) {
        // The new request starts at the location with an empty target, at the location's time or
        // now.
        JourneyRequest newRequest = new JourneyRequest(location, new LocationItem(),
                location.getDetails() != null ? location.getDetails() : new DateTime());
        ConnectionRequestScreen oneWay = new ConnectionRequestScreen(talnolorContext);
        ConnectionRequestScreen roundTrip = new ConnectionRequestScreen(talnolorContext);
        if (location.getDetails() != null) {
            // A location with its own time turns off the one-way tab's now option.
            oneWay.setShowNow(false);
        }
        roundTrip.setDateRangeMode(true);
        oneWay.setRequest(newRequest);
        RouteTabbedView tabs = new RouteTabbedView(talnolorContext, new ConnectionRequestScreen[]{oneWay, roundTrip},
                new String[]{talnolorContext.getContext().getResources().getText(R.string.haf_req_tab_hin).toString(),
                        talnolorContext.getContext().getResources().getText(R.string.haf_req_tab_hinrueck).toString()});
        // Both request tabs open as the connection page.
        talnolorContext.getApp().pushPage(tabs, null, "connection", 12);
    }
}
