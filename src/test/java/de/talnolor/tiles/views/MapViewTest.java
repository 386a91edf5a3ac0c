package de.talnolor.tiles.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import de.talnolor.main.TalnolorApp;
import de.talnolor.test.LocalServer;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tile map: a drawn tile that is not on disk is fetched from URL_MAP_TILES, saved in the tile cache and kept in memory. */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

    @Test
    public void drawnTileIsDownloadedIntoTheTileCache() throws Exception {
        TalnolorApp app = Robolectric.buildActivity(TalnolorApp.class).get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MapView map = new MapView(app, 256);
        map.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 256, 256);
        int zoom = map.getZoomLevel(false);
        File tile = new File(app.getCacheDir(), "tiles/base/" + zoom + "/0/0.tile");
        try (LocalServer server = new LocalServer()) {
            server.reply("/tiles/base/" + zoom + "/0/0.png", 200, png.toByteArray());
            map.draw(new Canvas(Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)));
            for (long end = System.currentTimeMillis() + 5000; tile.length() != png.size() && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            assertEquals(png.size(), tile.length());
            // drawn again once the loader has handed the tile on, it comes from memory
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            tile.delete();
            map.draw(new Canvas(Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)));
            Thread.sleep(300);
            assertEquals(1, server.requests.stream().filter(request -> request.uri.startsWith("/tiles/")).count());
        }
    }
}
