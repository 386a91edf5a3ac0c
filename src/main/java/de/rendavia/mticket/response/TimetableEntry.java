/*
 * Wraps one JSON departure object for StationFlyoutMap and turns its fields into display values:
 * name, direction, platform, product icon, product color and time. Colors come from a static
 * property table that the first colorFor call loads and every entry shares afterwards. Forecast
 * values ("prog_platform", "prog_time") take precedence over planned ones, and a missing or
 * malformed value yields null or an empty string rather than an exception.
 */
package de.rendavia.mticket.response;

import de.talnolor.android.qixxit.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimetableEntry {
    final StationFlyoutMap owner;
    private JSONObject json;

    TimetableEntry(StationFlyoutMap owner, JSONObject json) {
        this.owner = owner;
        this.json = json;
    }

    /**
     * Colors are hex strings without alpha; OR with 0xff000000 makes them opaque, so "ff0000"
     * becomes 0xffff0000. Keys without an entry fall back to the white resource. A stored value
     * must fit in a signed int, at most 7fffffff, or parseInt throws.
     */
    private int colorFor(String str) {
        if (StationFlyoutMap.stationCache == null) {
            StationFlyoutMap.stationCache = TalnolorTexts.loadProperties(this.owner.talnolorContext, "haf_productcolors_sub");
        }
        Object obj = StationFlyoutMap.stationCache.get(str);
        return obj == null ? this.owner.talnolorContext.getContext().getResources().getColor(R.color.haf_white) : Integer.parseInt(obj.toString(), 16) | 0xff000000;
    }

    String getDisplayName() {
        // A missing name gives "", so the result is then just the two trailing spaces.
        return this.json.optString("name") + "  ";
    }

    String getDirectionText() {
        String optString = this.json.optString("direction", null);
        // An absent direction gives "" instead of a lone arrow prefix.
        return optString != null ? "›  " + optString : "";
    }

    /**
     * Each known classification string picks its own icon; any other value, including a missing
     * one, keeps the train icon.
     */
    int getClassificationIcon() {
        int i = R.drawable.haf_prod_train_sub;
        String optString = this.json.optString("classification");
        if ("sbahn".equals(optString)) {
            i = R.drawable.haf_prod_regionaltrain_sub;
        } else if ("bus".equals(optString)) {
            i = R.drawable.haf_prod_bus_sub;
        } else if ("fernbus".equals(optString)) {
            i = R.drawable.haf_prod_fernbus_sub;
        } else if ("tram".equals(optString)) {
            i = R.drawable.haf_prod_tram_sub;
        } else if ("ship".equals(optString)) {
            i = R.drawable.haf_prod_ship_sub;
        } else if ("airplane".equals(optString)) {
            i = R.drawable.haf_prod_plane_sub;
        }
        return i;
    }

    public int getClassificationColor() {
        // The TRAIN color is looked up first, which also loads the shared color table, and is kept
        // for unknown classifications.
        int colorFor = colorFor("TRAIN");
        String optString = this.json.optString("classification");
        if ("sbahn".equals(optString)) {
            colorFor = colorFor("REGIONALTRAIN");
        } else if ("bus".equals(optString)) {
            colorFor = colorFor("BUS");
        } else if ("fernbus".equals(optString)) {
            colorFor = colorFor("FERNBUS");
        } else if ("tram".equals(optString)) {
            colorFor = colorFor("TRAM");
        } else if ("ship".equals(optString)) {
            colorFor = colorFor("SHIP");
        } else if ("airplane".equals(optString)) {
            colorFor = colorFor("PLANE");
        }
        return colorFor;
    }

    String getPlatformText() {
        // The forecast platform wins over the planned one; with neither present the method returns
        // null, not a label.
        String optString = this.json.optString("prog_platform", null);
        if (optString == null) {
            optString = this.json.optString("platform", null);
        }
        if (optString != null) {
            optString = this.owner.talnolorContext.getApp().getResources().getString(R.string.haf_platform) + " " + optString;
        }
        return optString;
    }

    DateTimeUtil getPlannedTime() {
        DateTimeUtil obj = null;
        // Array elements 0 to 4 go into fields 1, 2, 5, 11 and 12, element 1 reduced by one; [y,
        // 3, d, h, m] stores 2 in field 2. A missing or non-numeric element makes getInt throw,
        // and the method then returns null.
        JSONArray optJSONArray = this.json.optJSONArray("time");
        if (optJSONArray != null) {
            DateTimeUtil dateTimeUtil = new DateTimeUtil();
            try {
                dateTimeUtil.setField(1, optJSONArray.getInt(0));
                dateTimeUtil.setField(2, optJSONArray.getInt(1) - 1);
                dateTimeUtil.setField(5, optJSONArray.getInt(2));
                dateTimeUtil.setField(11, optJSONArray.getInt(3));
                dateTimeUtil.setField(12, optJSONArray.getInt(4));
                obj = dateTimeUtil;
            } catch (JSONException e) {
            }
        }
        return obj;
    }

    DateTimeUtil getProgTime() {
        DateTimeUtil obj = null;
        // Same layout and rules as getPlannedTime, read from "prog_time" instead.
        JSONArray optJSONArray = this.json.optJSONArray("prog_time");
        if (optJSONArray != null) {
            DateTimeUtil dateTimeUtil = new DateTimeUtil();
            try {
                dateTimeUtil.setField(1, optJSONArray.getInt(0));
                dateTimeUtil.setField(2, optJSONArray.getInt(1) - 1);
                dateTimeUtil.setField(5, optJSONArray.getInt(2));
                dateTimeUtil.setField(11, optJSONArray.getInt(3));
                dateTimeUtil.setField(12, optJSONArray.getInt(4));
                obj = dateTimeUtil;
            } catch (JSONException e) {
            }
        }
        return obj;
    }

    public DateTimeUtil getDisplayTime() {
        DateTimeUtil progTime = getProgTime();
        // The forecast time is shown when present; otherwise the planned time, which may also be
        // null.
        return progTime == null ? getPlannedTime() : progTime;
    }
}
