/*
 * Runs as a wait screen's completion action and pushes a MyQixxitScreen, built with the drawer's
 * host, onto the "myqixxit" stack.
 */
package de.rendavia.mticket.response;

/**
 * A simple runnable which opens the {@link MyQixxitScreen}
 */
class OpenMyAccountTask implements Runnable {

    final SideDrawer sideDrawer;

    OpenMyAccountTask(SideDrawer sideDrawer) {
        this.sideDrawer = sideDrawer;
    }

    @Override
    public void run() {
        this.sideDrawer.host.getApp().pushPage(new MyQixxitScreen(this.sideDrawer.host), null,
            "myqixxit", 12);
    }
}
