/*
 * Sends cloud requests and parses the answers into typed responses. send stamps each request with
 * device and app details, then derives a config key and a response class from the request's class
 * name. post serializes the request to JSON, appends it as the query string to the configured
 * cloud host URL, fetches the reply and parses it with the shared Gson. That Gson maps only fields
 * marked @Expose and routes every StoredData through StoredDataDeserializer.
 */
package de.rendavia.mticket.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import de.talnolor.pojos.BaseCloudRequest;
import de.talnolor.pojos.BaseCloudResponse;
import de.talnolor.pojos.StoredData;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class CloudRequestClient {

    private final int interVersion;
    private final String appName;
    private TalnolorContext context;
    protected Gson gson;
    protected Hashtable<String, String> headers;
    /**
     * Field initializers run before the constructor body, so this deserializer already exists when
     * the Gson instance is built below.
     */
    private JsonDeserializer<StoredData> deserializer = new StoredDataDeserializer(this);

    public CloudRequestClient(TalnolorContext context) {
        this.context = context;
        ServerConfig config = context.getConfig();
        // A non-numeric URL_CLOUD_INTERFACE_VERSION value makes Integer.parseInt throw
        // NumberFormatException out of the constructor.
        interVersion = Integer.parseInt(config.getValue("URL_CLOUD_INTERFACE_VERSION"));
        appName = config.getValue("URL_CLOUD_APPLICATION_NAME");

        headers = new Hashtable<String, String>();
        // These headers are passed with every fetch that post makes.
        headers.put("Content-Type", " application/json;charset=UTF-8");

        // With HTML escaping disabled, characters such as <, > and = stay literal in the JSON that
        // becomes the query string.
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping()
                .registerTypeAdapter(StoredData.class, deserializer).create();
    }


    public <T extends BaseCloudResponse> T send(BaseCloudRequest request) {
        T result = null;

        try {
            // Stamping has to happen before gson.toJson below, so that the serialized request
            // carries these values.
            fillRequest(request);
            // The config key comes from the request class: for example, LoginRequest gives
            // SECURE_CLOUD_LOGINREQUEST, which post then resolves through the config.
            String URL = "SECURE_CLOUD_" + request.getClass().getSimpleName().toUpperCase();
            Class<T> responseClass = responseClass(request.getClass());
            result = post(URL, gson.toJson(request), responseClass);
        } catch (Exception e) {
            // failures are reported as null
        }

        return result;
    }

    private void fillRequest(BaseCloudRequest request) {
        request.setdId(TalnolorUtils.getDeviceId(context));
        request.setInterVersion(interVersion);
        request.setPlatform("android");
        request.setSwName(appName);
        request.setSwVersion(TalnolorUtils.getVersionName(context));
        request.setClientName(TalnolorUtils.getAppManifestValue(context, "MIDlet-Name"));
    }

    /**
     * private identity function
     *
     * @param s
     * @return s
     */
    private String identity(String s) {
        return s;
    }

    private <T extends BaseCloudResponse> T post(String url, String params, Class<T> responseClass)
            throws RequestException, UnsupportedEncodingException {
        UrlBuilder builder = new UrlBuilder(context.getConfig().getValue("SECURE_CLOUD_HOST"),
                context.getConfig().getValue(url));
        // The whole JSON request becomes the query string after "?", and identity passes it
        // through unchanged.
        String filledURL = UrlBuilder.applyLanguage(context, builder.toUrl()) + "?"
                + identity(params);
        byte[] response = new TalnolorHttpClient(context).fetchWithParams(filledURL, this.headers);

        // The reply bytes are decoded as UTF-8 before Gson parses them into the response class
        // chosen in send.
        InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(response), "UTF-8");

        return gson.fromJson(reader, responseClass);
    }

    @SuppressWarnings("unchecked")
    private <T extends BaseCloudResponse> Class<T> responseClass(
            Class<? extends BaseCloudRequest> clazz) throws ClassNotFoundException {
        // replace changes every occurrence of "Request" in the canonical name. For example,
        // de.talnolor.pojos.LoginRequest becomes de.talnolor.pojos.LoginResponse.
        return (Class<T>) Class.forName(clazz.getCanonicalName().replace("Request", "Response"));
    }


}
