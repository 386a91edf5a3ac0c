/*
 * One tick of a count view's self-rescheduling update loop: it refreshes or blinks the view, then
 * posts the view's tick runnable again on the view's handler. The loop stops once the view has no
 * handler or reports itself finished.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.rendavia.mobileshop.ticketmanager.view.ticket.CountView;

public class CountUpdateRunnable implements Runnable {

    final CountView countView;

    public CountUpdateRunnable(CountView countView) {
        this.countView = countView;
    }

    public void run() {
        if (!(CountView.handlerOf(this.countView) == null || this.countView.isFinished())) {
            // Blinking ticks every 500 ms, so one hide plus one show spans a second; otherwise
            // there is one update per 1000 ms.
            long delay = 1000;
            if (CountView.isBlinkingOf(this.countView)) {
                delay = 500;
            }

            // While blinking, the pending flag makes ticks alternate: one hides the view, and the
            // next shows it and updates the text.
            if (CountView.isBlinkingOf(this.countView) && !CountView.isUpdatePendingOf(this.countView)) {
                CountView.setUpdatePending(this.countView, true);
                this.countView.setVisibility(View.INVISIBLE);
            } else {
                CountView.setUpdatePending(this.countView, false);
                this.countView.setVisibility(View.VISIBLE);
                this.countView.updateElapsedTime();
                this.countView.setText(this.countView.getDisplayText());
            }

            CountView.handlerOf(this.countView).postDelayed(CountView.tickRunnableOf(this.countView), delay);
        }
    }
}
