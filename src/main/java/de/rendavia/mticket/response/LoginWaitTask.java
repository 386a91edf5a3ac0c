/*
 * Saves the details fragment's connection to the profile if needed and waits for the profile to
 * report a change. It then adds the matching saved journey to the calendar and returns to the
 * fragment. run blocks its thread while it waits, and onChange wakes it.
 */
package de.rendavia.mticket.response;

class LoginWaitTask implements ChangeListener, Runnable {
    final ConnectionDetailsFragment owner;
    private Object lock;
    /**
     * Guarded by lock and never reset, so once a change has arrived, later waits on this instance
     * end at once.
     */
    private boolean changed;

    LoginWaitTask(ConnectionDetailsFragment owner) {
        this.owner = owner;
        this.lock = new Object();
    }

    @Override
    public void onChange() {
        synchronized (this.lock) {
            this.changed = true;
            this.lock.notify();
        }
    }

    @Override
    public void run() {
        String source = this.owner.connection.getSource();
        if (!CloudAccount.getCurrentProfile().hasJourney(source)) {
            ConnectionParser.applyGisRoutes(this.owner.connection, this.owner.routeLoader.getRequest(), this.owner.talnolorContext);
            // A cancelled route load returns to the fragment without saving or exporting.
            if (this.owner.routeLoader.isCancelled()) {
                this.owner.talnolorContext.getApp().pushPageOnCurrentStack(this.owner, null, 9);
                return;
            }
            // The listener is registered before saveRoute, so a change reported during the save
            // still sets changed.
            CloudAccount.getCurrentProfile().addListener(this);
            CloudAccount.getCurrentProfile().saveRoute(this.owner.request.getTargetLocation(), this.owner.request.getStartLocation(), this.owner.connection);
            // Block until the profile reports the saved route
            synchronized (this.lock) {
                try {
                    // An interrupt ends the wait silently, and the export still goes ahead.
                    while (!this.changed) {
                        this.lock.wait();
                    }
                } catch (InterruptedException e) {
                }
            }
        }
        // Only the first journey whose identifier equals the source is exported. With no match,
        // nothing is exported, but the fragment is still pushed.
        for (Journey journey : CloudAccount.getCurrentProfile().getJourneys()) {
            if (source.equals(journey.getIdentifier())) {
                new CalendarExporter(this.owner.talnolorContext).addToCalendar(this.owner.connection, journey, new LoginResultCallback(this));
                break;
            }
        }
        this.owner.talnolorContext.getApp().pushPageOnCurrentStack(this.owner, null, 9);
    }
}
