package de.talnolor.framework;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;

/**
 * This is an IntentService that is meant to show a notification from a scheduled alarm.
 */
public class AlertManager$AlertNotificationService extends IntentService {

    /**
     * A constructor is required, and must call the super <code>IntentService(String)</code> constructor with a
     * name for the worker thread.
     */
    public AlertManager$AlertNotificationService() {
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
