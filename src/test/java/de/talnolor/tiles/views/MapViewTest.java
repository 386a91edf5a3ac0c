package de.talnolor.tiles.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import de.talnolor.main.TalnolorApp;
import de.talnolor.servers.Replacements;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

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
        MapView map = new MapView(app, 256);
        map.measure(View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(256, View.MeasureSpec.EXACTLY));
        map.layout(0, 0, 256, 256);
        int zoom = map.getZoomLevel(false);
        File tile = new File(app.getCacheDir(), "tiles/base/" + zoom + "/0/0.tile");
        try (Replacements servers = Replacements.start()) {
            map.draw(new Canvas(Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)));
            for (long end = System.currentTimeMillis() + 5000; tile.length() < 8 && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
            }
            byte[] signature = new byte[8];
            try (InputStream in = new FileInputStream(tile)) {
                in.read(signature);
            }
            assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, signature);
            // drawn again once the loader has handed the tile on, it comes from memory: not fetched, not saved again
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            tile.delete();
            map.draw(new Canvas(Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)));
            Thread.sleep(300);
            assertFalse(tile.exists());
        }
    }
}
