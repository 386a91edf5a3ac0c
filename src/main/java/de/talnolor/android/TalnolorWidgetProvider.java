package de.talnolor.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import de.rendavia.mticket.response.UiContext;
import de.rendavia.mticket.response.RecordStoreCache;
import de.rendavia.mticket.response.TalnolorUtils;
import de.rendavia.mticket.response.JourneyRequest;

/**
 * Das Widget für TalnoLor Touch
 * 
 */
public class TalnolorWidgetProvider extends AppWidgetProvider {

	/**
	 * Reschedules the refresh alarm five minutes ahead, then refreshes every widget of this
	 * provider, not just the ids passed in.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// update alle 5 minuten
		// ein alarm wird gesetzt, der ggf. das widget-update startet
		scheduleAlarm(context, System.currentTimeMillis() + 5 * 60 * 1000);
		updateWidgets(context);

	}

	@Override
	public void onEnabled(Context context) {
		// Both flags start out true, so the first scheduleAlarm may set the alarm if cached
		// journey data exists.
		setActiveState(context, true);
		setScreenState(context, true);
	}

	@Override
	public void onDisabled(Context context) {
		// The cached widget data is cleared first, so scheduleAlarm inside setActiveState finds no
		// connection and cancels the alarm and stops the service.
		RecordStoreCache.open(new UiContext(context),
				"widgetdata").clear();
		setActiveState(context, false);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the standard widget broadcasts to onUpdate, onEnabled and
		// onDisabled. Those actions match none of the branches below, so they also reach the
		// warning at the end.
		super.onReceive(context, intent);

		// Baterie-Level broadcasts
		// falls der akku schwach wird, dann solls abgeschaltet werden
		if (intent.getAction() != null
				&& intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
			setActiveState(context, false);
		}
		// falls er wieder geladen ist, dann wieder alles anschalten
		else if (intent.getAction() != null
				&& intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
			setActiveState(context, true);
		}

		// Screen-Level broadcasts
		// Falls der Screen ausgeht, dann das teil abschalten
		else if (intent.getAction() != null
				&& intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			setScreenState(context, false);
		}
		// Wenn der Screen wieder an ist, dann das teil wieder anwerfen
		else if (intent.getAction() != null
				&& intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			setScreenState(context, true);
		}
		// wenn der Intent "widget.extra" gefeuert wird, schalte alarm
		else if (intent.getAction() != null
				&& intent.getAction().equals("widget.extra")) {
			// Widget Update
			updateWidgets(context);
		}
		// wenn der Intent Widget online gefeuert wird, dann versuch eine
		// verbindung
		// suchen
		else if (intent.getAction() != null
				&& intent.getAction().equals("widget.online")) {
			// einzellnes widget oder alle
			int[] ids = null;
			// -1 means no widget id was sent. ids then stays null, and the service updates all
			// widgets.
			if (intent.getIntExtra("widget.appwidgetid", -1) != -1) {
				ids = new int[] { intent.getIntExtra(
						"widget.appwidgetid", -1) };
			}
			// verbindung updaten
			SharedPreferences pref = context.getSharedPreferences("prefer",
					Context.MODE_PRIVATE);
			final SharedPreferences.Editor e = pref.edit();
			// A lastonline of 0 makes the next scheduleAlarm compute a time five minutes after the
			// epoch. That lies in the past and wins the minimum, so the next alarm is due at once.
			e.putLong("lastonline", 0);
			e.commit();
			// und den service starten
			startWidgetService(context, ids);
		}
		// handelt es sich um irgendwas anderes, ignorieren
		else {
			Log.w("WIDGET LOG", "no intent handling possible");
		}
	}

	/**
	 * initialisiert den alarm, um "widget.extra" zyklisch zu feuern reagiert auf
	 * akku-status, screen an/aus, aktiv an/aus
	 * 
	 * @param context
	 */
	public static void scheduleAlarm(Context context, long ms) {


		UiContext scontext = new UiContext(context);
		Intent intent = new Intent(context, TalnolorWidgetProvider.class);
		intent.setAction("widget.extra");
		// The same request code and action give the same PendingIntent on every call, so cancel
		// and set below replace the one pending alarm.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
				0);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		SharedPreferences pref = context.getSharedPreferences("prefer",
				Context.MODE_PRIVATE);

		// gibt es überhaupt verbindungen im cache?
		boolean isConnectionAvailable = false;
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context,
				TalnolorWidgetProvider.class));
		if (ids != null && ids.length > 0) {
			RecordStoreCache recordStore = RecordStoreCache.open(scontext,
					"widgetdata");
			for (int i = 0; i < ids.length; i++) {
				try {
					// A widget counts as having a connection when its stored record builds a
					// JourneyRequest. Any exception means it has no usable data.
					new JourneyRequest(recordStore.get(String.valueOf(ids[i])));
					isConnectionAvailable = true;
					break;
				} catch (Exception e) {
					// NOP
				}
			}
		}

		Intent intentService = new Intent(context, ScreenStateService.class);
		// service starten, nur wenn auch alles aktiv ist gehts ende..
		if (pref.getBoolean("active", true) && pref.getBoolean("screen", true)
				&& isConnectionAvailable) {
			am.cancel(pending);

			// wenn es grad online gecheckt wurde, soll die abfrage erst in 5
			// minuten; zeiten auf volle minuten abrunden
			long lastonline = (pref.getLong("lastonline", 0) + 5 * 60 * 1000) / (60 * 1000) * (60 * 1000);
			long now = ms / (60 * 1000) * (60 * 1000);

			// With no stored nextsearch, the default is five minutes from now.
			long next = pref.getLong("nextsearch", System.currentTimeMillis() + 5 * 60 * 1000);
			// eigentlich auf die api achten, aber nur in die zukunft aktivieren
			long wait = Math.min(now, lastonline);
			// A stored nextsearch only pulls the alarm earlier, and only while it still lies in
			// the future.
			if (next > System.currentTimeMillis())
				wait = Math.min(next, wait);
			SharedPreferences.Editor ed = pref.edit();
			// The chosen time is stored as the next nextsearch, which setScreenState reuses.
			ed.putLong("nextsearch", wait);
			ed.commit();

			am.set(AlarmManager.RTC, wait, pending);
		}
		// The screen flag gates only the alarm. The service keeps running with the screen off as
		// long as the widget is active and has data.
		if (pref.getBoolean("active", true) && isConnectionAvailable) {
			context.startService(intentService);
		} else {
			am.cancel(pending);
			context.stopService(intentService);
		}

	}

	private void setActiveState(Context context, boolean state) {
		SharedPreferences pref = context.getSharedPreferences("prefer",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putBoolean("active", state);
		e.commit();
		// Switching the active state restarts the schedule five minutes from now.
		scheduleAlarm(context, System.currentTimeMillis() + 5 * 60 * 1000);
	}

	private void setScreenState(Context context, boolean state) {

		SharedPreferences pref = context.getSharedPreferences("prefer",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = pref.edit();
		e.putBoolean("screen", state);
		e.commit();

		// The stored nextsearch is reused here, so turning the screen off and on does not push the
		// next search back.
		scheduleAlarm(context, pref.getLong("nextsearch", System.currentTimeMillis() + 5 * 60 * 1000));
	}

	/**
	 * Methode um das Update der Widgets auszulösen
	 * 
	 * @param context
	 */
	public static void updateWidgets(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int[] ids = manager.getAppWidgetIds(new ComponentName(context,
				TalnolorWidgetProvider.class));
		startWidgetService(context, ids);
	}

	/**
	 * Methode um das Update des über die IDs beschriebenen Widgets
	 * durchzuführen
	 * 
	 * @param context
	 * @param ids
	 */
	public static void startWidgetService(Context context, int[] ids) {
		// Service starten zum Updaten
		if (TalnolorUtils.getSdkVersion() >= 7){
			try {
				// The service is looked up by name and only on SDK 7 or later. A missing class is
				// logged, and nothing is started.
				Class<?> clazz = Class
						.forName("de.talnolor.android.QidgetService");
				Class<? extends Service> kls = clazz
						.asSubclass(Service.class);
				Intent intent = new Intent(context, kls);
				intent.putExtra("widget.appwidgetid", ids);
				context.startService(intent);

			} catch (ClassNotFoundException ex) {
				Log.i("WIDGET LOG", "widget service not found");
			}
		}
	}
}
