package de.rendavia.mticket.response;

/**
 * The parameter keys a connection request adds for its notes and for a return trip, read once from
 * the server configuration.
 */
public class RequestParameterCache {

    private static RequestParameterCache instance;

    private final String notesKey;
    private final String returnKey;

    private RequestParameterCache(TalnolorContext context) {
        notesKey = context.getConfig().getValue("URL_QIXXIT_KEY_NOTES");
        returnKey = context.getConfig().getValue("URL_QIXXIT_KEY_RETURN");
    }

    public static synchronized RequestParameterCache getInstance(TalnolorContext context) {
        if (instance == null) {
            instance = new RequestParameterCache(context);
        }
        return instance;
    }

    /**
     * A parameter whose key is not configured is left out.
     */
    public void applyParameters(UrlBuilder urlBuilder, String notes, boolean returnTrip) {
        if (notesKey != null && notes != null) {
            urlBuilder.addParam(notesKey, notes);
        }
        if (returnKey != null && returnTrip) {
            urlBuilder.addParam(returnKey, "1");
        }
    }
}
