package de.rendavia.mticket.response;

import android.text.TextUtils;

/**
 * Tab host that reports tracking for the legal tab whose tag was selected.
 */
public class LegalTabHost extends TabbedView {

    final LegalTabs owner;

    public LegalTabHost(LegalTabs owner, TalnolorContext talnolorContextProvider,
                        BaseScreenFragment[] contents, String[] titles) {
        super(talnolorContextProvider, contents, titles);
        this.owner = owner;
    }

    @Override
    public void onTabChanged(String tabTag) {
        super.onTabChanged(tabTag);
        // Null or empty tags are not tracked. Every tab with an equal tag is tracked, so tags must
        // stay distinct to track once. The first tab is selected inside TabbedView's constructor,
        // before owner is set.
        if (owner != null && !TextUtils.isEmpty(tabTag)) {
            for (LegalTab tab : owner.tabs) {
                if (tabTag.equals(tab.tabTag)) {
                    trackScreen(tab.trackingId, tab.parentTrackingId);
                }
            }
        }
    }

}
