/*
 * Builds JSON requests for a cloud account service, sends each one as the URL-encoded
 * cloudInterface query parameter of the configured host, and turns the JSON replies into small
 * response objects. The constructor reads the configuration once (host, interface version,
 * application name, gzip flag and hash), and every request uses it along with one shared
 * Content-Type header table. Login, registration, deletion and password reset send plain encoded
 * JSON. The data-safe pair can instead gzip and hex-encode the request and gunzip the reply.
 * dataSafeDeposit writes each value to a local record store before sending it and records whether
 * the remote copy succeeded, and dataSafeLookUp later reads that record to decide whether to
 * return the local value as well. The request methods catch their exceptions and return fallback
 * status objects, and every public method is synchronized on the instance.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class CloudService {

    private TalnolorContext context;
    private final String host;
    /**
     * Raw config value, appended as the gzip query parameter of data-safe requests; compression is
     * used only when it is exactly "1".
     */
    private final String gzipState;
    private final int interfaceVersion;
    private final String applicationName;
    private final boolean gzipEnabled;
    /**
     * Prefix mixed into the MD5 authKey of data-safe requests, as hash#userToken#key.
     */
    private final String hash;
    /**
     * Record store named LOCAL_BACKUP. It holds data-safe values under their key and, under
     * "synched." + key, the millis recorded by the last deposit; logout clears it.
     */
    private final RecordStoreCache localBackup;
    /**
     * Sent unchanged with every request; it holds only the form Content-Type with the UTF-8
     * charset.
     */
    private Hashtable<String, String> headers = null;

    public CloudService(TalnolorContext context) {
        this.context = context;
        ServerConfig serverConfig = context.getConfig();
        this.host = serverConfig.getValue("URL_CLOUD_HOST");
        this.gzipState = serverConfig.getValue("URL_CLOUD_GZIP_STATE");
        // Integer.parseInt throws NumberFormatException, so construction fails unless the
        // configured interface version is a decimal integer.
        this.interfaceVersion = Integer.parseInt(serverConfig.getValue("URL_CLOUD_INTERFACE_VERSION"));
        this.applicationName = serverConfig.getValue("URL_CLOUD_APPLICATION_NAME");
        // Any value other than "1", such as "0" or "true", leaves gzip off in the data-safe
        // requests.
        this.gzipEnabled = gzipState.equals("1");
        this.hash = serverConfig.getValue("URL_CLOUD_HASH");
        this.localBackup = RecordStoreCache.open(this.context, "LOCAL_BACKUP");

        headers = new Hashtable<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded;" + "charset=UTF-8");
    }

    // region General HTTP Helpers

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Escapes a string for use inside a JSON string literal built with String.format.
     * JSONObject.quote adds escaping plus surrounding quotes, and the substring drops those
     * quotes, so a"b becomes a\"b. Null passes through as null.
     */
    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Renders bytes as uppercase hex, two characters per byte, high nibble first. Masking with
     * 0xFF maps negative bytes into 0..255: byte -85 gives v = 171, 171 >>> 4 = 10 → 'A', 171 &
     * 0xF = 11 → 'B', so the output is "AB".
     */
    private static String toHex(byte[] buffer) {
        char[] hexCharacters = new char[buffer.length * 2];
        for (int bufIterator = 0; bufIterator < buffer.length; bufIterator++) {
            int v = buffer[bufIterator] & 0xFF;
            hexCharacters[bufIterator * 2] = HEX_DIGITS[v >>> 4];
            hexCharacters[bufIterator * 2 + 1] = HEX_DIGITS[v & 0xF];
        }
        return new String(hexCharacters);
    }

    /**
     * Decompresses a whole gzip buffer in memory, reading 256-byte chunks until read returns -1.
     * Any IOException, such as input that is not gzip data, is rethrown as IllegalStateException,
     * which the data-safe callers catch in their generic handler.
     */
    private static byte[] gunzip(byte[] buf) {
        InputStream gzipInputStream = null;
        ByteArrayOutputStream baos = null;

        try {
            baos = new ByteArrayOutputStream();
            gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(buf));

            byte[] buffer = new byte[256];
            int len;
            while ((len = gzipInputStream.read(buffer)) >= 0) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            try {
                baos.close();
                gzipInputStream.close();
            } catch (Exception ignore) {
            }
        }
    }

    private static byte[] gzip(byte[] buf) {
        OutputStream gzipOutputStream = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            gzipOutputStream = new GZIPOutputStream(baos);

            gzipOutputStream.write(buf);
            gzipOutputStream.flush();
            // The stream must be closed before toByteArray so that the gzip trailer is already
            // written into baos.
            gzipOutputStream.close();
            return baos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            try {
                gzipOutputStream.close();
            } catch (Exception ignore) {
            }
        }
    }

    // endregion


    // region Login/Logout/(De-)Registration

    public synchronized LoginResponse loginUser(String userName, String password) {
        // Blank or whitespace-only credentials return a FALSE response without sending a request.
        // Otherwise the reply's loginResp.userDto fields are copied, with id -1 and times 0 when a
        // field is absent. Any failure (network, missing loginResp, bad JSON) also yields FALSE.
        // The status a caller sees comes from LoginResponse.getStatus mapping validType.
        LoginResponse response = null;
        if (userName == null || userName.trim().length() == 0
                || password == null || password.trim().length() == 0) {
            response = new LoginResponse("FALSE", null);
        } else {
            try {
                String escapedUsername = escapeJson(userName);
                String escapedPassword = escapeJson(password);
                // Locale.US keeps %d in ASCII digits whatever the device locale. User and password
                // are JSON-escaped so that quotes or backslashes cannot break the literal. mobile
                // is always true.
                String input = String.format(
                        Locale.US,
                        "{\"loginReq\":{\"user\":\"%s\",\"passwd\":\"%s\",\"swVersion\":\"%s\","
                                + "\"dId\":\"%s\",\"interVersion\":%d, \"mobile\":%b,"
                                + "\"swName\":\"%s\",\"platform\":\"%s\"}}", escapedUsername,
                        escapedPassword, TalnolorUtils.getVersionName(context),
                        TalnolorUtils.getDeviceId(context), interfaceVersion, true,
                        applicationName, "android");
                // URLEncoder does form encoding with spaces as '+'. Replacing '+' by %20 turns
                // these into percent-encoded spaces, while a literal '+' in the input is already
                // %2B and is not affected.
                String request = host + "?cloudInterface="
                        + URLEncoder.encode(input, "UTF-8").replace("+", "%20");
                byte[] reply = new TalnolorHttpClient(context).fetchWithParams(request, headers);
                JSONObject json = new JSONObject(StringUtils.fromBytes(reply));
                // getJSONObject throws when loginResp is missing, which lands in the catch below.
                JSONObject loginResp = json.getJSONObject("loginResp");
                String validType = null;
                String userToken = null;
                String username = null;
                String customerNumber = null;
                int id = -1;
                long serverTime = 0;
                long lockedUntil = 0;

                if (loginResp.has("userDto")) {
                    JSONObject userDto = loginResp.getJSONObject("userDto");
                    if (userDto.has("validType")) {
                        validType = userDto.getString("validType");
                    }
                    if (userDto.has("userToken")) {
                        userToken = userDto.getString("userToken");
                    }
                    if (userDto.has("id")) {
                        id = userDto.getInt("id");
                    }
                    if (userDto.has("username")) {
                        username = userDto.getString("username");
                    }
                    if (userDto.has("lockedUntil")) {
                        lockedUntil = userDto.getLong("lockedUntil");
                    }
                    if (userDto.has("customerNumber")) {
                        customerNumber = userDto.getString("customerNumber");
                    }
                }
                if (loginResp.has("serverTime")) {
                    serverTime = loginResp.getLong("serverTime");
                }
                response = new LoginResponse(validType, userToken, id, username, customerNumber,
                        serverTime, lockedUntil);
            } catch (Exception ignore) {
                response = new LoginResponse("FALSE", null);
            }
        }
        return response;
    }

    /**
     * Same flow as loginUser but authenticates with a stored token. The result carries the token
     * that was passed in, because the reply's userDto.userToken is not read.
     */
    public synchronized LoginResponse loginByUserToken(String userToken) {
        LoginResponse response = null;
        if (userToken == null || userToken.trim().length() == 0) {
            response = new LoginResponse("FALSE", null);
        } else {
            try {
                String input = String.format(Locale.US,
						"{\"loginByUserTokenReq\":{\"userToken\":\"%s\",\"swVersion\":\"%s\","
								+ "\"dId\":\"%s\",\"interVersion\":%d, \"mobile\":%b,"
								+ "\"swName\":\"%s\",\"platform\":\"%s\"}}", escapeJson(userToken),
						TalnolorUtils.getVersionName(context), TalnolorUtils.getDeviceId(context),
						interfaceVersion, true, applicationName, "android");
                String request = host + "?cloudInterface="
                        + URLEncoder.encode(input, "UTF-8").replace("+", "%20");
                byte[] reply = new TalnolorHttpClient(context).fetchWithParams(request, headers);
                JSONObject json = new JSONObject(StringUtils.fromBytes(reply));
                JSONObject loginResp = json.getJSONObject("loginResp");
                String validType = null;
                String username = null;
                String customerNumber = null;
                int id = -1;
                long serverTime = 0;
                long lockedUntil = 0;

                if (loginResp.has("userDto")) {
                    JSONObject userDto = loginResp.getJSONObject("userDto");
                    if (userDto.has("validType")) {
                        validType = userDto.getString("validType");
                    }
                    if (userDto.has("id")) {
                        id = userDto.getInt("id");
                    }
                    if (userDto.has("username")) {
                        username = userDto.getString("username");
                    }
                    if (userDto.has("lockedUntil")) {
                        lockedUntil = userDto.getLong("lockedUntil");
                    }
                    if (userDto.has("customerNumber")) {
                        customerNumber = userDto.getString("customerNumber");
                    }
                }
                if (loginResp.has("serverTime")) {
                    serverTime = loginResp.getLong("serverTime");
                }

                response = new LoginResponse(validType, userToken, id, username, customerNumber,
                        serverTime, lockedUntil);
            } catch (Exception ignore) {
                response = new LoginResponse("FALSE", null);
            }
        }
        return response;
    }

    /**
     * A null or zero-length social token (not trimmed) returns status 630, and an empty provider
     * returns 100, both without a request. A failed request or parse also returns 100.
     */
    public synchronized LevelConnection loginBySocialToken(String socialToken, String providerIndex, boolean termsOfUse) {
        String errorInvalidToken = "FALSE";
        int errorStatusGeneric = 100;
        LevelConnection response = null;
        if (TextUtils.isEmpty(socialToken)) {
            response = new LevelConnection(errorInvalidToken, null, 630);
        } else if (TextUtils.isEmpty(providerIndex)) {
            response = new LevelConnection(errorInvalidToken, null, errorStatusGeneric);
        } else {
            try {

                // providerIndex is sent as socialProvider, and termsOfUse as the boolean
                // termsOfUseAccepted.
                String input = String.format(Locale.US,
                        "{\"loginBySocialTokenReq\":{\"swName\":\"%s\",\"swVersion\":\"%s\","
                                + "\"dId\":\"%s\",\"interVersion\":%d,\"platform\":\"%s\","
                                + "\"socialProvider\":\"%s\",\"socialAccessToken\":\"%s\",\"termsOfUseAccepted\":%b,"
                                + "\"mobile\":%b"
                                + "}}", applicationName, TalnolorUtils.getVersionName(context),
                        TalnolorUtils.getDeviceId(context), interfaceVersion,
                        "android", escapeJson(providerIndex), escapeJson(socialToken), termsOfUse, true);
                String request = host + "?cloudInterface="
                        + URLEncoder.encode(input, "UTF-8").replace("+", "%20");
                byte[] reply = new TalnolorHttpClient(context).fetchWithParams(request, headers);
                JSONObject json = new JSONObject(StringUtils.fromBytes(reply));
                JSONObject loginResp = json.getJSONObject("loginResp");
                String validType = null;
                String userToken = null;
                String username = null;
                String customerNumber = null;
                int id = -1;
                int statusCode = 0;
                long serverTime = 0;
                long lockedUntil = 0;

                if (loginResp.has("userDto")) {
                    JSONObject userDto = loginResp.getJSONObject("userDto");
                    if (userDto.has("validType")) {
                        validType = userDto.getString("validType");
                    }
                    if (userDto.has("userToken")) {
                        userToken = userDto.getString("userToken");
                    }
                    if (userDto.has("id")) {
                        id = userDto.getInt("id");
                    }
                    if (userDto.has("username")) {
                        username = userDto.getString("username");
                    }
                    if (userDto.has("lockedUntil")) {
                        lockedUntil = userDto.getLong("lockedUntil");
                    }
                    if (userDto.has("customerNumber")) {
                        customerNumber = userDto.getString("customerNumber");
                    }
                }
                // A reply without statusCode leaves 0, unlike the 100 used when the request fails.
                statusCode = loginResp.optInt("statusCode", 0);
                if (loginResp.has("serverTime")) {
                    serverTime = loginResp.getLong("serverTime");
                }
                response = new LevelConnection(validType, userToken, id, username, customerNumber,
                        serverTime, lockedUntil, statusCode);
            } catch (Exception ignore) {
                response = new LevelConnection(errorInvalidToken, null, errorStatusGeneric);
            }
        }
        return response;
    }

    /**
     * Logs out only locally: the data-safe backup store is wiped and status 0 is returned, with no
     * server request.
     */
    public synchronized LogoutResponse logout() {
        localBackup.clear();
        return new LogoutResponse(0);
    }

    public synchronized DetailedResponse registerUser(String userName, String password,
                                                      String userToken) {
        // A blank name or password gives status 100 without a request. The null check after the
        // try also gives 100 when registerUserResp lacks status or any exception occurs.
        DetailedResponse response = null;
        if (userName == null || userName.trim().length() == 0
                || password == null || password.trim().length() == 0) {
            response = new DetailedResponse(100, null, null);
        } else {
            try {
                String escapedUsername = escapeJson(userName);
                String escapedPassword = escapeJson(password);
                String input = String.format(Locale.US, "{\"registerUserReq\":{"
                                + "\"user\":\"%s\",\"passwd\":\"%s\",\"swVersion\":\"%s\","
                                + "\"dId\":\"%s\",\"interVersion\":%d,\"swName\":\"%s\","
                                + "\"platform\":\"%s\"}}", escapedUsername, escapedPassword,
                        TalnolorUtils.getVersionName(context), TalnolorUtils.getDeviceId(context),
                        interfaceVersion, applicationName, "android"
                );

                // concatenating two JSON objects into one request
                if (userToken != null) {
                    String deleteInput = String.format(Locale.US, "{\"deleteUserReq\":{\"userToken\":\"%s\","
                                    + "\"swVersion\":\"%s\",\"dId\":\"%s\",\"interVersion\":%d,"
                                    + "\"swName\":\"%s\",\"platform\":\"%s\"}}", escapeJson(userToken),
                            TalnolorUtils.getVersionName(context), TalnolorUtils.getDeviceId(context),
                            interfaceVersion, applicationName, "android"
                    );
                    // Merges the two objects by dropping the closing brace of the first and the
                    // opening brace of the second. {"registerUserReq":{...}} and
                    // {"deleteUserReq":{...}} become
                    // {"registerUserReq":{...},"deleteUserReq":{...}}, so both requests travel in
                    // one cloudInterface parameter.
                    input = input.substring(0, input.length() - 1) + ","
                            + deleteInput.substring(1);
                }
                String request = host + "?cloudInterface="
                        + URLEncoder.encode(input, "UTF-8").replace("+", "%20");

                byte[] reply = new TalnolorHttpClient(context).fetchWithParams(request, headers);
                JSONObject json = new JSONObject(StringUtils.fromBytes(reply));
                JSONObject registerUserResp = json.getJSONObject("registerUserResp");
                // The parameter is reused here. Clearing it means the response holds only a token
                // the server returned, and a JSON null userToken leaves it null.
                userToken = null;
                String validType = null;
                int id = -1;
                if (registerUserResp.has("status")) {
                    if (registerUserResp.has("userDto")) {
                        JSONObject userDto = registerUserResp.getJSONObject("userDto");
                        if (userDto.has("validType")) {
                            validType = userDto.getString("validType");
                        }
                        if (userDto.has("userToken")) {
                            if (!userDto.isNull("userToken")) {
                                userToken = userDto.getString("userToken");
                            }
                        }
                        if (userDto.has("id")) {
                            id = userDto.getInt("id");
                        }
                    }
                    // Status comes from the reply even when userDto is missing; in that case
                    // validType and token are null and id is -1.
                    response = new DetailedResponse(registerUserResp.getInt("status"), validType,
                            userToken, id, userName);
                }
            } catch (Exception ignore) {
            }

            if (response == null) {
                response = new DetailedResponse(100, null, null);
            }
        }
        return response;
    }

    /**
     * Returns the reply's deleteUserResp status, or 100 when status is missing or the request or
     * parsing fails.
     */
    public synchronized FailureResponse deleteUser(String userToken) {
        try {
            String input = String.format(Locale.US, "{\"deleteUserReq\":{\"userToken\":\"%s\","
                            + "\"swVersion\":\"%s\",\"dId\":\"%s\",\"interVersion\":%d,"
                            + "\"swName\":\"%s\",\"platform\":\"%s\"}}",
                    escapeJson(userToken), TalnolorUtils.getVersionName(context), TalnolorUtils.getDeviceId(context),
                    interfaceVersion, applicationName, "android");
            String request = host + "?cloudInterface="
                    + URLEncoder.encode(input, "UTF-8").replace("+", "%20");

            byte[] reply = new TalnolorHttpClient(context).fetchWithParams(request, headers);

            JSONObject json = new JSONObject(StringUtils.fromBytes(reply));
            JSONObject deleteUserResp = json.getJSONObject("deleteUserResp");

            if (deleteUserResp.has("status")) {
                return new FailureResponse(deleteUserResp.getInt("status"));
            }
        } catch (Exception ignore) {
        }
        return new FailureResponse(100);
    }

    public synchronized ResetPasswordResponse resetPassword(String email) {

        try {
            // The email is sent as userName with sendEmail true. The result is
            // resetPasswordStatusCode, or 100 when that field is missing or anything fails.
            String input = String.format(Locale.US, "{\"resetPasswordReq\":{\"userName\":\"%s\","
                            + "\"sendEmail\" : true,\"swVersion\":\"%s\",\"dId\":\"%s\",\"interVersion\":%d,"
                            + "\"swName\":\"%s\",\"platform\":\"%s\"}}",
                    escapeJson(email), TalnolorUtils.getVersionName(context), TalnolorUtils.getDeviceId(context),
                    interfaceVersion, applicationName, "android");
            String request = host + "?cloudInterface="
                    + URLEncoder.encode(input, "UTF-8").replace("+", "%20");

            byte[] reply = new TalnolorHttpClient(context).fetchWithParams(request, headers);

            JSONObject json = new JSONObject(StringUtils.fromBytes(reply));
            JSONObject resetPasswordResp = json.getJSONObject("resetPasswordResp");

            if (resetPasswordResp.has("resetPasswordStatusCode")) {
                return new ResetPasswordResponse(
                        resetPasswordResp.getInt("resetPasswordStatusCode"));
            }
        } catch (Exception ignore) {
        }
        return new ResetPasswordResponse(100);
    }

    // endregion


    // region Account Data Synchronisation

    public synchronized CancelResponse dataSafeDeposit(String userToken, String key, String value) {
        // Starts at 0 millis. Unless the server returns status 0, the finally block records this
        // zero under "synched." + key, which dataSafeLookUp reads as an unconfirmed value.
        DateTimeUtil lastSync = new DateTimeUtil();
        lastSync.setMillis(0L);
        try {
            // the first backup is always local
            localBackup.putString(key, value);

            // adjusting the values for the remote backup
            String escapedValue = null;
            if (value != null) {
                // The value is URL-encoded before it goes into the JSON, and dataSafeLookUp
                // URL-decodes the dataSafeValue it receives.
                escapedValue = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
            }
            // MD5 hex of hash#userToken#key, using the raw, unescaped token and key;
            // dataSafeLookUp builds it the same way.
            String authKey = TalnolorUtils.md5Hex(hash + "#" + userToken + "#" + key);
            String input = String.format(Locale.US, "{\"dataSafeDepositReq\":"
                            + "{\"userToken\":\"%s\",\"dataSafeKey\":\"%s\","
                            + "\"dataSafeValue\":\"%s\",\"authKey\":\"%s\",\"swVersion\":\"%s\","
                            + "\"dId\":\"%s\",\"interVersion\":%d,\"swName\":\"%s\","
                            + "\"platform\":\"%s\"}}", escapeJson(userToken), escapeJson(key), escapedValue,
                    authKey, TalnolorUtils.getVersionName(context), TalnolorUtils.getDeviceId(context),
                    interfaceVersion, applicationName, "android");
            // optional gzipping of the entity
            if (gzipEnabled) {
                // In gzip mode the compressed JSON is sent as hex, so the parameter needs no URL
                // encoding but is twice the compressed length. The reply is then gunzipped as
                // well.
                input = toHex(gzip(StringUtils.toBytes(input)));
            } else {
                input = URLEncoder.encode(input, "UTF-8");
            }
            // The gzip parameter always carries the raw config value, including when it is not
            // "1".
            String request = host + "?cloudInterface=" + input + "&gzip=" + gzipState;
            byte[] reply = new TalnolorHttpClient(context).fetchWithParams(request, headers);
            // optional gunzipping of the entity
            if (gzipEnabled) {
                reply = gunzip(reply);
            }

            String sentReply = StringUtils.fromBytes(reply);
            JSONObject json = new JSONObject(sentReply);
            JSONObject depositResponse = json.getJSONObject("dataSafeDepositResp");
            if (depositResponse.has("status")) {
                // Only status 0 replaces the zero timestamp. Any other status is still returned,
                // but 0 stays recorded for this key.
                if (depositResponse.getInt("status") == 0) {
                    lastSync = new DateTimeUtil();
                }
                return new CancelResponse(depositResponse.getInt("status"));
            }
        } catch (RequestException requestException) {
            // An unreachable server maps to HTTP 503. The finally block still records 0 for this
            // key, and the local copy written above remains.
            return new CancelResponse(HttpURLConnection.HTTP_UNAVAILABLE);
        } catch (Exception ignore) {
        } finally {
            // remember when the value was backed up remotely the last time
            localBackup.putString("synched." + key, "" + lastSync.getUtcMillis());
        }
        // Reached when the reply lacks status, or when parsing, compression or encoding fails.
        return new CancelResponse(100);
    }

    /**
     * Fetches a data-safe value using the same authKey and optional gzip scheme as
     * dataSafeDeposit. It returns the decoded server value, in some cases the local copy, and a
     * status.
     */
    public synchronized NamedResponse dataSafeLookUp(String userToken, String key) {
        NamedResponse response = null;
        try {
            // prepare call to obtain remote data
            String authKey = TalnolorUtils.md5Hex(hash + "#" + userToken + "#" + key);
            String input = String.format(Locale.US, "{\"dataSafeLookUpReq\":"
                            + "{\"userToken\":\"%s\",\"dataSafeKey\":\"%s\","
                            + "\"authKey\":\"%s\",\"swVersion\":\"%s\",\"dId\":\"%s\","
                            + "\"interVersion\":%d,\"swName\":\"%s\",\"platform\":\"%s\"}}",
                    escapeJson(userToken), escapeJson(key), authKey, TalnolorUtils.getVersionName(context),
                    TalnolorUtils.getDeviceId(context), interfaceVersion, applicationName, "android");
            // optional gzipping of the entity
            if (gzipEnabled) {
                input = toHex(gzip(StringUtils.toBytes(input)));
            } else {
                input = URLEncoder.encode(input, "UTF-8");
            }

            String request = host + "?cloudInterface=" + input + "&gzip=" + gzipState;
            byte[] reply = new TalnolorHttpClient(context).fetchWithParams(request, headers);
            // optional gunzipping of the entity
            if (gzipEnabled) {
                reply = gunzip(reply);
            }

            String sentReply = StringUtils.fromBytes(reply);

            JSONObject json = new JSONObject(sentReply);
            JSONObject lookUpResponse = json.getJSONObject("dataSafeLookUpResp");
            // Stays 101 if the reply has dataSafeValue but no status.
            int statusCode = 101;
            String serverResponse = null;
            String localResponse = null;
            if (lookUpResponse.has("dataSafeValue")) {
                if (!lookUpResponse.isNull("dataSafeValue")) {
                    serverResponse = URLDecoder.decode(
                            lookUpResponse.getString("dataSafeValue"), "UTF-8"
                    );
                }
                // the local value is used if its last remote backup did not succeed
                boolean hasSynched = localBackup.contains("synched." + key);
                if (hasSynched) {
                    // A stored "0" means the last deposit of this key was not confirmed with
                    // status 0; a missing entry or any other timestamp leaves hasSynched false.
                    // Example: a deposit fails offline, so "synched.k" is "0", and a later lookup
                    // returning status 0 then carries both the server and the local value.
                    hasSynched = localBackup.getString("synched." + key).equals("0");
                }
                statusCode = lookUpResponse.optInt("status", statusCode);
                // The local copy is attached only when the status is not 101 and the last deposit
                // was unconfirmed.
                if (statusCode != 101 && hasSynched) {
                    localResponse = localBackup.getString(key);
                }
            } else if (lookUpResponse.has("status")) {
                // Without dataSafeValue, the reply's status is passed through, defaulting to 100.
                statusCode = lookUpResponse.optInt("status", 100);
            } else {
                statusCode = 100;
            }
            response = new NamedResponse(statusCode, serverResponse, localResponse);
        } catch (RequestException httpException) {
            // if the server cannot be reached the local backup is used
            return new NamedResponse(100, null, localBackup.getString(key));
        } catch (Exception ignore) {
        }

        // Any other exception ends here with status 100 and no values.
        if (response == null) {
            response = new NamedResponse(100, null, null);
        }
        return response;
    }

    // endregion

}
