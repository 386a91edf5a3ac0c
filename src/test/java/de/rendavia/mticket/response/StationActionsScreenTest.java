/*
 * Runs the location tab on a Robolectric activity with fine location granted and the GPS provider
 * enabled. Shadow location fixes, a shadow orientation sensor and a fake camera activity stand in
 * for the hardware. The tests walk from the hub to nearby places, station maps and plans, and a
 * photo report posted to a local server. The static helpers are shared with
 * StationSearchScreenTest: waitFor pumps the main looper, openLocationTab and savedStationHub
 * reach the hub, and click, screen and find locate items and views. Private ArrowView and
 * OrientationSensor fields are reached by reflection.
 */
package de.rendavia.mticket.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.talnolor.android.ArrowView;
import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;
import de.talnolor.test.CloudReset;
import de.talnolor.test.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;

/** The station hub of the location tab: nearby places around the GPS position (URL_POI, the replacements), distance and compass arrow, station map, photo report. */
@RunWith(RobolectricTestRunner.class)
public class StationActionsScreenTest {

    /**
     * Polls for up to 20 seconds. Every 20 ms it idles the main looper so that posted UI work and
     * callbacks run. The condition is checked once more at the end, so a timeout fails through
     * assertTrue and not through an exception.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The app started, its location tab open, GPS on. */
    public static TalnolorApp openLocationTab() throws Exception {
        // CloudReset.reset runs before the activity is built. The permission grant and the enabled
        // GPS provider come before openStack, so the tab's location code finds both when it
        // starts.
        CloudReset.reset();
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class).setup().get();
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.openStack("location");
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof StationActionsScreen);
        return app;
    }

    /**
     * Casts without checking; callers wait for a ResponsePage first, or a ClassicCastException
     * ends the test.
     */
    static ResponsePage screen(TalnolorApp app) {
        return (ResponsePage) TalnolorApp.getCurrentScreen(app);
    }

    /** Clicks the item with that text. */
    static void click(ResponsePage page, String text) {
        // Only the first item whose text matches is clicked. When no item matches, the
        // AssertionError carries the searched text.
        for (int i = 0; i < page.getItemCount(); i++) {
            if (text.equals(page.getItem(i).getText())) {
                page.getItem(i).getView().performClick();
                return;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void nearbyPlaceOpensItsHubWithDistanceAndCompassArrow() throws Exception {
        TalnolorApp app = openLocationTab();
        // the compass reader is kept for the process: a new one for this app
        Field reader = OrientationSensor.class.getDeclaredField("instance");
        reader.setAccessible(true);
        // Nulling the static field makes the next use build a new reader. The orientation sensor
        // is registered before the click so that reader can find it in this app's sensor manager.
        reader.set(null, null);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(compass);
        click(screen(app), TalnolorTexts.getText("GPS_NEAR"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(50.9985);
        here.setLongitude(9.998);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        waitFor(() -> {
            // The fix is sent again on every poll, because the location listener may only register
            // after the first tries; the loop ends once the POI page is current.
            shadowOf(locations).simulateLocation(here);
            return TalnolorApp.getCurrentScreen(app) instanceof PoiSelectionPage;
        });
        click(screen(app), TalnolorTexts.getText("POI_PARKING"));
        try (Replacements servers = Replacements.start()) {
            click(screen(app), TalnolorTexts.getText("CMD_CONTINUE"));
            // within 5 km: three stations and two car parks, nearest first, after the map button
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof MapResultScreen && screen(app).getItemCount() == 6);
            ResponsePage list = screen(app);
            // Index 0 is the map button, so the nearest station comes at 1 and the nearest car
            // park at 2.
            assertEquals("Talstadt Hbf", list.getItem(1).getText());
            // the distance from the phone's known position (the server's "[218m]" until then)
            waitFor(() -> "218m".equals(list.getItem(1).getSubtitle()));
            assertEquals("Parkhaus Talstadt Hbf", list.getItem(2).getText());
            click(list, "Talstadt Hbf");
            waitFor(() -> TalnolorApp.getCurrentScreen(app) != list);
        }
        // the compass turns to 90 degrees, the GPS goes on
        SensorEvent east = SensorEventBuilder.newBuilder().setSensor(compass).setValues(new float[] {90, 0, 0}).build();
        // The hub's fifth row holds the radar; its ArrowView is found inside that row's view.
        PageItem radar = screen(app).getItem(4);
        ArrowView arrow = find((ViewGroup) radar.getView(), ArrowView.class);
        waitFor(() -> {
            shadowOf(locations).simulateLocation(here);
            shadowOf(sensors).sendSensorEventToListeners(east);
            // Location and heading are both resent each poll until the subtitle shows the distance
            // and the arrow has turned from its start value 0.
            return "218m".equals(radar.getSubtitle()) && angle(arrow) != 0f;
        });
        // the station lies 40 degrees east of north: 50 degrees to the left of where the phone points
        assertEquals(310.1f, angle(arrow), 0.5f);
    }

    /** The hub of the station (Hamburg Hbf), chosen from the saved stations of the location tab's search. */
    static TalnolorApp savedStationHub(LocationItem station) throws Exception {
        // The station is saved before the search opens, so it appears in the search results
        // without typing.
        TalnolorApp app = openLocationTab();
        StationRegistry.saveStation(app, station);
        screen(app).getItem(0).getView().performClick();
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof StationSearchScreen);
        StationSearchScreen search = (StationSearchScreen) TalnolorApp.getCurrentScreen(app);
        // Waits for both result entries and clicks position 1, the second one, which leads to the
        // station's hub.
        waitFor(() -> search.resultAdapter.getCount() == 2);
        search.resultList.performItemClick(null, 1, 1);
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof StationActionsScreen);
        return app;
    }

    @Test
    public void stationMapChoosesThePlanAndShowsTheStation() throws Exception {
        TalnolorApp app = savedStationHub(new LocationItem("Hamburg Hbf", 8002549, 10006908, 53552732));
        click(screen(app), TalnolorTexts.getText("LINFO_PLAN"));
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof PlatformPlanChooser);
        // the plans of raw/haf_lageplan
        click(screen(app), "Station map");
        MapController map = MapScreenTest.map(app);
        waitFor(() -> MapScreenTest.titles(map).contains("Hamburg Hbf"));
    }

    @Test
    public void platformPlanOfSeeburgShowsThePlanServersImage() throws Exception {
        try (Replacements servers = Replacements.start()) {
            List<Bitmap> plans = new ArrayList<>();
            // Each station gets a fresh app from savedStationHub. The plan bitmaps are collected
            // and compared at the end, and each station is removed again before the next pass.
            for (LocationItem station : new LocationItem[] {new LocationItem("Seeburg", 8000106, 10350000, 51250000),
                    new LocationItem("Hohenbrück", 8000108, 10700000, 51500000)}) {
                TalnolorApp app = savedStationHub(station);
                click(screen(app), TalnolorTexts.getText("LINFO_PLAN"));
                // For these stations, the plan button opens a BitmapPage directly, with no chooser
                // in between.
                waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof BitmapPage);
                ImageView plan = find((ViewGroup) TalnolorApp.getCurrentScreen(app).getContentView(), ImageView.class);
                // the replacement's plan image of the mapping "seeburg" or "hohenbrueck", 256 pixels wide
                waitFor(() -> plan.getDrawable() != null && plan.getDrawable().getIntrinsicWidth() == 256);
                plans.add(((BitmapDrawable) plan.getDrawable()).getBitmap());
                StationRegistry.removeStation(app, station);
            }
            // each drawn from its station's data: Seeburg's plan is not Hohenbrück's
            assertFalse(plans.get(0).sameAs(plans.get(1)));
        }
    }

    @Test
    public void photoReportSendsTitlePhotoAndStation() throws Exception {
        TalnolorApp app = savedStationHub(new LocationItem("Hamburg Hbf", 8002549, 10006908, 53552732));
        // A resolve entry for ACTION_IMAGE_CAPTURE gives the photo button a camera activity to
        // start. The mounted external storage lets the app write the temporary photo file.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(screen(app), TalnolorTexts.getText("PHOTO_ITEM"));
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof FeedbackPage);
        ResponsePage form = screen(app);
        click(form, TalnolorTexts.getText("FEEDBACK_PHOTO"));
        // The capture request is taken as the next activity started for a result, so the same
        // intent can be answered below.
        Intent capture = shadowOf(app).getNextStartedActivityForResult().intent;
        // the camera writes its photo where the capture intent says
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "tmpphoto.jpg"))) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Answering the capture with RESULT_OK makes the page read tmpphoto.jpg. The 800x600
        // picture scaled to width 250 gives 600 × 250 / 800 = 187.5, shown as 250x187.
        shadowOf(app).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(form.getItem(1).getSubtitle(), form.getItem(1).getSubtitle().startsWith("250x187"));
        ((TextInputField) form.getItem(2)).setValue("Lift out of order");
        try (LocalServer server = new LocalServer()) {
            // The feedback endpoint answers "error=0". The posted body is then read back as JSON
            // to check the station id, the typed title and the Base64 JPEG.
            server.reply("/feedback/photo/en", "error=0");
            click(form, TalnolorTexts.getText("FEEDBACK_SEND"));
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof MessageDialog);
            JSONObject report = new JSONObject(server.last("/feedback/photo/en").body);
            assertEquals(8002549, report.getInt("stationId"));
            assertEquals("Lift out of order", report.getString("title"));
            // "/9j/" is how Base64 renders the JPEG start marker, so this shows the photo was sent
            // as encoded JPEG data.
            assertTrue(report.getString("pic").startsWith("/9j/"));
        }
        assertEquals(TalnolorTexts.getText("FEEDBACK_SENT_OK"), ((MessageDialog) TalnolorApp.getCurrentScreen(app)).getMessage());
    }

    @Test
    public void rowWithADetailItemStaysSelected() throws Exception {
        TalnolorApp app = openLocationTab();
        PageItem detail = new PageItem(app, "Detail");
        // An anonymous subclass returns a detail item. Showing it alone at index 0 must leave that
        // row as the page's selected item.
        PageItem row = new PageItem(app, "Row") {
            @Override
            PageItem getDetailItem() {
                return detail;
            }
        };
        screen(app).showItemsAt(new PageItem[] {row}, 0);
        assertSame(row, screen(app).getSelectedItem());
    }

    /** Where the arrow points, in degrees clockwise from the top of the phone. */
    static float angle(ArrowView arrow) {
        // Reads ArrowView's private orientation field; any reflection failure is rethrown as an
        // AssertionError, so the test fails at that point.
        try {
            Field orientation = ArrowView.class.getDeclaredField("orientation");
            orientation.setAccessible(true);
            return orientation.getFloat(arrow);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Searches depth first in child order and returns the first view of the type. It returns null
     * when neither the group nor any nested group holds one.
     */
    static <T> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup && find((ViewGroup) child, type) != null) {
                return find((ViewGroup) child, type);
            }
        }
        return null;
    }
}
