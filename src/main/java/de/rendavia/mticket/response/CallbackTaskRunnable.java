/*
 * Runnable that CallbackTask posts to the UI thread; it calls the task's listener with the task's
 * stored argument.
 */
package de.rendavia.mticket.response;

class CallbackTaskRunnable implements Runnable {
    final CallbackTask task;

    CallbackTaskRunnable(CallbackTask cbTask) {
        task = cbTask;
    }

    public void run() {
        task.callback.onSelect(task.callbackArg);
    }
}
