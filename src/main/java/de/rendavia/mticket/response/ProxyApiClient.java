/*
 * Sends offer search, booking, retrieval and offer-detail requests to proxy endpoints taken from
 * the app config. Each call writes the request as JSON with Gson, appends it after a question mark
 * to the configured URI, passes it through UrlBuilder.applyLanguage, fetches the bytes with the
 * shared header and parses them as UTF-8 into the response type. A null request or missing config
 * key returns null without calling. The lazily created single instance holds a plain Gson and one
 * that also reshapes ReservationPreferences for bookings.
 */
package de.rendavia.mticket.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.talnolor.pojos.AbrufRequest;
import de.talnolor.pojos.AbrufResponse;
import de.talnolor.pojos.AngebotsdetailsRequest;
import de.talnolor.pojos.AngebotsdetailsResponse;
import de.talnolor.pojos.AngebotssucheRequest;
import de.talnolor.pojos.AngebotssucheResponse;
import de.talnolor.pojos.BuchungRequest;
import de.talnolor.pojos.BuchungResponse;
import de.talnolor.pojos.DBAngebotssucheResponse;
import de.talnolor.pojos.DBBuchungResponse;
import de.talnolor.pojos.HVVAngebotssucheRequest;
import de.talnolor.pojos.HVVBuchungRequest;
import de.talnolor.pojos.ReservationPreferences;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class ProxyApiClient {
    private static ProxyApiClient instance;
    /**
     * Only fields with Gson's Expose annotation are written or read, and HTML characters such as <
     * and = are not escaped.
     */
    private Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .disableHtmlEscaping()
            .create();
    /**
     * Same settings plus the ReservationPreferences serializer; used only to write booking
     * requests.
     */
    private Gson gsonWithAdapters = new GsonBuilder()
            .registerTypeAdapter(ReservationPreferences.class, new ReservationPreferencesSerializer(this))
            .excludeFieldsWithoutExposeAnnotation()
            .disableHtmlEscaping()
            .create();
    private Hashtable<String, String> headers = new Hashtable<String, String>();

    private ProxyApiClient() {
        headers.put("Content-Type", "application/json;charset=UTF-8");
    }

    public static ProxyApiClient getInstance() {
        if (instance == null) {
            instance = new ProxyApiClient();
        }

        return instance;
    }

    /**
     * The response class is the provider's own search response type, or DBAngebotssucheResponse
     * without a provider. HVV requests use the HVV offer URI when configured, else the general
     * one; with neither key the result is null.
     */
    public AngebotssucheResponse offerSearch(TalnolorContext app, ProviderConfig provider, AngebotssucheRequest request)
            throws RequestException, UnsupportedEncodingException {
        if (request == null) {
            return null;
        }

        Class<? extends AngebotssucheResponse> responseClass =
                provider != null ? provider.newSearchResponse().getClass() : DBAngebotssucheResponse.class;

        String endPoint;

        if (request instanceof HVVAngebotssucheRequest && app.getConfig().hasKey("TICKET_PROXY_HVV_OFFER_URI")) {
            endPoint = app.getConfig().getValue("TICKET_PROXY_HVV_OFFER_URI");
        } else if (app.getConfig().hasKey("TICKET_PROXY_OFFER_URI")) {
            endPoint = app.getConfig().getValue("TICKET_PROXY_OFFER_URI");
        } else {
            return null;
        }

        // The whole request JSON becomes the text after the question mark: an endpoint E gives
        // E?{...}.
        String uri = endPoint + "?" + gson.toJson(request);
        byte[] data = new TalnolorHttpClient(app).fetchWithParams(UrlBuilder.applyLanguage(app, uri), headers);
        // Bytes are decoded as UTF-8; this reader constructor is what declares
        // UnsupportedEncodingException.
        Reader reader = new InputStreamReader(new ByteArrayInputStream(data), "UTF-8");
        return gson.fromJson(reader, responseClass);
    }

    /**
     * Same endpoint and class selection as offerSearch with booking keys and DBBuchungResponse,
     * but the request is written with gsonWithAdapters; the reply is read with the plain Gson.
     */
    public BuchungResponse booking(TalnolorContext app, ProviderConfig provider, BuchungRequest request)
            throws RequestException, UnsupportedEncodingException {
        if (request == null) {
            return null;
        }

        Class<? extends BuchungResponse> responseClass =
                provider != null ? provider.newBookingResponse().getClass() : DBBuchungResponse.class;

        String endPoint;

        if (request instanceof HVVBuchungRequest && app.getConfig().hasKey("TICKET_PROXY_HVV_BOOKING_URI")) {
            endPoint = app.getConfig().getValue("TICKET_PROXY_HVV_BOOKING_URI");
        } else if (app.getConfig().hasKey("TICKET_PROXY_BOOKING_URI")) {
            endPoint = app.getConfig().getValue("TICKET_PROXY_BOOKING_URI");
        } else {
            return null;
        }

        String uri = endPoint + "?" + gsonWithAdapters.toJson(request);
        byte[] data = new TalnolorHttpClient(app).fetchWithParams(UrlBuilder.applyLanguage(app, uri), headers);
        Reader reader = new InputStreamReader(new ByteArrayInputStream(data), "UTF-8");
        return gson.fromJson(reader, responseClass);
    }

    /**
     * Uses one config key with no provider-specific endpoint or response class; HTTP and parse
     * failures reach the caller.
     */
    public AbrufResponse retrieve(TalnolorContext app, AbrufRequest request) throws RequestException, UnsupportedEncodingException {
        if (!app.getConfig().hasKey("TICKET_PROXY_ABRUF_URI") || request == null) {
            return null;
        }

        String uri = app.getConfig().getValue("TICKET_PROXY_ABRUF_URI") + "?" + gson.toJson(request);
        byte[] data = new TalnolorHttpClient(app).fetchWithParams(UrlBuilder.applyLanguage(app, uri), headers);
        Reader reader = new InputStreamReader(new ByteArrayInputStream(data), "UTF-8");
        return gson.fromJson(reader, AbrufResponse.class);
    }

    /**
     * Unlike the other calls, every failure is caught: the stack trace prints only in debuggable
     * builds and the caller gets null, as for a missing key or request.
     */
    public AngebotsdetailsResponse offerDetails(TalnolorContext app, AngebotsdetailsRequest request) {
        if (!app.getConfig().hasKey("TICKET_PROXY_DETAIL_URI") || request == null) {
            return null;
        }

        try {
            String uri = app.getConfig().getValue("TICKET_PROXY_DETAIL_URI") + "?" + gson.toJson(request);
            byte[] data = new TalnolorHttpClient(app).fetchWithParams(UrlBuilder.applyLanguage(app, uri), headers);
            Reader reader = new InputStreamReader(new ByteArrayInputStream(data), "UTF-8");
            return gson.fromJson(reader, AngebotsdetailsResponse.class);
        } catch (Exception e) {
            if (app.getApp().isDebuggable()) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
