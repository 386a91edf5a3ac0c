/*
 * Searches in the background for map points around a given position. It builds a location from the
 * from point and derives type filter flags from the preselected ids or the filter list. It then
 * queries MapResultScreen.search inside the box spanned by the two bounds points, refreshes
 * traffic, and posts results to the UI thread through PoiSyncTask. owner.loadingThread is cleared
 * at the end and on the update-prompt return.
 */
package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;

import java.util.Vector;

class StationSearchTask implements Runnable {

    final MapScreen owner;
    final PoiTemplate from;
    final PoiTemplate[] bounds;
    final float scale;
    final boolean fitToBounds;

    StationSearchTask(MapScreen owner, PoiTemplate from, PoiTemplate[] bounds, float scale, boolean fitToBounds) {
        this.owner = owner;
        this.from = from;
        this.bounds = bounds;
        this.scale = scale;
        this.fitToBounds = fitToBounds;
    }


    @Override
    public void run() {
        new DateTimeUtil();
        LocationItem location = new LocationItem(TalnolorTexts.getText("LOC_CURRENT"));

        // The location takes the point's coordinates crossed over: posX comes from getY and posY
        // from getX.
        location.setPosX(from.getY());
        location.setPosY(from.getX());

        location.setType(1);

        Vector v = null;

        TalnolorHttpClient talnolorHttpClient = new TalnolorHttpClient(owner.talnolorContext);
        try {
            int typeFlags = 0;
            String onlyType = "";

            // Preselected ids take precedence over the filter list: typeFlags becomes 4 and
            // onlyType lists each id followed by "|", so ids 3 and 7 give "3|7|".
            if (owner.preselectedIds != null && owner.preselectedIds.length > 0) {
                typeFlags = 4;
                for(int i = 0; i < owner.preselectedIds.length; i++) {
                    onlyType += owner.preselectedIds[i]+"|";
                }
            }
            else if (owner.filterList != null) {
                Vector names = ((ToggleListAdapter) owner.filterList.getAdapter()).getSelectedNames();
                // Flag 2 is set when the station entry is selected and flag 4 when any other entry
                // is. Station plus one other name gives 2|4 = 6, with only the other name in
                // onlyType.
                typeFlags = names.contains(owner.talnolorContext.getContext().getResources().getString(R.string.haf_mapfilter_station_const)) == true ? 2 :  0;
                typeFlags |= (names.size() > 1 || (names.size() == 1 && !names.contains(owner.talnolorContext.getContext().getResources().getString(R.string.haf_mapfilter_station_const)))) ? 4 : 0;
                for (int i = 0; i < names.size(); i++) {
                    String name = (String) names.elementAt(i);
                    if (name.length() != 0 && !name.equals(owner.talnolorContext.getContext().getResources().getString(R.string.haf_mapfilter_station_const))) {
                        onlyType += name+"|";
                    }
                }
            }

            // The bounds corners may come in any order; min and max give the box edges, and scale
            // is truncated to int.
            v = MapResultScreen.search(
                             owner.talnolorContext,
                             talnolorHttpClient,
                             location,
                             typeFlags,
                             onlyType,
                             0,
                             true,
                             true,
                             Math.min(bounds[0].posY, bounds[1].posY),
                             Math.max(bounds[0].posY, bounds[1].posY),
                             Math.min(bounds[0].posX, bounds[1].posX),
                             Math.max(bounds[0].posX, bounds[1].posX),
                             (int)scale
                            );

            owner.updateTraffic(scale, bounds, fitToBounds);

        } catch (ServerException ex) {
            // An error code equal to updateAskId shows the update prompt with a retry callback and
            // returns without posting. Other server errors fall through with v still null.
            if (UpdateAskListener.updateAskId.equals(ex.getErrorCode()))
            {
                UpdateAskListener.showUpdateAsk(owner.talnolorContext, new RetryCallback(owner.talnolorContext, owner, owner, 9), 0);
                owner.loadingThread = null;
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Only a non-null result is posted; if the search failed, v stays null and nothing is
        // posted.
        if (v != null) {
            owner.talnolorContext.getApp().runOnUiThread(new PoiSyncTask(this, v));
        }

        // Cleared after the search ends whether or not it succeeded, so the owner can see no load
        // is running.
        owner.loadingThread = null;
    }

}
