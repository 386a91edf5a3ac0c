/*
 * Tests start the app, seed the current cloud profile directly, then reach drawer pages by
 * clicking their entries and waiting for the current screen to change. Persistence is checked by
 * resetting the cloud state and initializing the account again, which reads back only what was
 * stored. The helpers find, open and row are shared: find searches a view tree, open switches
 * pages, and row reads a list entry's text. The bookings test seeds the cloud store before the
 * activity is set up and answers the app's cloud requests from a local server.
 */
package de.talnolor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static de.talnolor.test.Screens.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import de.rendavia.mticket.response.AppContextProvider;
import de.rendavia.mticket.response.BookingsTabView;
import de.rendavia.mticket.response.CachedJsonData;
import de.rendavia.mticket.response.CloudAccount;
import de.rendavia.mticket.response.ConnectionDetailsFragment;
import de.rendavia.mticket.response.ConnectionParser;
import de.rendavia.mticket.response.FavoriteEditScreen;
import de.rendavia.mticket.response.FavoritesScreen;
import de.rendavia.mticket.response.LocationItem;
import de.rendavia.mticket.response.MobileTicketScreen;
import de.rendavia.mticket.response.MyRoutesPage;
import de.rendavia.mticket.response.RecordStoreCache;
import de.talnolor.android.qixxit.R;
import de.talnolor.test.CloudReset;
import de.talnolor.test.Screens;
import de.talnolor.test.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The side drawer's favourite places, routes and bookings, driven through the started app. */
@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest {

    /**
     * Depth-first search that returns the first view of the given type in pre-order, or null if
     * none matches. If the starting view already matches, or is not a group, the loop does not run
     * and that view is judged alone.
     */
    static <T extends View> T find(View view, Class<T> type) {
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /** Clicks the drawer entry and waits for its page. */
    static void open(TalnolorApp app, int entry, Class<?> page) throws Exception {
        app.findViewById(entry).performClick();
        waitFor(() -> page.isInstance(TalnolorApp.getCurrentScreen(app)));
    }

    /**
     * populateItems makes the shadow list create child views from its adapter, so
     * getChildAt(index) has a view. It runs on every call, so after the adapter changes a row
     * reads the current data.
     */
    static String row(ListView list, int index, int text) {
        shadowOf(list).populateItems();
        return ((TextView) list.getChildAt(index).findViewById(text)).getText().toString();
    }

    /** Under the graphics the start draws with, as the camera's picture is read back from its file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void favouritePlaceIsSortedAndEditedWithACameraPhoto() throws Exception {
        TalnolorApp app = Screens.start(false);
        // Favourites keep insertion order, so Home is row 0 and Work is row 1 until the sort
        // button moves them.
        CloudAccount.getCurrentProfile().addFavorite("Home", new LocationItem("Main St", 1, 1, 2).serialize(), R.id.fav_image_home);
        CloudAccount.getCurrentProfile().addFavorite("Work", new LocationItem("Office", 1, 3, 4).serialize(), R.id.fav_image_office);
        open(app, R.id.menuitem_favoriten, FavoritesScreen.class);
        ListView list = (ListView) app.findViewById(R.id.favoritenList);
        assertEquals("Home", row(list, 0, R.id.fav_shortname));
        // Moving Home down puts it at index 1, so the item click below edits Home, not Work.
        list.getChildAt(0).findViewById(R.id.sortdown).performClick();
        assertEquals("Home", row(list, 1, R.id.fav_shortname));
        shadowOf(list).performItemClick(1);
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof FavoriteEditScreen);

        // the camera app takes the photo
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Registering an activity for the capture intent lets the package manager resolve a camera
        // app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.findViewById(R.id.fav_loadfoto).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Item 1 of the dialog's list is the choice that starts the capture activity read on the
        // next line.
        shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(1);
        Intent capture = shadowOf(app).getNextStartedActivityForResult().intent;
        try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "tmpphoto.jpg"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is delivered only once the edit screen has resumed.
        waitFor(() -> TalnolorApp.getCurrentScreen(app).isResumed());
        // The data intent is null, so the screen can only take the picture from the file written
        // above.
        shadowOf(app).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(((RadioButton) app.findViewById(R.id.fav_image_own)).isChecked());

        ((TextView) app.findViewById(R.id.fav_shortname)).setText("Mum");
        app.findViewById(R.id.newfav_save_button).performClick();
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof FavoritesScreen);
        // Renaming keeps the favourite's position, so Mum stays at index 1.
        assertEquals("Mum", row((ListView) app.findViewById(R.id.favoritenList), 1, R.id.fav_shortname));
        CloudReset.reset();
        CloudAccount.initialize(new AppContextProvider(app), new CachedJsonData(app));
        assertEquals("Mum", CloudAccount.getCurrentProfile().getFavorites().get(1).getTitle());
        // After the reset, the new title and the own-photo image id come only from storage, which
        // proves both were saved.
        assertEquals(R.id.fav_image_own, CloudAccount.getCurrentProfile().getFavorites().get(1).getImageViewId());
    }

    @Test
    public void savedRouteOpensItsConnectionAndIsDeleted() throws Exception {
        TalnolorApp app = Screens.start(false);
        String connection = "{\"identifier\":\"C1\",\"sections\":[{\"name\":\"ICE 1\",\"locations\":["
                + "{\"name\":\"Aston\",\"dep\":[2030,5,1,10,5]},{\"name\":\"Byfield\",\"arr\":[2030,5,1,10,50]}]}]}";
        // saveRoute takes the destination first and the origin second, so the row shows Aston as
        // the departure.
        CloudAccount.getCurrentProfile().saveRoute(new LocationItem("Byfield"), new LocationItem("Aston"),
                ConnectionParser.parseFirstConnection(connection, app, -1, false));
        open(app, R.id.menuitem_routen, MyRoutesPage.class);
        ListView list = find(TalnolorApp.getCurrentScreen(app).getContentView(), ListView.class);
        assertEquals("Aston", row(list, 0, R.id.haf_route_entry_departure_alias));
        list.getChildAt(0).findViewById(R.id.haf_route_entry_details).performClick();
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof ConnectionDetailsFragment);

        // The routes page is opened anew, so the list is looked up and populated again before its
        // row is used.
        open(app, R.id.menuitem_routen, MyRoutesPage.class);
        list = find(TalnolorApp.getCurrentScreen(app).getContentView(), ListView.class);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.haf_route_entry_delete).performClick();
        CloudReset.reset();
        CloudAccount.initialize(new AppContextProvider(app), new CachedJsonData(app));
        // After the reload the journey count is 0, which shows the delete reached storage and not
        // just the list.
        assertEquals(0, CloudAccount.getCurrentProfile().getJourneys().size());
    }

    @Test
    public void deletingASavedRouteShowsAndOpensTheRemainingOne() throws Exception {
        TalnolorApp app = Screens.start(false);
        for (String[] r : new String[][] { { "C1", "Aston", "Byfield" }, { "C2", "Carlton", "Dunmore" } }) {
            String connection = "{\"identifier\":\"" + r[0] + "\",\"sections\":[{\"name\":\"ICE 1\",\"locations\":["
                    + "{\"name\":\"" + r[1] + "\",\"dep\":[2030,5,1,10,5]},{\"name\":\"" + r[2] + "\",\"arr\":[2030,5,1,10,50]}]}]}";
            CloudAccount.getCurrentProfile().saveRoute(new LocationItem(r[2]), new LocationItem(r[1]),
                    ConnectionParser.parseFirstConnection(connection, app, -1, false));
        }
        open(app, R.id.menuitem_routen, MyRoutesPage.class);
        ListView list = find(TalnolorApp.getCurrentScreen(app).getContentView(), ListView.class);
        assertEquals("Aston", row(list, 0, R.id.haf_route_entry_departure_alias));
        list.getChildAt(0).findViewById(R.id.haf_route_entry_delete).performClick();
        // The same list, repopulated by row, now shows the second route at index 0.
        assertEquals("Carlton", row(list, 0, R.id.haf_route_entry_departure_alias));
        list.getChildAt(0).findViewById(R.id.haf_route_entry_details).performClick();
        waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof ConnectionDetailsFragment);
        // The connection's identifier comes back as its source, proving the remaining route's own
        // trip was opened.
        assertEquals("C2", ((ConnectionDetailsFragment) TalnolorApp.getCurrentScreen(app)).getConnection().getSource());
    }

    @Test
    public void bookingsListTheCloudTicketsAndShowOne() throws Exception {
        CloudReset.reset();
        // The activity is only built, so the cloud store can be filled before its creation reads
        // it.
        ActivityController<TalnolorApp> controller = Robolectric.buildActivity(TalnolorApp.class);
        // what a login leaves in the cloud store
        RecordStoreCache store = RecordStoreCache.open(controller.get(), "TALNOLOR_CLOUD");
        store.putString("profile.userToken", "token");
        // The stored client version equals the app's configured URL_CLOUD_CLIENT_VERSION value.
        store.putString("client.version", controller.get().getConfig().getValue("URL_CLOUD_CLIENT_VERSION"));
        String tickets = "[{\"identifier\":\"A\",\"orderId\":\"1\",\"vendorCode\":\"bahn.de\",\"offer\":{\"name\":\"Flex\"},"
                + "\"validTo\":\"2099-01-01T10:00:00Z\"}]";
        try (LocalServer server = new LocalServer()) {
            // A single reply serves the login, the deposit and the lookup, each with status 0. The
            // lookup's dataSafeValue carries the ticket list above.
            server.reply("/cloud", new JSONObject().put("dataSafeLookUpResp", new JSONObject().put("status", 0)
                    .put("dataSafeValue", tickets)).put("dataSafeDepositResp", new JSONObject().put("status", 0))
                    .put("loginResp", new JSONObject().put("userDto", new JSONObject().put("validType", "TRUE").put("userToken", "token").put("id", 7)))
                    .toString());
            // Setup runs only now, after the server is answering, so the start's cloud calls find
            // it.
            TalnolorApp app = controller.setup().get();
            waitFor(() -> TalnolorApp.getCurrentScreen(app) != null);
            open(app, R.id.menuitem_bookings, BookingsTabView.class);
            ListView list = (ListView) app.findViewById(R.id.bookingList);
            // The ticket arrives asynchronously, so the test waits for exactly one entry before
            // reading the list.
            waitFor(() -> list.getAdapter().getCount() == 1);
            shadowOf(list).populateItems();
            list.getChildAt(0).findViewById(R.id.booking_button_ticket).performClick();
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof MobileTicketScreen);
        }
    }
}
