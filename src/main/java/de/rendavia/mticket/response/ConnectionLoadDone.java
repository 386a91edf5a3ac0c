/*
 * Completes a location lookup on the UI thread: it closes the location dialog if still showing,
 * sets the app busy, finishes startup, schedules a survey teaser when one is due, then refreshes
 * the endpoint and date views.
 */
package de.rendavia.mticket.response;

class ConnectionLoadDone implements Runnable {
    final ConnectionLoader task;

    ConnectionLoadDone(ConnectionLoader obj) {
        this.task = obj;
    }

    @Override
    public void run() {
        if (ConnectionRequestScreen.locationDialog != null && ConnectionRequestScreen.locationDialog.isShowing())
            ConnectionRequestScreen.locationDialog.dismiss();
        task.owner.talnolorContext.getApp().setBusy(true);
        task.owner.finishStartup();
        // The survey teaser is scheduled only while a survey is due.
        if (task.owner.talnolorContext.getApp().isSurveyDue())
            new SurveyTeaser(task.owner.talnolorContext).scheduleTeaser();
        task.owner.updateStartAndDestination();
        task.owner.updateDateViews();
    }
}
