/*
 * Holds the endpoint table used to expand "<KEY>" placeholders in request URLs. Each endpoint
 * group comes from the record store "ONLINECONFIG" when stored there, and otherwise from the
 * matching BASE_* app config value. URL values are split into "-HOST" and "-PATH" entries.
 * applyConfig replaces table and store from a downloaded config only when every required entry is
 * present; any failure wipes the store and falls back to the app config. All public methods
 * synchronize on the singleton.
 */
package de.rendavia.mticket.response;

import java.util.Enumeration;
import java.util.Hashtable;

public class OnlineUrlConfig {

    private static OnlineUrlConfig instance = null;
    private Hashtable endpoints = null;
    private TalnolorContext app;

    private OnlineUrlConfig(TalnolorContext context) {
        app = context;
        loadEndpoints();
    }

    /**
     * A null context returns the current instance untouched, which is null before the first
     * non-null call. Any other context replaces the stored one.
     */
    public static synchronized OnlineUrlConfig getInstance(TalnolorContext context) {
        if (context != null) {
            if (instance == null) {
                instance = new OnlineUrlConfig(context);
            } else {
                instance.setApp(context);
            }
        }
        return instance;
    }

    private void setApp(TalnolorContext context) {
        this.app = context;
    }

    private void putHostAndPath(Hashtable endpoints, String prefix, String url) {
        String host;
        String path;
        // Splits at the first '/', so "srv/api/q" gives host "srv" and path "/api/q", while "srv"
        // gives an empty path.
        int pos = url.indexOf('/');
        if (pos == -1) {
            host = url;
            path = "";
        } else {
            host = url.substring(0, pos);
            path = url.substring(pos, url.length());
        }

        endpoints.put(prefix + "-HOST", host);
        endpoints.put(prefix + "-PATH", path);
    }

    private void loadEndpoints() {
        Hashtable endpoints = new Hashtable();
        RecordStoreCache disk = RecordStoreCache.open(app, "ONLINECONFIG");

        // QUERY
        if (disk.contains("QUERY-HOST")) {
            // A stored group is taken as a whole: the "-PATH" value is read along with "-HOST"
            // without a check of its own.
            endpoints.put("QUERY-HOST", disk.getString("QUERY-HOST"));
            endpoints.put("QUERY-PATH", disk.getString("QUERY-PATH"));
        } else {
            String baseQueryUrl = app.getConfig().getValue("BASE_QUERY");
            if (baseQueryUrl != null) {
                putHostAndPath(endpoints, "QUERY", baseQueryUrl);
            }
        }

        // QUERYP2W
        if (disk.contains("QUERYP2W-HOST")) {
            endpoints.put("QUERYP2W-HOST", disk.getString("QUERYP2W-HOST"));
            endpoints.put("QUERYP2W-PATH", disk.getString("QUERYP2W-PATH"));
        } else {
            String baseQueryp2wUrl = app.getConfig().getValue("BASE_QUERYP2W");
            if (baseQueryp2wUrl != null) {
                putHostAndPath(endpoints, "QUERYP2W", baseQueryp2wUrl);
            }
        }

        // DEEPLINKMOBIL
        if (disk.contains("DEEPLINKMOBIL-HOST")) {
            endpoints.put("DEEPLINKMOBIL-HOST", disk.getString("DEEPLINKMOBIL-HOST"));
            endpoints.put("DEEPLINKMOBIL-PATH", disk.getString("DEEPLINKMOBIL-PATH"));
        } else {
            String baseDeeplinkUrl = app.getConfig().getValue("BASE_DEEPLINKMOBIL");
            if (baseDeeplinkUrl != null) {
                putHostAndPath(endpoints, "DEEPLINKMOBIL", baseDeeplinkUrl);
            }
        }

        // WALLET
        if (disk.contains("WALLET")) {
            // WALLET and ESUITE are flag values and are stored as they are, not split.
            endpoints.put("WALLET", disk.getString("WALLET"));
        } else {
            String baseWalletEnable = app.getConfig().getValue("BASE_WALLET_ENABLE");
            if (baseWalletEnable != null) {
                endpoints.put("WALLET", baseWalletEnable);
            }
        }

        // ESUITEPUSH
        if (disk.contains("ESUITEPUSH-HOST")) {
            endpoints.put("ESUITEPUSH-HOST", disk.getString("ESUITEPUSH-HOST"));
            endpoints.put("ESUITEPUSH-PATH", disk.getString("ESUITEPUSH-PATH"));
        } else {
            String baseEsuitePushUrl = app.getConfig().getValue("BASE_ESUITEPUSH");
            if (baseEsuitePushUrl != null) {
                putHostAndPath(endpoints, "ESUITEPUSH", baseEsuitePushUrl);
            }
        }

        // ESUITE
        if (disk.contains("ESUITE")) {
            endpoints.put("ESUITE", disk.getString("ESUITE"));
        } else {
            String baseEsuiteEnable = app.getConfig().getValue("BASE_ESUITE_ENABLE");
            if (baseEsuiteEnable != null) {
                endpoints.put("ESUITE", baseEsuiteEnable);
            }
        }

        // The table is built in a local variable and assigned only at the end, so the field
        // changes in one step.
        this.endpoints = endpoints;
    }

    public synchronized String resolveUrl(String url) {
        String result = url;
        Enumeration keys = endpoints.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            String value = (String) endpoints.get(key);
            String patternOrig = "<" + key + ">";
            // Only the first occurrence of each placeholder is replaced.
            int pos = result.indexOf(patternOrig);
            if (pos >= 0) {
                // avoid double slashes around the substituted value
                if (value.length() > 0 && value.charAt(0) == '/' && pos > 0 && result.charAt(pos - 1) == '/') {
                    value = value.substring(1);
                }
                if (value.length() > 0 && value.charAt(value.length() - 1) == '/'
                        && patternOrig.length() + pos < result.length()
                        && result.charAt(patternOrig.length() + pos) == '/') {
                    value = value.substring(0, value.length() - 1);
                }
                result = result.substring(0, pos) + value +
                        result.substring(pos + patternOrig.length());
            }
        }
        return result;
    }

    public synchronized boolean isEsuiteEnabled() {
        String value = (String) endpoints.get("ESUITE");
        // "1" or "yes" in any letter case, such as "YES", enables it. A missing entry disables it.
        return (value != null && (value.equals("1") || value.toLowerCase().equals("yes")));
    }

    public synchronized void applyConfig(byte[] data, String baseurl) throws Exception {
        try {
            Hashtable config = StringUtils.parseConfig(data);
            Hashtable endpointsCandidate = new Hashtable();
            if (config == null) {
                throw new Exception("config malformated or empty");
            }
            // QUERY, QUERYP2W, DEEPLINKMOBIL and WALLET are required and are checked in that
            // order; the first one missing names the thrown message. ESUITEPUSH and ESUITE are
            // optional.
            if (!config.containsKey("QUERY")) {
                throw new Exception("QUERY missing");
            }
            putHostAndPath(endpointsCandidate, "QUERY", (String) config.get("QUERY"));
            if (!config.containsKey("QUERYP2W")) {
                throw new Exception("QUERYP2W missing");
            }
            putHostAndPath(endpointsCandidate, "QUERYP2W", (String) config.get("QUERYP2W"));
            if (!config.containsKey("DEEPLINKMOBIL")) {
                throw new Exception("DEEPLINKMOBIL missing");
            }
            putHostAndPath(endpointsCandidate, "DEEPLINKMOBIL", (String) config.get("DEEPLINKMOBIL"));
            if (!config.containsKey("WALLET")) {
                throw new Exception("WALLET missing");
            }
            endpointsCandidate.put("WALLET", (String) config.get("WALLET"));
            if (config.containsKey("ESUITEPUSH")) {
                putHostAndPath(endpointsCandidate, "ESUITEPUSH", (String) config.get("ESUITEPUSH"));
            }
            if (config.containsKey("ESUITE")) {
                endpointsCandidate.put("ESUITE", (String) config.get("ESUITE"));
            }
            // Everything looks good, save to disk and in memory
            RecordStoreCache disk = RecordStoreCache.open(app, "ONLINECONFIG");
            // Store and memory change only after all checks pass.
            Enumeration keys = endpointsCandidate.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                disk.putString(key, (String) endpointsCandidate.get(key));
            }
            endpoints = endpointsCandidate;
            // Stored so that getBaseUrl returns this value instead of BASE_CONFIG_URL.
            disk.putString("baseurl", baseurl);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one while writing the store, clears the whole store, which
            // drops the saved base URL too. The table is then rebuilt from the app config before
            // the exception is rethrown.
            RecordStoreCache disk = RecordStoreCache.open(app, "ONLINECONFIG");
            disk.clear();
            loadEndpoints();
            throw e;
        }
    }

    public synchronized String getBaseUrl() {
        RecordStoreCache disk = RecordStoreCache.open(app, "ONLINECONFIG");
        if (disk.contains("baseurl")) {
            return disk.getString("baseurl");
        } else {
            return app.getConfig().getValue("BASE_CONFIG_URL");
        }
    }

    public synchronized void reset() {
        RecordStoreCache disk = RecordStoreCache.open(app, "ONLINECONFIG");
        // With the store wiped, loadEndpoints falls back to the BASE_* app config values and
        // getBaseUrl to BASE_CONFIG_URL.
        disk.clear();
        loadEndpoints();
    }
}
