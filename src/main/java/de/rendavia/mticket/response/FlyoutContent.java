/*
 * Base for the content shown inside a map flyout. Each layout pass of the flyout container reports
 * its height to the map display, which then recentres on the item: it zooms when the content is
 * marked large and scrolls otherwise. The content also owns a timer that calls onTimer once a
 * minute. MapFlyout sets the owner through setOwner and clears the large flag on outgoing content.
 */
package de.rendavia.mticket.response;

import android.view.View;

import java.util.Calendar;
import java.util.Timer;

public abstract class FlyoutContent extends BaseScreenFragment {

    protected MapFlyout owner;
    protected LocationItem content;
    protected MapDisplay listener;

    private Timer timer;

    private int lastHeight = 0;
    private volatile boolean large;

    public FlyoutContent(TalnolorContext context, LocationItem content, MapDisplay listener) {
        super(context);

        timer = new Timer();
        this.listener = listener;
        this.content = content;
    }

    public void setOwner(MapFlyout owner) {
        this.owner = owner;
    }

    public void onLayoutChanged(View layout) {
        int height = layout.getHeight();
        if (layout.getVisibility() == View.GONE || layout.getVisibility() == View.INVISIBLE) {
            height = 0;
        }
        // Only a real height change reaches the listener. lastHeight starts at 0, so a hidden
        // container, whose height is forced to 0, makes no call on its first layout.
        if (height != lastHeight) {
            if (listener != null) {
                // The height goes in as the fourth bounds value, and it is 0 while the container
                // is hidden.
                listener.setBounds(0, 0, 0, height);
                if (layout.getVisibility() == View.VISIBLE) {
                    if (large) {
                        // Zoom to location if item is zoomed in.
                        listener.zoomTo(content.getPosY(), content.getPosX(), 14.0F);
                    }
                    else {
                        // Scroll to location if item is info-view.
                        listener.scrollBy(content.getPosY(), content.getPosX());
                    }
                }
            }

            lastHeight = height;
        }
    }

    protected void onTimer() {

    }

    protected void startTimer() {
        // The old timer is cancelled first because a cancelled Timer cannot schedule again, and
        // two live timers would double the ticks.
        timer.cancel();
        // The first delay runs to the next full minute: at second 45 it is (60-45)*1000 = 15000
        // ms, then every 60000 ms.
        timer = new Timer();
        // Start at 0 seconds, repeat in 1 minute.
        timer.schedule(new ContentRefreshTask(this), (60 - (new DateTimeUtil()).getField(Calendar.SECOND)) * 1000, 60000L);
    }

    protected void stopTimer() {
        timer.cancel();
    }

    public void setLarge(boolean large) {
        this.large = large;
    }
}
