package com.github.pxlplnt.androrm.seo.ridb.views;

import android.content.Context;

import de.rendavia.mticket.backend.Backend;
import de.rendavia.mticket.response.AppContextProvider;
import de.rendavia.mticket.response.ServerConfig;
import de.rendavia.mticket.response.TalnolorUtils;

/**
 * The app's mobile-ticket backend, which BackendFinder finds in this package. Host, app token, app
 * name, api key and secret are the MTICKET_* settings of raw/haf_config; the device id is the
 * app's own (TalnolorUtils.getDeviceId) and the app identifier is the package name.
 */
public class ConfigBackend extends Backend {

    private final String serverHost;
    private final String appToken;
    private final String appName;
    private final String apiKey;
    private final String apiSecret;
    private final String deviceId;
    private final String appIdentifier;

    public ConfigBackend() {
        AppContextProvider provider = new AppContextProvider(currentApplication());
        ServerConfig config = provider.getConfig();
        serverHost = config.getValue("MTICKET_SERVER_HOST");
        appToken = config.getValue("MTICKET_APP_TOKEN");
        appName = config.getValue("MTICKET_APP_NAME");
        apiKey = config.getValue("MTICKET_API_KEY");
        apiSecret = config.getValue("MTICKET_API_SECRET");
        deviceId = TalnolorUtils.getDeviceId(provider);
        appIdentifier = provider.getContext().getPackageName();
    }

    /**
     * BackendFinder creates backends with no context at hand, so the process's application is
     * asked for.
     */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("No application to read the backend settings from", e);
        }
    }

    @Override
    public String getServerHost() {
        return serverHost;
    }

    @Override
    public String getAppToken() {
        return appToken;
    }

    @Override
    public String getAppName() {
        return appName;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String getAppIdentifier() {
        return appIdentifier;
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public String getApiSecret() {
        return apiSecret;
    }
}
