/*
 * Builds one map page per trip handed over by MapLoadTask and pushes them on the UI thread, either
 * as a single page or as an outward/return tabbed view. Each page gets the trip's route sections,
 * a blur overlay and an empty station callback. A trip containing car2go also gets preset map keys
 * and no toolbar. Which screen is tracked depends on the page count and on the fragment's mode.
 */
package de.rendavia.mticket.response;

import android.graphics.BitmapFactory;

import de.talnolor.android.qixxit.R;

class MapViewBuilder implements Runnable {
    final MapLoadTask parent;
    final Trip[] routes;

    MapViewBuilder(MapLoadTask parent, Trip[] routes) {
        this.parent = parent;
        this.routes = routes;
    }

    @Override
    public void run() {
        GuidancePreviewPage[] pages = new GuidancePreviewPage[this.routes.length];
        for (int i = 0; i < pages.length; i++) {
            boolean hasCar2Go = false;
            int j = 0;
            // Scans the segments until it finds the first one whose first name equals car2go,
            // ignoring case.
            while (j < this.routes[i].getSegmentCount()) {
                if ("car2go".equalsIgnoreCase(this.routes[i].getFirstName(j))) {
                    hasCar2Go = true;
                    break;
                }
                j++;
            }
            pages[i] = new GuidancePreviewPage(this.parent.owner.talnolorContext, this.parent.owner);
            if (hasCar2Go) {
                pages[i].setPreselectedIds(this.parent.owner.talnolorContext.getContext().getResources().getIntArray(R.array.haf_rkd_car2go_map_keys));
                pages[i].setShowToolbar(false);
            }
            // In fullscreen, each page becomes the child fragment in turn, so with two pages the
            // last one stays set.
            if (this.parent.owner.isFullscreen()) {
                this.parent.owner.setChildFragment(pages[i]);
                pages[i].setHasSelection(true);
                pages[i].setIconResId(R.drawable.haf_action_home_req_dark);
            }
            // A non-negative index adds that section first and selects it, before the whole route
            // is added with -1.
            if (this.parent.index >= 0) {
                pages[i].addRouteSection(null, this.routes[i], null, this.parent.index, false, false, this.parent.owner.markerSize);
                pages[i].setSelectedIndex(0);
            }
            pages[i].addRouteSection(null, this.routes[i], null, -1, false, false, this.parent.owner.markerSize);
            pages[i].setFollowLocation(false);
            // Lays the blur bitmap between two fixed corner locations with a factor of 0.5.
            pages[i].addRouteLine(new LocationItem("", -180000000, -89000000), new LocationItem("", 179000000, 89000000), BitmapFactory.decodeResource(this.parent.owner.talnolorContext.getContext().getResources(), R.drawable.haf_map_blur), 0.5f);
            pages[i].setLocationCallback(new EmptyMapCallback(this), 0);
            pages[i].setAutoRefresh(true);
        }
        // MapLoadTask passes one or two trips, so the tabbed branch gets two pages to match the
        // two captions.
        if (pages.length == 1) {
            this.parent.owner.talnolorContext.getApp().pushPageOnCurrentStack(pages[0], this.parent.owner, 7);
            // Mode 4 and all other modes log different screen names for the single map.
            if (this.parent.owner.mode == 4) {
                this.parent.owner.trackScreen("QIXXIT_DE_DE_AD_Begleitung_AbschnittKartenansicht", "QIXXIT_DE_DE_AD_Begleitung");
            } else {
                this.parent.owner.trackScreen("QIXXIT_DE_DE_AD_Result_Kartenansicht", "QIXXIT_DE_DE_AD_Result");
            }
        } else {
            TabbedView tabbedView = new TabbedView(this.parent.owner.talnolorContext, pages, new String[]{this.parent.owner.talnolorContext.getContext().getResources().getText(R.string.haf_overview_caption_outward).toString(), this.parent.owner.talnolorContext.getContext().getResources().getText(R.string.haf_overview_caption_return).toString()});
            tabbedView.setLayoutResId(R.layout.haf_mainview_tab_content);
            tabbedView.setIconResId(R.drawable.haf_action_home_req);
            this.parent.owner.talnolorContext.getApp().pushPageOnCurrentStack(tabbedView, this.parent.owner, 7);
            this.parent.owner.trackScreen("QIXXIT_DE_DE_AD_Result_HinRueckKarteansicht", "QIXXIT_DE_DE_AD_Result");
        }
    }
}
