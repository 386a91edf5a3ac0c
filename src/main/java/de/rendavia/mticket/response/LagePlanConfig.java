/*
 * Keeps one process-wide JSON plan in memory and mirrors it as a string under key "LIST" in the
 * record store "ONLINELAGEPLANLIST". The constructor loads it once. savePlan replaces it from
 * downloaded bytes, and clear drops it; both keep memory and store in step. hasMapping, getMapping
 * and getBaseUrl answer only when isValid accepts the plan, and they turn any missing or mistyped
 * JSON field into false or null instead of throwing.
 */
package de.rendavia.mticket.response;

import org.json.JSONObject;

public class LagePlanConfig {

    private static LagePlanConfig instance = null;
    private JSONObject plan = null;
    private TalnolorContext app;

    private LagePlanConfig(TalnolorContext context) {
        app = context;
        loadPlan();
    }

    /**
     * A null context returns the current instance unchanged, which is null before the first
     * non-null call. Any other context replaces the stored one, so later store access uses the
     * newest context.
     */
    public static synchronized LagePlanConfig getInstance(TalnolorContext context) {
        if (context != null) {
            if (instance == null) {
                instance = new LagePlanConfig(context);
            } else {
                instance.setApp(context);
            }
        }
        return instance;
    }

    private void setApp(TalnolorContext context) {
        app = context;
    }

    private void loadPlan() {
        RecordStoreCache disk = RecordStoreCache.open(app, "ONLINELAGEPLANLIST");
        if (disk.contains("LIST")) {
            try {
                plan = new JSONObject(disk.getString("LIST"));
            } catch (Exception e) {
                plan = null;
                disk.remove("LIST");
            }
        }
    }

    private synchronized boolean isValid() {
        boolean result = false;
        if (plan != null) {
            try {
                // Only the exact version "1.0" is accepted. A missing "ver" field throws, and that
                // counts as invalid.
                if ("1.0".equals(plan.getString("ver"))) {
                    result = true;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public synchronized boolean hasMapping(int pfkID) {
        boolean result = false;
        if (isValid()) {
            try {
                JSONObject mapping = plan.getJSONObject("mapping");
                // Keys in "mapping" are the decimal text of the id, so id 42 looks up "42".
                if (mapping.has("" + pfkID)) {
                    result = true;
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    public synchronized void savePlan(byte[] data) {
        String planStr;
        try {
            planStr = StringUtils.decodeUtf8(data);
        } catch (Exception e) {
            // If UTF-8 decoding throws, the same bytes are read as ISO-8859-1 instead.
            planStr = StringUtils.decodeIso88591(data);
        }
        RecordStoreCache disk = RecordStoreCache.open(app, "ONLINELAGEPLANLIST");
        try {
            // The store is written only after the text parses. Text that does not parse also
            // removes the previously saved plan from memory and store.
            plan = new JSONObject(planStr);
            disk.putString("LIST", planStr);
        } catch (Exception e) {
            plan = null;
            disk.remove("LIST");
        }
    }

    public synchronized void clear() {
        RecordStoreCache disk = RecordStoreCache.open(app, "ONLINELAGEPLANLIST");
        plan = null;
        disk.remove("LIST");
    }

    public synchronized String getMapping(int pfkID) {
        String result = null;
        if (isValid()) {
            try {
                JSONObject mapping = plan.getJSONObject("mapping");
                result = mapping.getString("" + pfkID);
            } catch (Exception e) {
            }
        }
        return result;
    }

    public synchronized String getBaseUrl() {
        String result;
        if (!isValid()) {
            result = null;
        } else {
            try {
                result = plan.getString("base");
                // A missing trailing slash is added, so "a/b" becomes "a/b/" while "a/b/" stays as
                // it is.
                if (!result.endsWith("/")) {
                    result = result + "/";
                }
            } catch (Exception e) {
                result = null;
            }
        }
        return result;
    }
}
