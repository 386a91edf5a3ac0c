package de.rendavia.mticket.response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds JSON parts of a response until onDone releases them, while the context stays referenced.
 */
public class CachedJsonData implements Callback {
    private TalnolorContext context;
    private JSONArray sections;
    private JSONObject details;
    private JSONArray items;

    /** Creates a new data cache.
     * @param context The parent app context.
     */
    public CachedJsonData(TalnolorContext context) {
        this.context = context;
    }

    @Override
    public void onDone() {
        // Do not keep references to the JSON structures, so they all get gc'ed.
        this.sections = null;
        this.details = null;
        this.items = null;
    }
}
