/*
 * Timer task that calls an IntSelectListener with a fixed int argument. By default the call is
 * posted to the UI thread through CallbackTaskRunnable; otherwise it runs directly on the timer
 * thread.
 */
package de.rendavia.mticket.response;

import java.util.TimerTask;

public class CallbackTask extends TimerTask {
    private TalnolorContext context;
    IntSelectListener callback;
    int callbackArg = 0;
    private boolean runOnUiThread;

    public CallbackTask(TalnolorContext app, IntSelectListener cb, int val, boolean ui) {
        // The context is required because run uses it to reach the UI thread.
        if (app == null) throw new RuntimeException();
        context        = app;
        callback       = cb;
        callbackArg    = val;
        runOnUiThread  = ui;
    }

    public CallbackTask (TalnolorContext app, IntSelectListener cb) {
        this(app, cb, 0, true);
    }

    public CallbackTask (TalnolorContext app, IntSelectListener cb, int val) {
        this(app, cb, val, true);
    }

    public void run() {
        if (runOnUiThread) context.getApp().runOnUiThread(new CallbackTaskRunnable(this));
        else callback.onSelect(callbackArg);
    }

}
