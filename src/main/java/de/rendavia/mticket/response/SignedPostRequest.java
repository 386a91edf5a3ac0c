/*
 * Base class for JSON POST requests whose headers are signed and whose responses are checked
 * against a server signature. The constructor stores the escaped body and its headers.
 * ensureAuthenticated adds auth headers according to the stored auth type. prepareRequest adds the
 * date and an X-Api-Signature built from the body, URL parts and headers. readBody verifies the
 * response signature, and validateStatus turns any status other than 200 into an
 * HttpStatusException.
 */
package de.rendavia.mticket.response;

import android.content.Context;

import com.google.gson.JsonParseException;

import de.rendavia.mticket.model.error.ErrorDialogInfo;
import de.rendavia.mticket.request.HttpResponseStatus;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class SignedPostRequest<T> extends ServerRequest<T> {

    protected static final String TAG = SignedPostRequest.class.getSimpleName();
    /**
     * One shared formatter with an RFC 1123 style pattern; the static block fixes it to GMT so the
     * date header never uses the device's time zone.
     */
    protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);

    static {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public SignedPostRequest(Context context, URL url, String requestBody) {
        super(context, url);
        setBody(requestBody);
    }

    @Override
    protected final void configureConnection(HttpURLConnection connection) {
        try {
            // A ProtocolException here is only printed, and the request goes on with whatever
            // method the connection already has.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void ensureAuthenticated() throws ResponseException {
        // USER_PASSWORD sends basic auth built from "username:password" and fails when either part
        // is missing. ANONYMOUS and SSO each add a marker header. Any other type throws a
        // ResponseException naming the URL path.
        switch (ServerResponse.getAuthType(getContext())) {
            case USER_PASSWORD:
                try {
                    setBasicAuth(ServerResponse.getUsername(getContext()) + ":" + ServerResponse.getPassword(getContext()));
                } catch (UsernameMissingException e) {
                    throw new ResponseException("Authentication required for Service: " + url.getPath());
                } catch (PasswordMissingException e) {
                    throw new ResponseException("Authentication required for Service: " + url.getPath());
                }
                break;
            case ANONYMOUS:
                connection.addRequestProperty("X-TICKeos-Anonymous", "1");
                break;
            case SSO:
                connection.addRequestProperty("X-EOS-SSO", "tokens");
                break;
            default:
                throw new ResponseException("Authentication required for Service: " + url.getPath());
        }
    }

    /**
     * Absent headers become empty fields, so the joined signature input always has the same number
     * of pipe-separated parts.
     */
    private static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    private void setBody(String body) {
        // A null or empty body is sent as "{}", so the body is always a JSON object string.
        if (body == null || body.length() == 0) {
            body = "{}";
        }

        // Content-Length is computed after escaping, so it matches the exact text kept in
        // requestBody and later signed.
        body = NetworkUtils.escapeUnicode(body);

        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("Content-Length", String.valueOf(body.getBytes().length));
        this.requestBody = body;
    }

    @Override
    protected final void prepareRequest() {
        // The date header is set before the signature is built, because the signature reads it
        // back from the connection.
        String sDate = DATE_FORMAT.format(new Date());
        connection.setRequestProperty("X-Eos-Date", sDate);

        // Сигнатура для данных
        connection.setRequestProperty("X-Api-Signature", HmacUtils.computeHmacSha512(
            HmacUtils.computeHmacSha512(requestBody, BackendRegistry.getActiveBackend().getServerHost()) + "|"
                + connection.getURL().getHost() + "|"
                + (connection.getURL().getPort() == -1 ?
                   connection.getURL().getDefaultPort() :
                   connection.getURL().getPort()) + "|"
                + connection.getURL().getPath() + "|"
                + nullToEmpty(connection.getRequestProperty("X-Eos-Date")) + "|"
                + nullToEmpty(connection.getRequestProperty("Content-Type")) + "|"
                + nullToEmpty(connection.getRequestProperty("Authorization")) + "|"
                + nullToEmpty(connection.getRequestProperty("X-TICKeos-Anonymous")) + "|"
                + nullToEmpty(connection.getRequestProperty("X-EOS-SSO")) + "|"
                + nullToEmpty(connection.getRequestProperty("User-Agent")),
            BackendRegistry.getActiveBackend().getServerHost()
            ));
    }

    @Override
    protected void readBody(ExceptionStatusMapper status) throws ResponseFailureException {
        // The expected signature uses the same nested hashing as the request, over the hashed
        // body, the response's X-Eos-Date and its Content-Type.
        final String inputSignature = HmacUtils.computeHmacSha512(HmacUtils.computeHmacSha512(status.getBody(), BackendRegistry.getActiveBackend().getServerHost())
            + "|"
            + nullToEmpty(status.getHeader("X-Eos-Date"))
            + "|"
            + nullToEmpty(status.getHeader("Content-Type")),
            BackendRegistry.getActiveBackend().getServerHost());

        final String serverSignature = status.getHeader("X-Api-Signature");

        // A missing X-Api-Signature header makes equalsIgnoreCase return false, so the response is
        // rejected. The comparison ignores hex letter case.
        if (!inputSignature.equalsIgnoreCase(serverSignature)) {
            throw new ResponseFailureException("API-Signature " + serverSignature + " of Server response is invalid");
        }
    }

    @Override
    protected void validateStatus(HttpResponseStatus status) throws HttpStatusException {
        int statusCode = status.getStatusCode();
        // The session is reset on 401 only when ServerResponse says it should be, and the 401 is
        // still thrown below.
        if (statusCode == 401 && ServerResponse.shouldResetSession(getContext())) {
            ServerResponse.resetSession(getContext());
        }

        // Any status other than 200, including other 2xx codes, fails here. A non-empty body is
        // first parsed as an ErrorDialogInfo and attached to the status.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            String body = getResponse().getBody();
            if (body != null && body.length() > 0) {
                try {
                    ErrorDialogInfo dialogInfo = GsonProvider.getGson().fromJson(body, ErrorDialogInfo.class);
                    status.setErrorDialog(dialogInfo);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
            throw new HttpStatusException(status);
        }
    }
}
