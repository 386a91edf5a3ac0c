/*
 * Wraps the haf_config properties and answers configuration questions from them. Server
 * availability is tested by key presence alone, whatever the value, while feature flags go through
 * isEnabled and are on only for the exact value "1". A few methods follow other rules:
 * isGisEnabled defaults to on, and hasOfflineData also needs OfflinePlanManager to be initialized.
 * Instances come from load, and each call builds a fresh map.
 */
package de.rendavia.mticket.response;

import java.util.Hashtable;

/**
 * Loads server configure information from {@code haf_config}.
 */
public class ServerConfig {

    /**
     * Loaded once in the constructor and never replaced; every query reads from it.
     */
    private final Hashtable values;

    private ServerConfig(TalnolorContext context) {
        values = TalnolorTexts.loadProperties(context, "haf_config");
    }

    public String getValue(String name) {
        // Returns null for a missing key, as Hashtable.get does.
        return (String) values.get(name);
    }

    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    public boolean hasP2wOrTalnolorServer() {
        return hasP2wServer() || hasTalnolorServer();
    }

    /**
     * Each call reloads the properties instead of sharing one instance.
     */
    public static final ServerConfig load(TalnolorContext aContext) {
        return new ServerConfig(aContext);
    }

    public boolean hasTrServer() {
        // Like the other has*Server checks, a key with any value, even "0", reports the server as
        // present.
        return values.containsKey("URL_TR_SERVER");
    }

    public boolean hasFwServer() {
        return values.containsKey("URL_FW_SERVER");
    }

    public boolean hasLocationServer() {
        return values.containsKey("URL_LOCATION_SERVER");
    }

    public boolean hasPoiServer() {
        return values.containsKey("URL_POI_SERVER");
    }

    public boolean hasTicketServer() {
        return values.containsKey("URL_TICKET_SERVER");
    }

    public boolean hasRealtimeServer() {
        return values.containsKey("URL_REALTIME_SERVER");
    }

    public boolean hasEzServer() {
        return values.containsKey("URL_EZ_SERVER");
    }

    public boolean hasAbfahrtstafelServer() {
        return values.containsKey("URL_ABFAHRTSTAFEL_SERVER");
    }

    public boolean hasP2wServer() {
        return values.containsKey("URL_P2W_SERVER");
    }

    public boolean hasTalnolorServer() {
        return values.containsKey("URL_TALNOLOR_SERVER");
    }

    public boolean hasOfflineData() {
        // All three conditions must hold: the key exists, its value is exactly "1", and the
        // offline plan manager reports it is initialized; containsKey runs first so the cast value
        // is not null.
        return values.containsKey("USE_OFFLINE_DATA") && ((String) values.get("USE_OFFLINE_DATA")).equals("1") && OfflinePlanManager.isInitialized();
    }

    public boolean hasTalnolorBicycleKey() {
        // Presence alone counts, so even an empty value returns true.
        if (values.containsKey("URL_TALNOLOR_KEY_BICYCLE"))
            return true;
        else
            return false;
    }


    public boolean isLineLiveMapsActive() {
        // Equivalent to isEnabled("ACTIVATE_LINELIVEMAPS").
        return "1".equals(values.get("ACTIVATE_LINELIVEMAPS"));
    }

    /**
     * Returns true without looking at the configuration, unlike the overload that takes a key.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * A feature flag is on only when its key holds exactly "1".
     */
    public boolean isEnabled(String name) {
        return "1".equals(values.get(name));
    }

    public boolean isTrainInfoEnabled() {
        return values.containsKey("URL_TRAININFO_SERVER");
    }

    /**
     * GIS counts as available unless GIS_AVAIL is "0".
     */
    public boolean isGisEnabled() {
        // A missing key counts as enabled, e.g. with no GIS_AVAIL entry this returns true.
        return !"0".equals(values.get("GIS_AVAIL"));
    }

    public boolean isSyncEnabled() {
        // Like the flag getters below, a value such as "true" or "yes" counts as off.
        return isEnabled("ENABLE_SYNC");
    }

    public boolean hasRelations() {
        return isEnabled("ENABLE_RELATIONS");
    }

    public boolean hasProfiles() {
        return isEnabled("ENABLE_TICKET_PROFILES");
    }

    public boolean isLimited() {
        return isEnabled("LIMITED_MENU");
    }

    public boolean isExtended() {
        return isEnabled("EXTENDED_MENU");
    }

    public boolean isAnnotationEnabled() {
        return isEnabled("ENABLE_ANNOTATION");
    }

    public boolean isHomeEnabled() {
        return isEnabled("ENABLE_HOME");
    }

    public boolean isLocalSearchEnabled() {
        return isEnabled("ENABLE_LOCAL_SEARCH");
    }

    public boolean requiresRestart() {
        return isEnabled("LANG_CHANGE_RESTART");
    }

    public boolean isPreviewMode() {
        return isEnabled("PREVIEW_MODE");
    }

    public boolean isSimpleMode() {
        return isEnabled("SIMPLE_MODE");
    }

    public boolean isRunsEnabled() {
        return isEnabled("ENABLE_RUNS");
    }

    public boolean isTrainEnabled() {
        return isEnabled("ENABLE_TRAIN");
    }

    public boolean isDirectEnabled() {
        return isEnabled("ENABLE_DIRECT");
    }

    public boolean isDepartureMode() {
        return isEnabled("DEPARTURE_MODE");
    }

    public boolean isDirectTrainView() {
        return isEnabled("DIRECT_TRAIN_VIEW");
    }

    public boolean isStopDetailsEnabled() {
        return isEnabled("ENABLE_STOP_DETAILS");
    }

    public boolean isHistoryEnabled() {
        return isEnabled("ENABLE_HISTORY");
    }

    public boolean isCardEnabled() {
        return isEnabled("ENABLE_CARD");
    }

    public boolean isWapEnabled() {
        return isEnabled("ENABLE_WAP");
    }

    public boolean hasDepartureP2w() {
        return isEnabled("ENABLE_DEPARTURE_P2W");
    }

    public boolean hasTalnolorDepartures() {
        return isEnabled("ENABLE_TALNOLOR_DEPARTURES");
    }

}
