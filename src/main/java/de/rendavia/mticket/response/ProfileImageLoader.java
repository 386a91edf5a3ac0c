package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import de.talnolor.android.qixxit.R;

/**
 * Loads the avatar for a given profile and updates the side drawer. Applies a circle crop
 * if the image source is profile_image_3.
 */
class ProfileImageLoader implements Runnable {

    /**
     * User profile
     */
    final UserProfile user;

    /**
     * Side drawer (to update image)
     */
    final SideDrawer sideDrawer;

    ProfileImageLoader(SideDrawer sideDrawer, UserProfile user) {
        this.sideDrawer = sideDrawer;
        this.user = user;
    }

    @Override
    public void run() {
        Drawable image = null;
        // The bounds are copied from the current left drawable of userName, so one must already be
        // set. The new avatar, cropped or not, gets the same size.
        final Rect dim = this.sideDrawer.userName.getCompoundDrawables()[0].copyBounds();

        // check if image is available
        if (this.user != null && this.user.getAvatar(true) != null) {
            // set underlying source image
            Bitmap src =
                this.user.getImageResource() == R.id.profile_image_3 ? TalnolorUtils
                    .cropCircle(dim, this.user.getAvatar(true)) :
                    this.user.getAvatar(true);

            // create wrapper for Drawable context
            image = new BitmapDrawable(this.sideDrawer.host.getApp().getResources(), src);
        }

        // When logged out, the default image replaces any profile image, even one just loaded.
        if (!CloudAccount.isLoggedIn()) {
            // use the default profile image
            image =
                this.sideDrawer.host.getApp().getResources()
                    .getDrawable(R.drawable.haf_ic_male_dark);
        }

        // apply bounds
        if (image != null) {
            // image stays null only for a logged-in user without an image. In that case the header
            // keeps its current drawable.
            image.setBounds(dim);
        }

        // post to main thread
        new Handler(Looper.getMainLooper())
            .post(new ProfileHeaderUpdater(this, image));
    }
}
