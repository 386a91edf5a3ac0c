package de.talnolor.framework;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import de.rendavia.mticket.response.TalnolorContext;
import de.rendavia.mticket.response.RecordStoreCache;
import de.rendavia.mticket.response.StringUtils;
import de.rendavia.mticket.response.DateTimeUtil;
import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;

import java.util.BitSet;
import java.util.Enumeration;

/**
 * This class is responsible for managing all pending alerts, as well as setting new ones.
 */
public class AlertManager {

    /**
     * Schedule a reminder alert to rate the app. The alert will fire once after 30 days, but can be removed manually
     * any time, if the user has already rated the app.
     */
    public static boolean scheduleRatingAlert(TalnolorContext ctx) {
        Intent intent = new Intent(ctx.getContext(), AlertNotificationService.class)
            .putExtra("de.talnolor.android.noti_title", ctx.getContext().getResources().getString(R.string.haf_app_name))
            .putExtra("de.talnolor.android.noti_text", ctx.getContext().getResources().getString(R.string.haf_rating_notification))
            .putExtra("de.talnolor.android.noti_uri", "qixxit://rating");
        // Fires 30 days after today's date at hhmm 900, that is 09:00.
        return AlertManager.scheduleAlert(
                        ctx,
                        "rating",
                        DateTimeUtil.fromDaysAndHhmm(new DateTimeUtil().getDosDate()+30, 900).getLocalMillis(), intent);
    }

    /**
     * An action that already has an alert keeps its stored id, otherwise the lowest free id is
     * taken. PendingIntents are matched by action and component, not by extras or request code, so
     * each action maps to one alarm and set() replaces an earlier one.
     */
    private static boolean scheduleAlert(TalnolorContext ctx, String action, long timeInMillis, Intent baseIntent) {

        int notificationId = 0;
        RecordStoreCache cache = RecordStoreCache.open(ctx, "app.alerts");
        if (AlertManager.hasAlert(ctx, action)) {
            String id = cache.getString(action);
            // The id is stored as a decimal string. A non-numeric value would throw
            // NumberFormatException here.
            notificationId = Integer.valueOf(id);
        } else {
            notificationId = AlertManager.nextFreeId(cache);
        }
        cache.putString(action, notificationId + "");

        baseIntent.putExtra("de.talnolor.android.notificationID", notificationId).setAction(action);
        final PendingIntent pendingIntent = PendingIntent.getService(ctx.getContext(), 0, baseIntent, 0);

        AlarmManager am = (AlarmManager) ctx.getApp().getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);

        return true;
    }

    public static boolean hasAlert(TalnolorContext ctx, String action) {
        RecordStoreCache cache = RecordStoreCache.open(ctx, "app.alerts");
        return cache.contains(action);
    }

    /**
     * Cancel a pending newsletter alert, for example if the user was subscribed to the newsletter from another device.
     */
    public static void cancelNewsletterAlert(TalnolorContext ctx) {
        cancelAlert(ctx, "newsletter");
    }

    /**
     * Cancel a pending alert to rate the app, if the user has indeed rated the app or has declined.
     */
    public static void cancelRatingAlert(TalnolorContext ctx) {
        cancelAlert(ctx, "rating");
    }

    /**
     * Unknown actions are ignored. The rebuilt intent has the same action and component as the
     * scheduled one, so it matches the pending alarm even though its extras differ.
     */
    public static void cancelAlert(TalnolorContext ctx, String action) {
        RecordStoreCache cache = RecordStoreCache.open(ctx, "app.alerts");
        if (AlertManager.hasAlert(ctx, action)) {
            String id = cache.getString(action);
            int notificationId = Integer.valueOf(id);

            // Delete the alert from the cache
            cache.remove(action);

            // Cancel the actual alarm
            Intent alarmIntent = buildAlertIntent(ctx.getContext(), action, notificationId, null);
            PendingIntent pendingIntent = PendingIntent.getService(ctx.getContext(), 0, alarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) ctx.getApp().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
        }
    }

    private static Intent buildAlertIntent(Context ctx, String action, int notificationId, String msg) {
        return new Intent(ctx, AlertNotificationService.class)
            .putExtra("de.talnolor.android.notificationID", notificationId)
            .putExtra("de.talnolor.android.noti_uri", msg)
            .setAction(action);
    }

    /**
     * Find an unused notification id.
     *
     * @param cache
     *            the alert cache holding the ids in use
     * @return a free id
     */
    private static int nextFreeId(RecordStoreCache cache) {
        // Returns the lowest id held by no stored alert. An empty cache gives 0, stored ids 0, 1
        // and 3 give 2, and stored ids 0, 1 and 2 give bits.length() + 1 = 4.
        int rVal = 0;
        Enumeration values = cache.getValues();
        if (values.hasMoreElements()) {
            BitSet bits = new BitSet();
            while (values.hasMoreElements()) {
                // Each stored value is read back as bytes and parsed as the id written by
                // scheduleAlert.
                byte[] buf = (byte[]) values.nextElement();
                int index = Integer.valueOf(StringUtils.decodeId(buf));
                bits.set(index);
            }
            for (int i = 0; i < bits.length(); ++i) {
                if (!bits.get(i)) {
                    return i;
                }
            }
            rVal = bits.length() + 1;
        }

        return rVal;
    }

    /**
     * This is an IntentService that is meant to show a notification from a scheduled alarm.
     */
    public static class AlertNotificationService extends IntentService {

        /**
         * A constructor is required, and must call the super <code>IntentService(String)</code> constructor with a
         * name for the worker thread.
         */
        public AlertNotificationService() {
            super("StationAlertService");
        }

        /**
         * The IntentService calls this method from the default worker thread with the intent that started the service.
         * When this method returns, IntentService stops the service, as appropriate.
         */
        @Override
        protected void onHandleIntent(Intent intent) {
            // Retrieve the notification id
            int notificationId = intent.getExtras().getInt("de.talnolor.android.notificationID");

            // Prepare a intent which is triggered if the notification is selected
            Intent notifyIntent = new Intent(this, TalnolorApp.class);
            // Start the main activity in a new task
            notifyIntent.setAction(Intent.ACTION_MAIN);
            // This flag is required when an activity is started from outside an activity context.
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Set a uri to handle the right view
            notifyIntent.setData(Uri.parse(intent.getExtras().getString("de.talnolor.android.noti_uri")));

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            // The notification id doubles as the request code, so each alert keeps its own content
            // intent, and FLAG_UPDATE_CURRENT refreshes that intent's uri. A missing id extra reads as
            // 0.
            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.haf_ic_notification)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentTitle(intent.getExtras().getString("de.talnolor.android.noti_title"))
                    .setContentText(intent.getExtras().getString("de.talnolor.android.noti_text"))
                    .setContentIntent(
                            PendingIntent.getActivity(this, notificationId, notifyIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));
        
            final NotificationManager mgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again with the same id replaces the earlier notification of that alert.
            mgr.notify(notificationId, builder.build());
        }
    }
}
