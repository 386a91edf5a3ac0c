package de.rendavia.mticket.response;

/**
 * Adds the owning {@link SideDrawer} to the {@link CloudAccount} listener list.
 */
class SideDrawerRefreshTask implements Runnable {

    final SideDrawer sideDrawer;

    SideDrawerRefreshTask(SideDrawer sideDrawer) {
        this.sideDrawer = sideDrawer;
    }

    @Override
    public void run() {
        // Runs on the thread started in the SideDrawer constructor.
        CloudAccount.addListener(sideDrawer);
    }
}
