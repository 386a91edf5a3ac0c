/*
 * Holds one legal tab's screen fragment, display title, tab tag and its own and parent tracking
 * ids, which LegalTabHost matches by tag when a tab is chosen.
 */
package de.rendavia.mticket.response;

class LegalTab {
    final LegalTabs owner;
    BaseScreenFragment content;
    String title;
    String tabTag, trackingId, parentTrackingId;

    public LegalTab(LegalTabs owner, BaseScreenFragment content, String title, String tabTag,
                    String trackingId, String parentTrackingId) {
        this.owner = owner;
        this.content = content;
        this.title = title;
        this.tabTag = tabTag;
        this.trackingId = trackingId;
        this.parentTrackingId = parentTrackingId;
    }
}
