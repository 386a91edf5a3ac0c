package de.talnolor.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import de.rendavia.mticket.response.TalnolorContext;
import de.rendavia.mticket.response.BaseScreenFragment;
import de.rendavia.mticket.response.CloudAccount;
import de.rendavia.mticket.response.ConnectionDetailsFragment;
import de.rendavia.mticket.response.DateTimeUtil;
import de.rendavia.mticket.response.GuidanceRefreshTask;
import de.rendavia.mticket.response.GuidanceState;
import de.rendavia.mticket.response.GuidanceUpdateTask;
import de.rendavia.mticket.response.Journey;
import de.rendavia.mticket.response.JourneyRequest;
import de.rendavia.mticket.response.LocationItem;
import de.rendavia.mticket.response.CloudException;
import de.rendavia.mticket.response.ShareDialog;
import de.rendavia.mticket.response.Trip;
import de.talnolor.android.TalnolorGuidanceReceiver;
import de.talnolor.android.qixxit.R;

import java.util.Objects;

/**
 * Shows a bar, hidden at first, that previews one journey: either the one under active guidance
 * from the cached GuidanceState, or the first saved journey of the logged-in profile that departs
 * soon. updateRoute stores the host and fragment and calls refresh. refresh picks the journey and
 * posts a GuidanceRefreshTask with it. While the window is visible, a GuidanceUpdateTask is
 * scheduled a minute ahead on a main-thread handler. Click handling reads the Journey held in the
 * clicked view's tag to open details, start guidance, close the bar or share.
 */
public class HafGuidancePreview extends LinearLayout implements View.OnClickListener {
    /**
     * The fragment that is passed on to new connection-detail pages and to the share dialog.
     */
    private BaseScreenFragment listener;
    private TalnolorContext host;
    /**
     * Bound to the main looper, so the refresh task posted here runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read once during construction. It stays null if the cache lookup throws, and each use checks
     * it for null first.
     */
    private GuidanceState guidanceSession;
    /**
     * Set by setEnabled. When false, refresh and selectConnectionByHash show nothing.
     */
    private boolean enabled;
    private View closeButton;
    private ImageButton shareButton;
    private HafButton detailsButton;
    private HafButton guidanceButton;
    private HafTextView hintView;
    private HafTextView departureAliasView;
    private HafTextView departureTimeView;
    private HafTextView arrivalAliasView;
    private HafTextView arrivalTimeView;
    /**
     * Built with this preview and scheduled or removed in onWindowVisibilityChanged.
     */
    private Runnable refreshTask = new GuidanceUpdateTask(this);

    /**
     * These static accessors give code outside the class access to the private views and state,
     * and to refresh and splitName.
     */
    public static Handler getHandler(HafGuidancePreview preview) {
        return preview.handler;
    }

    public static View getCloseButton(HafGuidancePreview preview) {
        return preview.closeButton;
    }

    public static ImageButton getShareButton(HafGuidancePreview preview) {
        return preview.shareButton;
    }

    public static TalnolorContext getHost(HafGuidancePreview preview) {
        return preview.host;
    }

    public static BaseScreenFragment getListener(HafGuidancePreview preview) {
        return preview.listener;
    }

    public static HafButton getDetailsButton(HafGuidancePreview preview) {
        return preview.detailsButton;
    }

    public static HafTextView getHintView(HafGuidancePreview preview) {
        return preview.hintView;
    }

    public static Runnable getRefreshTask(HafGuidancePreview preview) {
        return preview.refreshTask;
    }

    public static void refreshPreview(HafGuidancePreview preview) {
        preview.refresh();
    }

    public static boolean isPreviewEnabled(HafGuidancePreview preview) {
        return preview.enabled;
    }

    public static String[] splitName(HafGuidancePreview preview, LocationItem lo) {
        return preview.splitName(lo);
    }

    public static HafButton getGuidanceButton(HafGuidancePreview preview) {
        return preview.guidanceButton;
    }

    public static HafTextView getDepartureAliasView(HafGuidancePreview preview) {
        return preview.departureAliasView;
    }

    public static HafTextView getDepartureTimeView(HafGuidancePreview preview) {
        return preview.departureTimeView;
    }

    public static HafTextView getArrivalAliasView(HafGuidancePreview preview) {
        return preview.arrivalAliasView;
    }

    public static HafTextView getArrivalTimeView(HafGuidancePreview preview) {
        return preview.arrivalTimeView;
    }

    public HafGuidancePreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initViews();
    }

    public HafGuidancePreview(Context context) {
        this(context, null);
    }

    private void initViews() {
        // The bar starts hidden until refresh finds something to show.
        this.setOrientation(LinearLayout.VERTICAL);
        this.setVisibility(View.GONE);
        enabled = true;
        // A CloudException leaves guidanceSession null, which refresh and onClick treat as no
        // running guidance.
        try {
            this.guidanceSession = CloudAccount.getCache();
        } catch (CloudException e) {
            // simply don't have it
        }
        // Inflates the layout into this view itself, then binds the guidance, details, close and
        // share buttons to onClick.
        LayoutInflater i = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        i.inflate(R.layout.haf_guidance_preview, this);

        ((HafRadialRoute) findViewById(R.id.haf_route_preview_radial)).setHighlightCurrent(true);
        guidanceButton = (HafButton) findViewById(R.id.haf_route_preview_guidance);
        guidanceButton.setOnClickListener(this);
        detailsButton = (HafButton) findViewById(R.id.haf_route_preview_details);
        detailsButton.setOnClickListener(this);
        closeButton = findViewById(R.id.haf_route_preview_close);
        closeButton.setOnClickListener(this);

        hintView = (HafTextView) findViewById(R.id.haf_route_preview_hint);
        departureAliasView = (HafTextView) findViewById(R.id.haf_route_preview_departure_alias);
        departureTimeView = (HafTextView) findViewById(R.id.haf_route_preview_departure_time);
        arrivalAliasView = (HafTextView) findViewById(R.id.haf_route_preview_arrival_alias);
        arrivalTimeView = (HafTextView) findViewById(R.id.haf_route_preview_arrival_time);

        shareButton = (ImageButton) findViewById(R.id.haf_route_preview_share);
        shareButton.setOnClickListener(this);
    }

    /**
     * host and listener stay null until this runs, and refresh and the click branches use them.
     */
    public void updateRoute(TalnolorContext host, BaseScreenFragment listener) {
        this.host = host;
        this.listener = listener;
        this.refresh();
    }

    /**
     * Returns {name, address}. If the location has an address, its full name and that address are
     * returned as they are. Otherwise a name containing ", " is split: "Main St 1, Berlin" gives
     * {"Main St 1", "Berlin"}. A name with no comma gives {name, " "}, and a null location or name
     * gives {"", ""}.
     */
    private String[] splitName(LocationItem lo) {
        String full = "";
        String name = "";
        String address = "";

        if (lo != null && lo.getName() != null) {
            full = lo.getName();
            name = full;
            address = " ";
        }

        //Wenn Komma vorkommt
        if (full.indexOf(", ") > 0) {
            // The name ends at the first comma of any kind, while the address starts two
            // characters after the first comma-space.
            name = full.substring(0, full.indexOf(','));
            address = full.substring(full.indexOf(", ") + 2);
        }

        String[] retVal = new String[]{"", ""};

        if (lo != null && lo.getAddress() != null) {
            retVal[0] = lo.getName();
            retVal[1] = lo.getAddress();
        } else {
            retVal[0] = name;
            retVal[1] = address;
        }

        return retVal;
    }
    
    /**
     * True when the departure is between now and now plus 30 minutes (day count up to 120) or now
     * plus 60 minutes (day count above 120), the journey is saved in the current profile, and its
     * notification is not closed. At 10:00, a 10:45 departure passes only when the day count is
     * above 120.
     */
    private boolean isDepartingSoon(Journey j) {
        DateTimeUtil localdate = new DateTimeUtil();
        DateTimeUtil plus30 = new DateTimeUtil();
        DateTimeUtil plus60 = new DateTimeUtil();
        // The offsets are in milliseconds: 1000*60*30 is 1,800,000, or 30 minutes.
        plus30.setMillis(localdate.getUtcMillis() + 1000*60*30);
        plus60.setMillis(localdate.getUtcMillis() + 1000*60*60);
        boolean withinHalfHour;
        boolean withinHour;

        withinHalfHour = (j.getDayCount() <= 120
                && j.getDepartureTime().getEpochMinutes() <= plus30.getEpochMinutes()
                && j.getDepartureTime().getEpochMinutes() >= localdate.getEpochMinutes());

        withinHour = (j.getDayCount() > 120
                && j.getDepartureTime().getEpochMinutes() <= plus60.getEpochMinutes()
                && j.getDepartureTime().getEpochMinutes() >= localdate.getEpochMinutes());

        if ((withinHalfHour || withinHour)
                && CloudAccount.getCurrentProfile().hasJourney(j.getIdentifier())
                && !j.isNotificationClosed()) {
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        // With guidance running, the details button stops it, marks the tagged journey closed,
        // flags the profile as changed and hides the bar. Otherwise it opens connection details
        // for a request between the tagged journey's locations at the current time, but only if a
        // connection loads.
        if (v.getId() == R.id.haf_route_preview_details &&
                v.getTag() != null) {
            if (this.guidanceSession != null && this.guidanceSession.hasGuidance()) {
                this.guidanceSession.stopGuidance(host);
                ((Journey) v.getTag()).setNotificationClosed(true);
                CloudAccount.getCurrentProfile().setChanged(true);
                this.setVisibility(View.GONE);
            } else {
                JourneyRequest preselectedRoute = new JourneyRequest(((Journey) v.getTag()).getDepartureLocation(),
                        ((Journey) v.getTag()).getArrivalLocation(), new DateTimeUtil());
                Trip connection = ((Journey) v.getTag()).loadConnection(host);

                if (connection != null) {
                    ConnectionDetailsFragment fragment = new ConnectionDetailsFragment(host, connection, this.listener,
                            preselectedRoute, 0);

                    host.getApp().pushPageOnCurrentStack(fragment, null, 7);
                }
            }
        } else if (v.getId() == R.id.haf_route_preview_guidance && v.getTag() != null) {
            // The guidance button opens connection details for the running guidance if there is
            // one. Otherwise it uses the tagged journey and also broadcasts the guidance-start
            // action to TalnolorGuidanceReceiver.
            final JourneyRequest selectedRoute;
            Trip selectedConnection;
            ConnectionDetailsFragment fragment;

            if (this.guidanceSession != null && this.guidanceSession.hasGuidance()) {
                selectedRoute = this.guidanceSession.getRoutePoint();
                selectedConnection = this.guidanceSession.getConnection(host);
                fragment = new ConnectionDetailsFragment(host, selectedConnection, this.listener, selectedRoute,
                        4);
            } else {
                selectedRoute = new JourneyRequest(((Journey) v.getTag()).getDepartureLocation(),
                        ((Journey) v.getTag()).getArrivalLocation(), new DateTimeUtil());
                selectedConnection = ((Journey) v.getTag()).loadConnection(host);
                fragment = new ConnectionDetailsFragment(host, selectedConnection, this.listener, selectedRoute,
                        4);

                Intent intent = new Intent(host.getContext(), TalnolorGuidanceReceiver.class);
                intent.setAction("de.talnolor.android.ACTION_GUIDANCE_START");
                host.getContext().sendBroadcast(intent);
            }
            // The page is pushed only when both a connection and a route exist. The start
            // broadcast above is sent either way.
            if (selectedConnection != null && selectedRoute != null)
                host.getApp().pushPageOnCurrentStack(fragment, null, 7);
        } else if (v.getId() == R.id.haf_route_preview_close && v.getTag() != null) {
            ((Journey) v.getTag()).setNotificationClosed(true);
            // A closed notification makes isDepartingSoon reject this journey on later refreshes;
            // the profile is flagged as changed.
            CloudAccount.getCurrentProfile().setChanged(true);
            this.setVisibility(View.GONE);
        } else if (v.getId() == R.id.haf_route_preview_share) {
            // Shares the guided connection while guidance runs, and otherwise the connection
            // loaded from the tagged journey.
            Trip con;
            if (this.guidanceSession != null && this.guidanceSession.hasGuidance()) {
                con = this.guidanceSession.getConnection(host);
            } else {
                con = ((Journey) v.getTag()).loadConnection(host);
            }
            ShareDialog.showRouteShareDialog(host, con, this.listener);
        }
    }

    /**
     * Checks in order: active guidance first, then the first saved journey that departs soon. If
     * neither applies, or the bar is disabled, it is hidden.
     */
    private void refresh() {
        if (this.guidanceSession != null && this.guidanceSession.hasGuidance() && this.enabled) {
            Trip dc = this.guidanceSession.getConnection(host);
            JourneyRequest route = this.guidanceSession.getRoutePoint();
            if (dc == null || route == null) {
                return;
            }
            // Any exception in this block stops guidance and hides the bar.
            try {
                // Arrival is built from the connection's date and the end time of its last
                // segment. Once that time is before now, guidance is stopped and the bar hidden.
                DateTimeUtil arrivalDateTime = DateTimeUtil.fromDaysAndHhmm(
                        dc.getDate(), dc.getEndIndexAt(dc.getSegmentCount() - 1));

                if (arrivalDateTime.getEpochMinutes() < new DateTimeUtil().getEpochMinutes()) {
                    // arrived to target
                    this.guidanceSession.stopGuidance(host);
                    this.setVisibility(View.GONE);
                } else {
                    Journey j = new Journey(Objects.requireNonNull(CloudAccount.getCurrentProfile()), host,
                            route.getTargetLocation(), route.getStartLocation(), dc);
                    // The guided journey is shown with nav set to true, while saved journeys use
                    // false.
                    showConnection(j, true);
                }
            } catch (Exception e) {
                // guidance failed
                this.guidanceSession.stopGuidance(host);
                this.setVisibility(View.GONE);
            }
        } else if (CloudAccount.isLoggedIn() && this.enabled) {
            // Only the first matching journey is shown, because the loop returns after posting it.
            for (Journey j : CloudAccount.getCurrentProfile().getJourneys()) {
                if (isDepartingSoon(j)) {
                    showConnection(j, false);
                    return;
                }
            }
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.GONE);
        }
    }

    private void showConnection(final Journey j, final boolean nav) {
        // The display work is posted to this view's message queue, so it runs later on the UI
        // thread.
        this.post(new GuidanceRefreshTask(this, nav, j));
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Becoming visible schedules one run of the refresh task 60,000 ms ahead. Any other
        // visibility removes pending runs, so nothing runs while hidden.
        if (visibility == View.VISIBLE) {
            this.handler.postDelayed(this.refreshTask, 1000 * 60);
        } else {
            this.handler.removeCallbacks(this.refreshTask);
        }
    }

    @Override
    public void setEnabled(boolean keineAnzeigeChecken) {
        super.setEnabled(keineAnzeigeChecken);
        enabled = keineAnzeigeChecken;
        if (! keineAnzeigeChecken) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Shows the saved journey whose hashCode equals hash, stopping at the first match. With no
     * match, or when logged out or disabled, the bar is left as it is.
     */
    public void selectConnectionByHash(int hash) {
        if (CloudAccount.isLoggedIn() && this.enabled) {
            for (Journey j : CloudAccount.getCurrentProfile().getJourneys()) {
                if (hash == j.hashCode()) {
                    showConnection(j, false);
                    break;
                }
            }
        }
    }
}
