/*
 * Handles the callbacks of the C2DM push service. An incoming message is checked against the
 * locally stored subscriptions. For an unknown sid, the subscription is deleted on the server and
 * nothing is shown. For a known sid, the subscriptions screen is asked to reload, and a
 * notification is posted that opens TalnolorApp with the push extras. Registration errors become a
 * notification that points to a matching system settings screen. A new token is sent to the
 * server, and unregistering is only logged.
 */
package de.talnolor.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;

import de.talnolor.main.TalnolorApp;
import de.rendavia.mticket.response.PushSubscriptionApi;
import de.rendavia.mticket.response.TalnolorTexts;
import de.rendavia.mticket.response.TalnolorHttpClient;
import de.rendavia.mticket.response.PushSubscriptionsScreen;
import de.rendavia.mticket.response.PushServerException;
import de.talnolor.android.qixxit.R;

public class PushReceiver extends C2DMBaseReceiver {

	// incoming push message
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Texts are loaded here because the message path below reads its notification title and
		// text format through getText.
		TalnolorTexts.loadTexts(this);
		final String sid = intent.getStringExtra("sid");

		// check ob abo überhaupt lokal noch vorhanden
		if (!PushSubscriptionsScreen.isSubscribed(PushReceiver.this, sid)) {
			// unsub sinnlos falls beim löschen ne fehlermeldung auftritt
			try {
				// Reached only for a sid that is no longer stored locally. A PushServerException
				// from the delete is swallowed, and the message is dropped in either case.
				PushSubscriptionApi.deleteSubscription(PushReceiver.this, 
						new TalnolorHttpClient(PushReceiver.this), 
						Integer.parseInt(sid));
			} catch (PushServerException e) {
				// nop
			}
			// No reload and no notification for a subscription the device no longer holds.
			return;
		}
		
		// dem screen sagen, dass er sich neu lädt
		PushSubscriptionsScreen.requestReload(PushReceiver.this,sid);
		
		// Capture time, used as the timestamp of the notification.
		long time = System.currentTimeMillis();

		// get data
		final String title = TalnolorTexts.getText("PUSH_NOTI_TITLE");
		final String origin = intent.getStringExtra("origin");
		final String destination = intent.getStringExtra("destination");
		// The numeric sid is both the PendingIntent request code and the notification id. A second
		// push for the same subscription therefore replaces the earlier notification and, through
		// FLAG_UPDATE_CURRENT, its extras. Different subscriptions get separate notifications.
		final int id = Integer.parseInt(intent.getStringExtra("sid"));

		// build text
		final String text = String.format(TalnolorTexts.getText("PUSH_NOTI_TEXT"),origin,destination);

		// build intent
		final Intent notificationIntent = new Intent(this, TalnolorApp.class);
		// Custom action that marks this launch as coming from a push notification.
		notificationIntent.setAction("de.talnolor.android.PUSH_NOTIFICATION");
		// A new task is requested because the activity is launched from outside any activity.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// All push extras are passed on, so TalnolorApp sees sid, origin and destination.
		notificationIntent.putExtras(intent.getExtras());
		PendingIntent notificationPendingIntent = PendingIntent.getActivity(
				this, id, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// build notification
		Notification notification = new Notification(
				R.drawable.haf_push_info_icon, text, time);
		// Tapping removes the notification, and the defaults add the system lights, sound and
		// vibration.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		notification.setLatestEventInfo(context, title, text, notificationPendingIntent);

		// done
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, notification);
	}
	
	// registration error
	@Override
	protected void onError(Context context, String errorId){
		TalnolorTexts.loadTexts(this);
		// Fallback texts and an app-launch target are used for any errorId not matched below.
		String title = "Standard-Message";
		String titleNotification = "Allgemeiner Fehler";
		String msg = "Push nicht eingerichtet.";
		Intent target = new Intent(context, TalnolorApp.class);
		target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		target.setAction(Intent.ACTION_MAIN);

		// Each known errorId replaces the texts. The first three also replace the target, for
		// example ACCOUNT_MISSING shows the PUSH_REG_ERROR_ACCOUNT text and opens the add-account
		// settings. PHONE_REGISTRATION_ERROR keeps the app-launch target.
		if(errorId.equals("ACCOUNT_MISSING")){
			title = TalnolorTexts.getText("PUSH_REG_ERROR_TITLE");
			titleNotification = TalnolorTexts.getText("PUSH_REG_ERROR_TITLE");
			msg = TalnolorTexts.getText("PUSH_REG_ERROR_ACCOUNT");

			target = new Intent();
			target.setAction("android.settings.ADD_ACCOUNT_SETTINGS");
		}else if(errorId.equals("AUTHENTICATION_FAILED")){
			title = TalnolorTexts.getText("PUSH_REG_ERROR_TITLE");
			titleNotification = TalnolorTexts.getText("PUSH_REG_ERROR_TITLE");
			msg = TalnolorTexts.getText("PUSH_REG_ERROR_PASSWORD");

			target = new Intent();
			target.setAction("android.settings.SYNC_SETTINGS");

		}else if(errorId.equals("TOO_MANY_REGISTRATIONS")){
			title = TalnolorTexts.getText("PUSH_REG_ERROR_TITLE");
			titleNotification = TalnolorTexts.getText("PUSH_REG_ERROR_TITLE");
			msg = TalnolorTexts.getText("PUSH_REG_ERROR_MANY");

			target = new Intent();
			target.setAction("android.settings.MANAGE_APPLICATIONS_SETTINGS");

		}else if(errorId.equals("PHONE_REGISTRATION_ERROR")){
			title = TalnolorTexts.getText("PUSH_REG_ERROR_TITLE");
			titleNotification = TalnolorTexts.getText("PUSH_REG_ERROR_TITLE");
			msg = TalnolorTexts.getText("PUSH_REG_ERROR_PHONE");

		}
		
		// Request code 0 and notification id 0 are fixed, so each new registration error replaces
		// the previous error notification.
		PendingIntent pe = PendingIntent.getActivity(context, 0, target, 0);
		Notification notif = new Notification(R.drawable.haf_push_info_icon, title, 0);
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		notif.setLatestEventInfo(context, titleNotification, msg, pe);
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notif);
	}

	// registered with a new token
	@Override
	protected void onRegistered(Context context, String token) {
		// The result is only logged, and a failed token update is not retried here.
		if (PushSubscriptionApi.registerPushToken(this, new TalnolorHttpClient(this), token))
			Log.i("Talnolor Push", "keydaten aktualisiert");
		else
			Log.e("Talnolor Push", "keyupdate fehlgeschlagen");
	}

	// unregistered
	@Override
	protected void onUnregistered(Context context) {
		// Unregistering has no effect beyond this log entry.
		Log.i("Talnolor Push", "unregistered");
		// im moment egal

	}

}
