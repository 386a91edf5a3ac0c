package de.rendavia.mticket.model.ticket;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Content of a ticket template. Pages are HTML with the placeholders {css} and
 * {aztec_barcode}; styles are CSS keyed by state (global, valid, future, invalid); params hold
 * Base64 images that the header refers to by key.
 */
public class TicketTemplateContent {

    @SerializedName("type")
    private String type;

    @SerializedName("pages")
    private List<String> pages = new ArrayList<String>();

    @SerializedName("styles")
    private Map<String, String> styles = new HashMap<String, String>();

    @SerializedName("barcodes")
    private Map<String, String> barcodes = new HashMap<String, String>();

    @SerializedName("params")
    private Map<String, String> params = new HashMap<String, String>();

    @SerializedName("background_image")
    private String backgroundImage;

    @SerializedName("animation_width")
    private String animationWidth;

    @SerializedName("header")
    private TicketHeader header;

    @SerializedName("schemata")
    private Schemata schemata = new Schemata();

    /**
     * Settings of the security count views.
     */
    public static class Schemata {

        @SerializedName("warn_time")
        private int warnTime;

        /**
         * @return seconds after the purchase at which the ticket shows its warning
         */
        public int getWarnTime() {
            return warnTime;
        }
    }

    public String getType() {
        return type;
    }

    public List<String> getPages() {
        return pages;
    }

    /**
     * @return the CSS for the given state, or an empty string when the template has none
     */
    public String getStyle(String state) {
        String style = styles.get(state);
        return style == null ? "" : style;
    }

    public Map<String, String> getBarcodes() {
        return barcodes;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getAnimationWidth() {
        return animationWidth;
    }

    public TicketHeader getHeader() {
        return header;
    }

    public Schemata getSchemata() {
        return schemata;
    }
}
