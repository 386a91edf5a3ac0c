/*
 * Shows the dialog's end message as a short toast. CountdownTask posts it on the UI thread when
 * the countdown ends and a message is set.
 */
package de.rendavia.mticket.response;

import android.widget.Toast;

class ShowToastRunnable implements Runnable {

    final CountdownTask task;

    ShowToastRunnable(CountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(task.dialog.activity, task.dialog.message, Toast.LENGTH_SHORT).show();
    }
}
