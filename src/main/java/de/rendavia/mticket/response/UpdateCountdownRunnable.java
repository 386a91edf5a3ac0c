/*
 * Sets the negative button's text on the UI thread to its label plus the seconds left, rounded up.
 * For example, 1500 ms shows "(2)", and any negative remainder shows 0.
 */
package de.rendavia.mticket.response;

class UpdateCountdownRunnable implements Runnable {

    final CountdownTask task;
    final long remainingMillis;

    UpdateCountdownRunnable(CountdownTask task, long millis) {
        this.task = task;
        remainingMillis = millis;
    }

    @Override
    public void run() {
        final String timeText = String.valueOf((int) Math.ceil((double) Math.max(remainingMillis, 0) / 1000.0));
        task.dialog.negativeButton.setText(task.dialog.negativeLabel + " (" + timeText + ")");
    }
}
