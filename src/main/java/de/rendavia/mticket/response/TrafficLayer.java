/*
 * Manages the traffic and car-sharing map layer of a MapScreen. update records the layer mode,
 * refreshes the layer on the map, and at zoom 13 or closer starts at most one background
 * PoiFetchTask. That task calls fetchPois, which queries a configured JSON endpoint for the
 * visible area, builds traffic POIs, and queues a forced layer refresh when the server timestamp
 * changes. PoiApplyTask then merges the POIs into the owner's vehicle markers, and clearPois hides
 * the layer and drops them.
 */
package de.rendavia.mticket.response;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficLayer {

    final MapScreen owner;

    /**
     * Non-null while a fetch runs. PoiFetchTask sets it back to null, and update starts no new
     * fetch until then.
     */
    Thread loadThread;

    TalnolorContext mapContext;

    /**
     * Timestamp from the last response. A change to it triggers a forced layer refresh.
     */
    private String lastTimestamp;

    /**
     * 2 for displays above 200 dpi, else 1.
     */
    private int densityFactor;

    /**
     * Written by update and read by the fetch thread in PoiFetchTask and getLayerKey.
     */
    volatile LayerMode mode;

    public TrafficLayer(MapScreen owner, TalnolorContext mapContext) {
        this.owner = owner;
        this.mapContext = mapContext;
        densityFactor = mapContext.getContext().getResources().getDisplayMetrics().densityDpi > 200 ? 2 : 1;
    }

    public int getDensityFactor() {
        return densityFactor;
    }

    public int getTileSize() {
        // 256 at a factor of 1, and 512 at a factor of 2.
        return densityFactor * 256;
    }

    public String getLayerKey() {
        // A null mode, or TRAFFIC, falls through to the plain traffic key.
        return mode == LayerMode.CAR2GO_AREA ? mapContext.getConfig().getValue("HAITI_CAR2GO_LAYER") : (mode == LayerMode.CAR2GO_AREA_AND_TRAFFIC ? mapContext.getConfig().getValue("HAITI_TRAFFIC_CAR2GO_LAYER") :  mapContext.getConfig().getValue("HAITI_TRAFFIC_LAYER"));
    }

    public void update(float zoom, PoiTemplate[] templates, boolean clear, LayerMode lmode) {
        LayerMode oldMode = mode;
        // The mode is stored before the refresh, so the refresh already sees the new layer key.
        mode = lmode;

        // The refresh is forced only when a previous mode existed and differs. The first call and
        // repeated modes refresh without forcing.
        if (oldMode != null && oldMode != lmode) {
            owner.mapController.refreshLayer(owner.trafficOverlay, true, true);
        } else {
            owner.mapController.refreshLayer(owner.trafficOverlay, true, false);
        }

        // While a fetch is still running, the call fetches nothing, and its templates and clear
        // flag are not kept.
        if (zoom >= 13 && loadThread == null) {
            loadThread = new Thread(new PoiFetchTask(this, templates, clear));
            loadThread.start();
        }
    }

    public void clearPois() {
        // The layer is hidden, and every vehicle marker is handed to addPoi before the list is
        // emptied.
        owner.mapController.refreshLayer(owner.trafficOverlay, false, true);
        for (LocationItem poi : owner.vehicleMarkers) {
            owner.mapController.addPoi(poi);
        }
        owner.vehicleMarkers.clear();
    }

    /**
     * Runs on the fetch thread and needs at least two templates. Any failure of the request or the
     * parsing of the top level is printed, and the POIs gathered so far are returned.
     */
    final Vector<LocationItem> fetchPois(PoiTemplate[] templates, TalnolorHttpClient client) {
        final Vector<LocationItem> pois = new Vector<LocationItem>();
        String json = mapContext.getConfig().getValue("TRAFFIC_LAYER_JSON");
        json = UrlBuilder.applyLanguage(mapContext, json);
        if (json != null) {
            // Example: corners with posX 10 and posY 50, and posX 20 and posY 40, give minx 40,
            // miny 10, maxx 50 and maxy 20.
            String url = json.replace("{minx}", Math.min(templates[0].posY, templates[1].posY) + "");
            url = url.replace("{miny}", Math.min(templates[0].posX, templates[1].posX) + "");
            url = url.replace("{maxx}", Math.max(templates[0].posY, templates[1].posY) + "");
            url = url.replace("{maxy}", Math.max(templates[0].posX, templates[1].posX) + "");
            try {
                JSONObject jo = new JSONObject(StringUtils.normalize(client.execute(url, null, null, true)));
                String timestamp = jo.optString("timestamp");
                JSONArray pa = jo.getJSONArray("pois");
                for (int i = 0; i < pa.length(); i++) {
                    // A malformed entry is printed and skipped without stopping the others.
                    try {
                        jo = pa.getJSONObject(i);
                        // A missing x or y becomes 0.
                        LocationItem poi = new LocationItem(jo.optString("id"), jo.optInt("x", 0), jo.optInt("y", 0));
                        poi.setType(102);
                        // This subtitle stays unless a configured POI entry matches one of the
                        // item's classes.
                        poi.setSubtitle("TRAFFIC_DEFAULT");
                        poi.setQuery(jo.optString("id"));
                        poi.setDescription(jo.optString("name"));
                        String poiclass = jo.optString("poiclass");
                        String[] classes = StringUtils.split(poiclass, "|");
                        // use the subtitle of the first configured POI entry matching one of the classes
                        for (int j = 0; j < classes.length; j++) {
                            int num = 1;
                            // Config keys POI1, POI2 and so on are scanned until the first missing
                            // number. Each entry must have exactly three colon-separated parts,
                            // and the second part is compared with the class.
                            while (mapContext.getConfig().hasKey("POI" + num)) {
                                String[] tComps = StringUtils.split(mapContext.getConfig().getValue("POI" + num), ":");
                                if (tComps.length == 3 && tComps[1].equals(classes[j])) {
                                    poi.setSubtitle(tComps[2]);
                                    // Setting j to the length ends the outer loop after the break,
                                    // so the first match wins. Example: POI1 "a:bus:B" with
                                    // poiclass "tram|bus" gives subtitle "B", unless a tram entry
                                    // comes first.
                                    j = classes.length;
                                    break;
                                }
                                num++;
                            }
                        }
                        pois.add(poi);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // optString gives "" for a missing timestamp, so the first response always differs
                // from the initial null and queues a refresh on the UI thread.
                if (timestamp != null && !timestamp.equals(lastTimestamp)) {
                    lastTimestamp = timestamp;
                    mapContext.getApp().runOnUiThread(new RefreshLayerTask(this));
                } else {
                    lastTimestamp = timestamp;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pois;
    }

    public String getLastTimestamp() {
        return lastTimestamp;
    }
}
