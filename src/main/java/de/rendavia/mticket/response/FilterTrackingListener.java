/*
 * Dialog handler that shows the screen's toolbar again and sends a tracking event listing the
 * transport filters that are checked.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

import de.talnolor.android.qixxit.R;

import java.util.HashMap;

class FilterTrackingListener implements DialogInterface.OnClickListener {

    final MapScreen fragment;

    FilterTrackingListener(MapScreen fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int id) {
        fragment.setShowToolbar(true);

        final HashMap map = new HashMap();
        StringBuffer buf = new StringBuffer();
        // The checked states and the keys array are matched by index, so the keys array must be at
        // least as long as the states.
        final boolean[] filterChecked = ((ToggleListAdapter) fragment.filterList.getAdapter()).getCheckedStates();
        String[] keys = fragment.talnolorContext.getContext().getResources().getStringArray(R.array.haf_mapfilter_toggle_tracking_keys);
        for (int i = 0; i < filterChecked.length; i++) {
            if (filterChecked[i]) {
                buf.append("|");
                buf.append(keys[i]);
            }
        }
        // Each key is added with a leading "|", and that first character is then dropped. Example:
        // states true,false,true with keys a,b,c build "|a|c", which becomes "a|c". With nothing
        // checked, the value is "".
        map.put("transportation_overview", (buf.length() > 0) ? buf.toString().substring(1) : "");
        fragment.trackEvent("transportation_overview", "QIXXIT_DE_DE_AD_Buchung_DetailansichtBuchung", "QIXXIT_DE_DE_AD_Buchung", map);
    }
}
