package de.talnolor.main;

import static de.talnolor.test.Screens.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.RadioButton;

import de.rendavia.mticket.response.CloudService2;
import de.rendavia.mticket.response.FavoriteEditScreen;
import de.rendavia.mticket.response.FavoritesScreen;
import de.rendavia.mticket.response.LocationItem;
import de.talnolor.android.qixxit.R;
import de.talnolor.servers.Replacements;
import de.talnolor.test.Screens;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The camera's picture is read back from its file under the graphics the start draws with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPhotoTest {

    @Test
    public void cameraPictureBecomesTheFavouritesPhoto() throws Exception {
        try (Replacements servers = Replacements.start()) {
            TalnolorApp app = Screens.start(false);
            CloudService2.getCurrentProfile().addFavorite("Home", new LocationItem("Main St", 1, 1, 2).serialize(), R.id.fav_image_home);
            DrawerPagesTest.open(app, R.id.menuitem_favoriten, FavoritesScreen.class);
            shadowOf((ListView) app.findViewById(R.id.favoritenList)).performItemClick(0);
            waitFor(() -> TalnolorApp.getCurrentScreen(app) instanceof FavoriteEditScreen);

            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "camera";
            camera.activityInfo.name = "Camera";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            app.findViewById(R.id.fav_loadfoto).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            shadowOf(DrawerPagesTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(1);
            Intent capture = shadowOf(app).getNextStartedActivityForResult().intent;
            try (OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "tmpphoto.jpg"))) {
                Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            waitFor(() -> TalnolorApp.getCurrentScreen(app).isResumed());
            shadowOf(app).receiveResult(capture, Activity.RESULT_OK, null);
            assertTrue(((RadioButton) app.findViewById(R.id.fav_image_own)).isChecked());
        }
    }
}
