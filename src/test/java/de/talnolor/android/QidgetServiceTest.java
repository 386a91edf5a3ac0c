/*
 * Robolectric tests drive the favourites widget through the Android shadows. The first test adds
 * four favourites to the cloud profile and creates a widget, which has the provider start a
 * service. It then runs that service by hand and reads the widget's drawn views and the activity a
 * click starts. The second test stores a journey request under the widget's id, sends update and
 * battery-low broadcasts to the provider, and checks the alarm manager and the services started
 * and stopped.
 */
package de.talnolor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import de.rendavia.mticket.response.AppContextProvider;
import de.rendavia.mticket.response.CachedJsonData;
import de.rendavia.mticket.response.CloudAccount;
import de.rendavia.mticket.response.DateTimeUtil;
import de.rendavia.mticket.response.JourneyRequest;
import de.rendavia.mticket.response.LocationItem;
import de.rendavia.mticket.response.RecordStoreCache;
import de.rendavia.mticket.response.UserProfile;
import de.talnolor.android.qixxit.R;
import de.talnolor.main.TalnolorApp;
import de.talnolor.test.CloudReset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The favourites widget: the provider's update starts QidgetService, which shows the first three favourites; a configured widget is refreshed by an alarm. */
@RunWith(RobolectricTestRunner.class)
public class QidgetServiceTest {

    @Test
    public void updateShowsFirstThreeFavouritesThatOpenTheirConnection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextProvider context = new AppContextProvider(app);
        // The account is set up on a freshly reset cloud state, so favourites from earlier tests
        // cannot shift the slot order checked below.
        CloudReset.reset();
        CloudAccount.initialize(context, new CachedJsonData(context));
        UserProfile profile = CloudAccount.getCurrentProfile();
        for (String title : new String[] {"Home", "Work", "Gym", "Mum"}) {
            // Each title doubles as the location name. The last argument is the image id, left at
            // 0 here.
            profile.addFavorite(title, new LocationItem(title, 1, 1, 2).serialize(), 0);
        }
        // This reset comes after the favourites are stored, so the service must read them back
        // from storage rather than from the profile object built above.
        CloudReset.reset();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs the provider's update, whose service start is what the next
        // line picks up.
        int id = widgets.createWidget(TalnolorWidgetProvider.class, R.layout.haf_widget);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(QidgetService.class.getName(), start.getComponent().getClassName());
        // The intent is handled synchronously on the test thread, so the widget's views are final
        // once this returns.
        Robolectric.buildIntentService(QidgetService.class, start).create().handleIntent();

        View widget = widgets.getViewFor(id);
        // Slots count from 0, so quick_2 holds the third favourite, Gym. The fourth, Mum, has no
        // slot.
        assertEquals("Gym", ((TextView) widget.findViewById(R.id.widget_quick_2).findViewById(R.id.label)).getText());
        // Clicking slot 1 must open the second favourite, Work, as the extra checked below
        // confirms.
        widget.findViewById(R.id.widget_quick_1).findViewById(R.id.haf_btn_circle).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("de.talnolor.android.ACTION_SHOW_CONNECTION", open.getAction());
        assertEquals(TalnolorApp.class.getName(), open.getComponent().getClassName());
        assertEquals("Work", open.getStringExtra("de.talnolor.android.EXTRA_FAVORITE_DESTINATION"));
        assertTrue(open.getBooleanExtra("de.talnolor.android.EXTRA_WIDGET_CALL", false));
    }

    @Test
    public void configuredWidgetRefreshesByAlarmUntilTheBatteryRunsLow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudReset.reset();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(TalnolorWidgetProvider.class, R.layout.haf_widget);
        // as the widget's configuration stores the chosen search
        JourneyRequest request = new JourneyRequest(new LocationItem("Home"), new LocationItem("Work"), new DateTimeUtil());
        RecordStoreCache.open(new AppContextProvider(app), "widgetdata").put(String.valueOf(id), request.toBytes());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // This drops the service start recorded by createWidget, so the next started service read
        // below comes from the update broadcast.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, TalnolorWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        // The broadcasts are delivered on the main looper, so it must run before alarms and
        // services are inspected.
        shadowOf(app.getMainLooper()).idle();
        assertEquals("widget.extra", shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getAction());
        assertEquals(ScreenStateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW).setClass(app, TalnolorWidgetProvider.class));
        shadowOf(app.getMainLooper()).idle();
        // A battery-low broadcast must leave no refresh alarm behind and must stop the
        // screen-state service started by the update.
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(ScreenStateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
