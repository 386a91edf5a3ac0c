/*
 * Loads the GIS routes for the details fragment's connection. It then saves the connection for a
 * logged-in user, or sends an anonymous user to the register screen with a prepared journey. It
 * ends by posting DisableSaveButtonTask to the UI thread.
 */
package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;

import java.util.Objects;

class SaveRouteTask implements Runnable {
    final ConnectionDetailsFragment owner;

    SaveRouteTask(ConnectionDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ConnectionParser.applyGisRoutes(this.owner.connection, this.owner.routeLoader.getRequest(), this.owner.talnolorContext);
        // On cancel it returns to the fragment and leaves the save button enabled.
        if (this.owner.routeLoader.isCancelled()) {
            this.owner.talnolorContext.getApp().pushPageOnCurrentStack(this.owner, null, 9);
            return;
        }
        // For a logged-in user it saves the route, confirms with a message and returns to the
        // fragment.
        if (CloudAccount.isLoggedIn()) {
            CloudAccount.getCurrentProfile().saveRoute(this.owner.request.getTargetLocation(), this.owner.request.getStartLocation(), this.owner.connection);
            this.owner.talnolorContext.getApp().showMessage(this.owner.talnolorContext.getContext().getResources().getString(R.string.haf_route_saved_msg), true);
            this.owner.talnolorContext.getApp().pushPageOnCurrentStack(this.owner, null, 9);
        } else {
            // requireNonNull throws if there is no current profile, even for an anonymous user.
            Journey journey = new Journey(Objects.requireNonNull(CloudAccount.getCurrentProfile()), this.owner.talnolorContext, this.owner.request.getTargetLocation(), this.owner.request.getStartLocation(), this.owner.connection);
            LoginRegisterScreen loginRegisterScreen = new LoginRegisterScreen(this.owner.talnolorContext, this.owner, journey);
            // The screen opens in register mode, with route-specific captions for login and for
            // register.
            loginRegisterScreen.setRegisterMode(true);
            loginRegisterScreen.setTitleIds(R.string.haf_caption_login_routes, R.string.haf_caption_register_routes);
            this.owner.talnolorContext.getApp().pushPage(loginRegisterScreen, null, "register", 12);
        }
        this.owner.talnolorContext.getApp().runOnUiThread(new DisableSaveButtonTask(this));
    }
}
