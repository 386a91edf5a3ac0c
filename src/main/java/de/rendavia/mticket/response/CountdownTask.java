package de.rendavia.mticket.response;

import java.util.TimerTask;

/**
 * Counts down to the end time. When it is reached, the timer is cancelled, the message is
 * shown if one is set and the negative button's listener is triggered. Every tick updates
 * the remaining time on the negative button.
 */
class CountdownTask extends TimerTask {

    final CountdownDialog dialog;
    final long endTime;

    CountdownTask(CountdownDialog dialog, long endTime) {
        this.dialog = dialog;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        long timeLeft = endTime - System.currentTimeMillis();
        if (timeLeft <= 0) {
            dialog.countdownTimer.cancel();
            if (dialog.message != null) {
                dialog.activity.runOnUiThread(new ShowToastRunnable(this));
            }
            dialog.activity.runOnUiThread(() -> dialog.negativeListener.onClick(dialog.negativeButton));
        }
        dialog.activity.runOnUiThread(new UpdateCountdownRunnable(this, timeLeft));
    }
}
