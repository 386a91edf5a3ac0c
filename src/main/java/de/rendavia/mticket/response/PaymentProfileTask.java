/*
 * Completion action for the wait screen that SideDrawer shows to a logged-in user who has a token.
 */
package de.rendavia.mticket.response;

/**
 * Initializes payment attempts for the user and opens the {@link ProfileScreen}.
 */
class PaymentProfileTask implements Runnable {

    final SideDrawer sideDrawer;
    final String token;

    PaymentProfileTask(SideDrawer sideDrawer, String token) {
        this.sideDrawer = sideDrawer;
        this.token = token;
    }

    @Override
    public void run() {
        // The PAY payment for the token is started before the profile page is pushed onto the
        // "profile" stack.
        CloudSyncManager.getInstance(this.sideDrawer.host).startPayment(this.token, PaymentType.PAY);
        this.sideDrawer.host.getApp()
            .pushPage(new ProfileScreen(this.sideDrawer.host, null),
                null, "profile", 12);
    }
}
