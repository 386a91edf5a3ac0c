/*
 * Handles four broadcast actions that drive trip guidance. A start-of-route action posts a
 * notification whose tap opens the app's guidance screen for that route. Guidance start resets the
 * stored leg counter, then either starts TalnolorGuidanceService when the cached connection is
 * older than five minutes or sends itself a check broadcast. The check walks the trip's legs from
 * the stored counter and notifies when a qualifying leg's departure is within a lead time. It also
 * arms an RTC_WAKEUP alarm that re-sends the check before the next future departure. Guidance end
 * resets the counter and cancels that alarm.
 */
package de.talnolor.android;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import de.rendavia.mticket.response.AppContextProvider;
import de.rendavia.mticket.response.CachedJsonData;
import de.rendavia.mticket.response.CloudAccount;
import de.rendavia.mticket.response.DateTimeUtil;
import de.rendavia.mticket.response.GuidanceState;
import de.rendavia.mticket.response.RecordStoreCache;
import de.rendavia.mticket.response.CloudException;
import de.rendavia.mticket.response.Trip;
import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;

/**
 * A receiver with short lookahead
 */
public class TalnolorGuidanceReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {

        AppContextProvider app = new AppContextProvider(context);
        if ("de.talnolor.android.ACTION_SHOW_STARTING_ROUTE".equals(intent.getAction())) {

            // Welche Verbindung steht an
            int identifier = intent.getIntExtra("de.talnolor.android.EXTRA_ROUTE_IDENTIFIER", 0);
            // A missing extra counts as true and selects the 60-minute title.
            boolean diff = intent.getBooleanExtra("de.talnolor.android.EXTRA_ROUTE_IS_LONG", true);

            long when = System.currentTimeMillis();

            Intent ni = new Intent(context, TalnolorApp.class);
            ni.setAction(Intent.ACTION_MAIN);

            ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ni.setData(Uri.parse("travelapp://guidance?routecloudkey=-1&identifier=" + identifier));

            // Using the route identifier as request code keeps one PendingIntent per route, and
            // FLAG_UPDATE_CURRENT refreshes its data URI if that PendingIntent already exists.
            PendingIntent gi = PendingIntent.getActivity(context, identifier, ni, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification;

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setWhen(when);
            builder.setSmallIcon(R.drawable.haf_ic_notification);

            if (diff) {
                builder.setContentTitle(context.getString(R.string.haf_notification_start_title_60));
            } else {
                builder.setContentTitle(context.getString(R.string.haf_notification_start_title_30));
            }
            builder.setContentText(context.getString(R.string.haf_notification_start_text));
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setContentIntent(gi);
            builder.setAutoCancel(true);

            notification = builder.build();

            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the same identifier, so a repeat broadcast for the route
            // replaces its earlier notification.
            nm.notify(identifier, notification);
        } else if ("de.talnolor.android.ACTION_GUIDANCE_START".equals(intent.getAction())) {
            RecordStoreCache wsp = RecordStoreCache.open(app, "GUIDANCE_LAST_UPDATE");
            // Resets the stored leg index so the next check starts from the first leg.
            wsp.putString("GUIDANCE_LAST_UPDATE", "0");

            // Get connection
            try {
                if (!CloudAccount.isInitialized()) {
                    // Initialised on demand when nothing in this process has set up the cloud
                    // account yet.
                    CloudAccount.initialize(app, new CachedJsonData(app));
                }

                GuidanceState guidance = CloudAccount.getCache();
                if (guidance.hasGuidance()) {

                    Trip connection = guidance.getConnection(app);
                    // 300000 ms is five minutes. An older connection is reloaded by the service
                    // instead of being checked here.
                    if (connection.getTimestamp()
                            + 300000L < new DateTimeUtil()
                            .getUtcMillis()) {
                        // Get a new version of the connection
                        Intent i = new Intent();
                        i.setClass(context, TalnolorGuidanceService.class);
                        context.startService(i);
                    } else {
                        // Ruft Überprüfung auf, plant danach ggf. den Alarm ein.
                        Intent i = new Intent(context, getClass());
                        i.setAction("de.talnolor.android.ACTION_GUIDANCE_CHECK");
                        // Targets this receiver class explicitly, so the check runs through the
                        // ACTION_GUIDANCE_CHECK branch below.
                        context.sendBroadcast(i);
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (CloudException e) {
                e.printStackTrace();
            }
        } else if ("de.talnolor.android.ACTION_GUIDANCE_END".equals(intent.getAction())) {

            RecordStoreCache wsp = RecordStoreCache.open(app, "GUIDANCE_LAST_UPDATE");
            wsp.putString("GUIDANCE_LAST_UPDATE", "0");

            // Delete all running alarms

            Intent i = new Intent(context, getClass());
            i.setAction("de.talnolor.android.ACTION_GUIDANCE_CHECK");
            // Same component, action and request code 0 as the alarm armed in the check branch, so
            // this PendingIntent matches it and cancel removes that alarm.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

            AlarmManager alarmManager;
            alarmManager = (AlarmManager) context.getSystemService(
                    Context.ALARM_SERVICE);
            alarmManager.cancel(pi);
        } else if ("de.talnolor.android.ACTION_GUIDANCE_CHECK".equals(intent.getAction())) {
            try {
                // Check anfordern
                if (!CloudAccount.isInitialized()) {
                    CloudAccount.initialize(app, new CachedJsonData(app));
                }

                GuidanceState guidance = CloudAccount.getCache();
                if (!guidance.hasGuidance()) {
                    return;
                }

                long timestamp = guidance.getConnection(app).getTimestamp();
                DateTimeUtil now = new DateTimeUtil();

                // Same staleness rule as the start branch: a connection older than five minutes
                // triggers a reload instead of a check.
                if (timestamp + 300000L < now.getUtcMillis()) {

                    // Get a new version of the connection
                    Intent i = new Intent(context, TalnolorGuidanceService.class);
                    context.startService(i);
                } else {

                    RecordStoreCache wsp = RecordStoreCache.open(app, "GUIDANCE_LAST_UPDATE");
                    // Holds the index of the next leg to check, not a time; it is written as k + 1
                    // after a notification and is missing or "0" after a reset.
                    String lastChange = wsp.getString("GUIDANCE_LAST_UPDATE");
                    int lastLeg = 0;
                    if (lastChange != null) {
                        lastLeg = Integer.valueOf(lastChange);
                    }

                    Trip trip = guidance.getConnection(app);

                    // Stops at segmentCount - 2, so the last segment is never examined.
                    for (int k = lastLeg; k < (trip.getSegmentCount() - 1); k++) {

                        int arr = trip.getBoundaryValue(k, false);
                        if (arr == -1) {
                            // Falls back to the segment's end index when the boundary value is -1.
                            arr = trip.getEndIndexAt(k);
                        }

                        // Hier anheften der delays
                        long delay = Math.min(Math.max((int) (trip.getSectionCount(k) * 60000.0 * 0.4), 60000L), 600000L);
                        // The delay just above is 40% of the section count in minutes, clamped to
                        // 1..10 minutes: 5 sections give 120000 ms, 0 give 60000 and 30 give
                        // 600000. arr is read as an hhmm time on the trip's date.
                        long departure = DateTimeUtil.fromDaysAndHhmm(trip.getDate(), arr).getLocalMillis();

                        // Notifies only for legs with a level count of 2 whose departure is still
                        // ahead but no more than delay milliseconds away.
                        if (trip.getLevelCount(k) == 2
                                && departure > now.getLocalMillis()
                                && (departure - delay <= now.getLocalMillis())) {

                            long when = System.currentTimeMillis();

                            Intent ni = new Intent(context, TalnolorApp.class);
                            ni.setAction(Intent.ACTION_MAIN);

                            ni.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ni.setData(Uri.parse(
                                "travelapp://monitor?routecloudkey=-1&identifier=" + trip.getSource()));

                            // The fixed request code and notification id 911 make each new change
                            // notification replace the previous one.
                            PendingIntent gi = PendingIntent.getActivity(context, 911, ni, PendingIntent.FLAG_UPDATE_CURRENT);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                            builder.setWhen(when);
                            builder.setSmallIcon(R.drawable.haf_ic_notification);
                            // The title shows the lead time in whole minutes; for example, 120000
                            // ms becomes 2.
                            builder.setContentTitle(
                                String.format(context.getString(R.string.haf_notification_change_title), delay / 60000));
                            builder.setContentText(
                                context.getString(R.string.haf_notification_start_text));
                            builder.setDefaults(Notification.DEFAULT_ALL);
                            builder.setContentIntent(gi);
                            builder.setAutoCancel(true);

                            Notification notification = builder.build();

                            NotificationManager nm =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            nm.notify(911, notification);

                            // Advancing past k keeps later checks from notifying the same leg
                            // again.
                            wsp.putString("GUIDANCE_LAST_UPDATE", String.valueOf(k + 1));
                        }

                        // nicht über das Ziel hinaus nachschauen
                        if (departure > now.getLocalMillis()
                                && k <= trip.getSegmentCount() - 2) {
                            Intent i = new Intent(context, getClass());
                            i.setAction("de.talnolor.android.ACTION_GUIDANCE_CHECK");
                            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);

                            AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                                    Context.ALARM_SERVICE);
                            // Only the first leg with a future departure arms an alarm, at that
                            // departure minus its lead time, and the method then returns. The
                            // alarm re-sends the check broadcast, and its identical PendingIntent
                            // replaces any earlier alarm.
                            alarmManager.set(AlarmManager.RTC_WAKEUP, departure - delay, pi);
                            return;
                        }
                    }
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (CloudException e) {
                e.printStackTrace();
            }
        }
    }
}
