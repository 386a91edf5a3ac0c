/*
 * Applies ProfileImageLoader's result to the side drawer header on the main thread, where the
 * loader posts it. It writes the user's name and avatar into userName, then switches the login
 * entry, the name and the logout entry between the logged-in and logged-out look.
 */
package de.rendavia.mticket.response;

import android.graphics.drawable.Drawable;
import android.view.View;

import de.talnolor.android.qixxit.R;

/**
 * Updates the profile header of the side drawer
 */
class ProfileHeaderUpdater implements Runnable {

    final ProfileImageLoader imageLoader;
    final Drawable avatar;

    ProfileHeaderUpdater(ProfileImageLoader imageLoader, Drawable avatar) {
        this.imageLoader = imageLoader;
        this.avatar = avatar;
    }

    @Override
    public void run() {

        // With no user, name and avatar keep their current state and only the login state below is
        // applied.
        if (this.imageLoader.user != null) {
            // The name is shown only when both parts exist, with forename and surname on two
            // lines.
            if (this.imageLoader.user.getForename() != null
                && this.imageLoader.user.getSurname() != null) {
                this.imageLoader.sideDrawer.userName.setText(
                    this.imageLoader.user.getForename()
                        + "\n" + this.imageLoader.user
                        .getSurname());
            }
            // A null avatar keeps the drawable already on the view; setCompoundDrawables uses the
            // bounds the loader has already applied.
            if (this.avatar != null) {
                this.imageLoader.sideDrawer.userName
                    .setCompoundDrawables(this.avatar,
                        null, null, null);
            }
        }

        if (CloudAccount.isLoggedIn()) {
            this.imageLoader.sideDrawer.loginItem.setText(R.string.haf_menuitem_profile);
            this.imageLoader.sideDrawer.loginItem.setTextColor(
                this.imageLoader.sideDrawer.talnolorContext.getContext()
                    .getResources().getColor(R.color.haf_sek_grey_light));
            this.imageLoader.sideDrawer.userName.setVisibility(View.VISIBLE);
            this.imageLoader.sideDrawer.logoutItem.setVisibility(View.VISIBLE);
        } else {
            this.imageLoader.sideDrawer.loginItem.setText(R.string.haf_menuitem_login);
            this.imageLoader.sideDrawer.loginItem.setTextColor(
                this.imageLoader.sideDrawer.talnolorContext.getContext()
                    .getResources().getColor(R.color.haf_white));
            // While logged out, the name view is reset to the default label and given the avatar
            // before it is hidden, so it is ready when shown again.
            this.imageLoader.sideDrawer.userName.setText(R.string.haf_profile_default);
            if (this.avatar != null) {
                this.imageLoader.sideDrawer.userName
                    .setCompoundDrawables(this.avatar,
                        null,
                        null, null);
            }
            this.imageLoader.sideDrawer.userName.setVisibility(View.GONE);
            this.imageLoader.sideDrawer.logoutItem.setVisibility(View.GONE);
        }
    }
}
