package de.rendavia.mticket.response;

import android.content.Context;

import com.google.gson.JsonParseException;

import de.rendavia.mticket.request.HttpResponseStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The status of a ticket service call: either read from the HTTP response (status, headers and
 * body, read completely so the connection can be closed), or mapped from the exception that ended
 * the call to one of the local codes that ResponseErrorDialog knows: 0 parse error, 1 incomplete
 * data, 2 not registered, 3 connection failed, 4 no connection, 5 other error.
 */
public class ExceptionStatusMapper {

    private int statusCode;
    private String statusMessage;
    private String body;
    private final Map<String, String> headers = new HashMap<String, String>();

    private Context context;
    private Exception exception;

    public ExceptionStatusMapper(HttpURLConnection connection) throws IOException {
        statusCode = connection.getResponseCode();
        statusMessage = connection.getResponseMessage();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null && !header.getValue().isEmpty()) {
                headers.put(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
            }
        }
        InputStream in = statusCode >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream()
                : connection.getInputStream();
        body = in == null ? "" : readFully(in);
    }

    public ExceptionStatusMapper(Context context, Exception exception) {
        this.context = context;
        this.exception = exception;
    }

    private static String readFully(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtil.copy(in, out);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * A body that is not JSON is a plain message from the server.
     */
    public HttpResponseStatus getStatus() {
        String trimmed = body.trim();
        String serverMessage = trimmed.length() > 0 && !trimmed.startsWith("{") && !trimmed.startsWith("[") ? trimmed : null;
        return new HttpResponseStatus(statusCode, statusMessage, serverMessage);
    }

    public String getBody() {
        return body;
    }

    /**
     * @return the first value of the header, matched regardless of case, or null
     */
    public String getHeader(String name) {
        return headers.get(name.toLowerCase(Locale.US));
    }

    /**
     * @return how far the server clock (Date header) is ahead of the device clock at the time the
     *         request was sent, or 0 without a readable Date header
     */
    public long getElapsedMillis(long requestTimeMillis) {
        String date = getHeader("Date");
        if (date != null) {
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                return format.parse(date).getTime() - requestTimeMillis;
            } catch (ParseException e) {
                AppLogger.verbose("ExceptionStatusMapper", "unreadable Date header: " + date);
            }
        }
        return 0;
    }

    public HttpResponseStatus toHttpResponseStatus() {
        int code;
        if (!DeviceInfo.isNetworkAvailable(context)) {
            code = 4;
        } else if (exception instanceof JsonParseException) {
            code = 0;
        } else if (exception instanceof ResponseFailureException) {
            code = 1;
        } else if (exception instanceof ResponseException || exception instanceof RequestFailedException) {
            code = 2;
        } else if (exception instanceof IOException) {
            code = 3;
        } else {
            code = 5;
        }
        HttpResponseStatus status = new HttpResponseStatus(code, exception.getClass().getSimpleName(), null);
        status.setException(exception);
        return status;
    }
}
