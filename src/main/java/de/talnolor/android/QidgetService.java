/*
 * Fills the home-screen widgets from a service intent. The server config is loaded once, and the
 * favorites of the current cloud profile are read. From them one layout is built, with a button
 * that launches the app and up to three quick-input buttons. Each of these buttons opens
 * TalnolorApp to show a connection to its favorite. The layout is pushed to the widget ids in the
 * intent, or to every widget of TalnolorWidgetProvider when none are given.
 */
package de.talnolor.android;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import de.rendavia.mticket.response.CloudAccount;
import de.rendavia.mticket.response.Favorite;
import de.rendavia.mticket.response.CachedJsonData;
import de.rendavia.mticket.response.ServerConfig;
import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;

import java.util.List;

/**
 * Realisiert das füllen der widget-daten in einem extra thread
 * 
 *
 */
public class QidgetService extends WidgetService {

	

	@Override
	protected void onHandleIntent(Intent e) {
		//api client initialisieren, falls noch nicht gegeben
		if (dataSource == null){
			// Loaded only while still null, and then kept for later intents.
			dataSource = ServerConfig.load(this);			
		}	
		// TalnolorWidgetProvider.startWidgetService puts the ids under this key, and a null array
		// there means all widgets.
		updateWidgets(e.getIntArrayExtra("widget.appwidgetid"));
	}
	
	/**
	 * Füllt die widgets mit den ersten drei favoriten
	 *
	 */
	@Override
	protected void updateWidgets(int[] appWidgetIds){
		
		AppWidgetManager manager = AppWidgetManager.getInstance(this);

		RemoteViews remoteViews;

		if (appWidgetIds == null){
			// With no ids given, every widget instance of TalnolorWidgetProvider is updated.
			appWidgetIds = manager.getAppWidgetIds(new ComponentName(this, TalnolorWidgetProvider.class));
		}
		if (appWidgetIds != null) {
			try {	
				// Initialised on first use, so favorites can be read even when nothing else has
				// set up CloudAccount.
				if(!CloudAccount.isInitialized()){
					CloudAccount.initialize(this,new CachedJsonData(this));
				}
				List<Favorite> favorites = CloudAccount.getCurrentProfile().getFavorites();
				//initialisieren der layouts
				remoteViews = new RemoteViews(this.getPackageName(),R.layout.haf_widget);
				
				Intent launchAppIntent = new Intent(Intent.ACTION_MAIN);
				launchAppIntent.setClass(this, TalnolorApp.class);

				// CLEAR_TASK together with NEW_TASK starts the app in a fresh task, discarding
				// activities already in it.
				launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				launchAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				// click on more
				remoteViews.setOnClickPendingIntent(
						R.id.widget_continue_button,
						PendingIntent.getActivity(this, 0, launchAppIntent, PendingIntent.FLAG_CANCEL_CURRENT));
						
				remoteViews.setViewVisibility(R.id.widget_map_button, View.GONE);


				final RemoteViews quickInputViews = new RemoteViews(this.getPackageName(),R.layout.haf_widget_quickinput);
				// Clearing first keeps repeated updates from stacking a second quick-input layout.
				remoteViews.removeAllViews(R.id.widget_member_layout);
				remoteViews.addView(R.id.widget_member_layout, quickInputViews);		
				
				// add quick input
				for (int i = 0; i < 3 && i < favorites.size(); i++) {

					// init
					final Favorite favorite = favorites.get(i);
					final RemoteViews quickInputMemberViews = new RemoteViews(
							getPackageName(),
							R.layout.haf_btn_circle_standard);

					// set icon
					quickInputMemberViews.setImageViewBitmap(R.id.circle_button,
							Favorite.drawableForTitle(favorite.getTitle(),
									0).getBitmap());

					// set text
					quickInputMemberViews.setTextViewText(R.id.label,
							favorite.getTitle());

					// set click
					final Intent intent = new Intent(
							"de.talnolor.android.ACTION_SHOW_CONNECTION");
					intent.setClass(this, TalnolorApp.class);
					
					final Bundle extras = new Bundle();
					extras.putString(
							"de.talnolor.android.EXTRA_FAVORITE_DESTINATION",
							favorite.getTitle());
					extras.putBoolean("de.talnolor.android.EXTRA_WIDGET_CALL",true);
					intent.putExtras(extras);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Request code i keeps the three PendingIntents apart. Their intents differ
					// only in extras, which PendingIntent matching ignores, and
					// FLAG_UPDATE_CURRENT refreshes the extras when the favorites change.
					quickInputMemberViews.setOnClickPendingIntent(
							R.id.haf_btn_circle,
							PendingIntent
							.getActivity(
									this,
									i,
									intent,
									PendingIntent.FLAG_UPDATE_CURRENT));
					
					// add button to master
					switch (i) {
					// Maps loop index to slot. With five favorites only slots 0 to 2 are filled,
					// and with one favorite only slot 0 is.
					case 0:
						quickInputViews.addView(
								R.id.widget_quick_0,
								quickInputMemberViews);
						break;
					case 1:
						quickInputViews.addView(
								R.id.widget_quick_1,
								quickInputMemberViews);
						break;
					case 2:
						quickInputViews.addView(
								R.id.widget_quick_2,
								quickInputMemberViews);
						break;
					}
				}
				
				
				// The same RemoteViews goes to all given ids, so every widget shows the same first
				// three favorites.
				manager.updateAppWidget(appWidgetIds, remoteViews);

			} catch (Exception e) {
				// Any failure, such as while reading the favorites, is only logged, and the
				// widgets are not updated.
				Log.e("WIDGET LOG", "genereller fehler beim widget-update");
				e.printStackTrace();
			}
		}
	}


}
