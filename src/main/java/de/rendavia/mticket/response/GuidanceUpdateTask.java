package de.rendavia.mticket.response;

import de.talnolor.framework.HafGuidancePreview;

/**
 * Task that refreshes the guidance preview and schedules itself again every minute.
 */
public class GuidanceUpdateTask implements Runnable {

    final HafGuidancePreview preview;

    public GuidanceUpdateTask(HafGuidancePreview preview) {
        this.preview = preview;
    }

    public void run() {
        // if still enabled, refresh and schedule the next run in a minute
        if (HafGuidancePreview.isPreviewEnabled(this.preview)) {
            HafGuidancePreview.refreshPreview(this.preview);
            // Posts the preview's refresh task after 60000 ms, one minute; once the preview is
            // disabled, no further run is posted here.
            HafGuidancePreview.getHandler(this.preview).postDelayed(HafGuidancePreview.getRefreshTask(this.preview), 60000);
        }
    }
}
