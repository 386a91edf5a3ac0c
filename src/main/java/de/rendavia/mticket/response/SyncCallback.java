/*
 * Reacts to sync progress reports. On a success status it applies pending changes to the current
 * cloud profile, may navigate, and logs a login event. Dialog and progress work is posted to the
 * UI thread through SyncDialogRunnable and ProgressRunnable, which read this object's activity and
 * progressListener fields. The nullable route, favorite, search and onDone arguments decide which
 * steps run.
 */
package de.rendavia.mticket.response;

import android.widget.Toast;

import de.talnolor.android.qixxit.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SyncCallback implements LongValueCallback {

    public SyncCallback(TalnolorContext activity, BaseScreenFragment ownerScreen, BaseScreenFragment currentScreen,
            JourneyPreferences route, Journey favorite, JourneyQuery search, Runnable onDone,
            ProgressListener listener, boolean navigate) {
        this.activity = activity;
        this.listener = ownerScreen;
        this.tracker = currentScreen;
        this.route = route;
        this.favorite = favorite;
        this.mySearch = search;
        this.onDone = onDone;
        this.progressListener = listener;
        this.navigateAfter = navigate;
    }

    @Override
    public void onProgress(int status, long size, int bookingCount) {
        // Status 0 and the range 600 to 603 inclusive are treated alike and trigger the profile
        // updates; any other status only reaches the progress forwarding at the end.
        if (status == 0 || (status >= 600 && status <= 603)) {
            if (route != null) {
                // The preferences are rebuilt from the route's JSON before the profile is saved.
                CloudAccount.getCurrentProfile().setPreferences(new JourneyPreferences(CloudAccount.getCurrentProfile(), route.toJson()));
                CloudAccount.getCurrentProfile().save();

                RouteTabbedView last = (RouteTabbedView) activity.getApp().
                        getStackTop("connection");

                // The product filters are copied into the request of the first fragment on the
                // connection stack, so that screen matches the saved preferences; nothing is
                // copied when that stack is empty.
                if (last != null && last.getFragments().length > 0) {
                    JourneyRequest req = ((ConnectionRequestScreen) last.getFragments()[0])
                            .getConnectionRequest();
                    Map<String, Boolean> prefs = route.getProducts();
                    Iterator keys = prefs.keySet().iterator();

                    while (keys.hasNext()) {
                        String key = ((String) keys.next());

                        req.getQixxitFilters().put(key, prefs.get(key));
                    }
                }
            }

            if (favorite != null) {
                CloudAccount.getCurrentProfile().addJourney(favorite, true);
                activity.getApp().showMessage(activity.getContext().getResources
                        ().getString(R.string.haf_route_saved_msg), true);
            }

            if (mySearch != null) {
                if (!CloudAccount.getCurrentProfile().addSearch(mySearch)) {
                    //own search is already present
                    Toast.makeText(activity.getContext(), R.string.haf_mysearch_exists,
                    Toast.LENGTH_SHORT).show();
                }
            }

            if (navigateAfter) {
                //bookings were returned: offer to open them
                if (bookingCount > 0) {
                    activity.getApp().runOnUiThread(new SyncDialogRunnable(this));
                }

                // Exactly one follow-up runs: onDone if given; otherwise a page push with code 7
                // when the owner is a WelcomePage; otherwise the current screen's menu listener is
                // notified.
                if (onDone != null) {
                    onDone.run();
                } else if (listener != null && listener instanceof WelcomePage) {
                    activity.getApp().pushPageOnCurrentStack((BaseScreenFragment) null, (BaseScreenFragment) null, 7);
                } else {
                    tracker.notifyMenuListener();
                }
            }

            HashMap map = new HashMap();

            map.put("customer_status", "return");
            map.put("user_status", "logged_in");
            map.put("login", "login");
            tracker.trackEvent("login", "", "QIXXIT_DE_DE_AD_SideDrawer", map);
        }

        // Forwarding happens for every status, successful or not, whenever a listener was
        // supplied.
        if (progressListener != null) {
            activity.getApp().runOnUiThread(new ProgressRunnable(this, status, size));
        }
    }

    /**
     * activity and progressListener are package-visible because the runnables and the dialog
     * listener read them directly.
     */
    TalnolorContext activity;
    ProgressListener progressListener;
    private BaseScreenFragment listener;
    private BaseScreenFragment tracker;
    private JourneyPreferences route;
    private Journey favorite;
    private JourneyQuery mySearch;
    private Runnable onDone;
    private boolean navigateAfter;
}
