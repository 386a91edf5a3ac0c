/*
 * Background job that queries the station board service for the flyout's station and appends one
 * TimetableEntry per returned journey to the Vector that the flyout's DepartureAdapter also wraps.
 * It does not notify the adapter itself. When at least one entry arrived, it shows the list header
 * on the UI thread and starts the flyout timer, whose ticks trigger the adapter refresh.
 */
package de.rendavia.mticket.response;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

class DeparturesLoader implements Runnable {
    final StationFlyoutMap owner;
    final Vector results;

    DeparturesLoader(StationFlyoutMap o, Vector r) {
        owner = o;
        results = r;
    }

    @Override
    public void run() {
        UrlBuilder url = new UrlBuilder(owner.talnolorContext.getConfig().getValue("URL_BHF_SERVER"), owner.talnolorContext.getConfig().getValue("URL_BHF_DOCUMENT"));
        // Adds numbered config pairs until the first missing key; with URL_BHF_KEY_0 and
        // URL_BHF_KEY_1 defined but no URL_BHF_KEY_2, two parameters are added.
        for (int i = 0; owner.talnolorContext.getConfig().hasKey("URL_BHF_KEY_" + i); i++) {
            url.addParam(owner.talnolorContext.getConfig().getValue("URL_BHF_KEY_" + i), owner.talnolorContext.getConfig().getValue("URL_BHF_VAL_" + i));
        }
        // The station query goes last, under the parameter name held in the config.
        url.addParam(owner.talnolorContext.getConfig().getValue("URL_BHF_KEY_STATION"), owner.content.getQuery());
        try {
            TalnolorHttpClient client = new TalnolorHttpClient(owner.talnolorContext);
            byte[] data = client.fetch(UrlBuilder.applyLanguage(owner.talnolorContext, url.toUrl()));
            String input = StringUtils.fromBytes(data);

            JSONObject result = new JSONObject(input);
            JSONArray entries = result.getJSONArray("journeys");

            for (int i = 0; i < entries.length(); i++) {
                TimetableEntry entry = new TimetableEntry(owner, entries.getJSONObject(i));

                results.add(entry);
            }

            if (results.size() > 0) {
                owner.talnolorContext.getApp().runOnUiThread(new ShowHeaderRunnable(this));
                owner.startTimer();
            }

        } catch (Exception e) {
        }

    }
}
