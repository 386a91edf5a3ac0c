/*
 * Holds the settings every backend shares and leaves identity to subclasses: host, app token, app
 * name, device id and app identifier are abstract, while the URL scheme, service path, endpoint
 * path names and feature defaults are fixed here. getUrl joins the scheme, a host, the service
 * path and one endpoint path into a URL. getUserAgent combines the app identity with device and OS
 * details from android.os.Build. isConfigValid checks that the identity values it covers are
 * present.
 */
package de.rendavia.mticket.backend;

import android.os.Build;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class Backend {

    protected static final String logTag = Backend.class.getSimpleName();

    /**
     * Prefixed to every URL that getUrl builds.
     */
    private static String scheme = "https";

    /**
     * Sits between the host and the endpoint path in every URL, with the slashes on both sides
     * already included.
     */
    private static String servicePath = "/index.php/mobileService/";

    /**
     * Endpoint names are appended straight after the service path, so they carry no leading slash.
     * They are public static and not final, so changing one affects every later getUrl call.
     */
    public static String manifestPath = "manifest";
    public static String productPath = "product";
    public static String productPricePath = "productPrice";
    public static String cartPricePath = "cartPrice";
    public static String buyPath = "buy";
    public static String syncPath = "sync";
    public static String ticketPath = "ticket";
    public static String logPath = "log";
    public static String resourceListPath = "resource_list";

    public static String paymentMethodListPath = "payment_method/list";
    public static String paymentMethodAddPath = "payment_method/add";
    public static String paymentMethodRemovePath = "payment_method/remove";
    public static String paymentMethodSetDefaultPath = "payment_method/set_default";

    public static String customerFieldsPath = "customer/fields";
    public static String customerSavePath = "customer/save";
    public static String customerCreditPath = "customer/credit";
    public static String customerPasswordResetPath = "customer/password/reset";
    public static String customerPasswordFieldsPath = "customer/password/fields";
    public static String customerPasswordSavePath = "customer/password/save";
    public static String customerConfirmationEmailSendPath = "customer/confirmation/email/send";

    /**
     * There are no setters for these private defaults, so a subclass changes a setting only by
     * overriding its getter.
     */
    private boolean loggingEnabled = false;
    private boolean sslRequired = true;
    private boolean testMode = false;
    private String apiKey = "";
    private String apiSecret = "";
    private boolean proxyEnabled = false;
    private String crashReportUrl = "https://reports.example/crashreport.php/crashreport/newCrashReport.json";
    private boolean keepAlive = true;
    private boolean verifySsl = true;
    private boolean pushAllowed = true;

    private boolean localeAware = false;
    private boolean compressionEnabled = false;
    private boolean gzipEnabled = false;
    private boolean trackingEnabled = false;

    private boolean strictMode = false;

    private boolean verbose = false;

    private String usernameKey = "username";

    private String infoOptionsKey = "info_options";

    private String serviceOptionsKey = "service_options";

    public String getVersion() {
        return "1.2";
    }

    public String getBuildDate() {
        return "2016.07";
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public abstract String getServerHost();

    public abstract String getAppToken();

    public abstract String getAppName();

    public abstract String getDeviceId();

    public abstract String getAppIdentifier();

    public String getUserAgent() {
        String vendor = Build.MANUFACTURER;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        // The model is wrapped in single quotes after the vendor and device, as in: vendor device
        // - 'model'.
        String deviceString = vendor + " " + device + " - '" + model + "'";

        String androidVersion = Build.VERSION.RELEASE;
        String sdkVersion = Build.VERSION.SDK_INT + "";
        String osString = androidVersion + ", SDK: " + sdkVersion;
        // The result has the shape identifier/version/build date/app name (device string; Android;
        // release, SDK: level).
        return getAppIdentifier() + "/" + getVersion() + "/" + getBuildDate() + "/" + getAppName() + " (" + deviceString + "; Android; "
            + osString + ")";
    }

    public boolean isSslRequired() {
        return sslRequired;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public boolean isProxyEnabled() {
        // Returns false unless a subclass overrides it.
        return false;
    }

    public boolean isCompressionEnabled() {
        return compressionEnabled;
    }

    public boolean isGzipEnabled() {
        return gzipEnabled;
    }

    public boolean isPushEnabled() {
        // Returns false unless a subclass overrides it.
        return false;
    }

    /**
     * Stored tickets and logs are keyed by the backend's app name, as BackendRegistry keys it.
     */
    public String getBackendKey() {
        return getAppName();
    }

    /**
     * The name of the style the ticket screens use; ThemeUtils falls back to ThemeDefault when no
     * style has this name.
     */
    public String getThemeName() {
        return "ThemeDefault";
    }

    public boolean isAztecSupported() {
        return false;
    }

    public boolean supportsBeacons() {
        return false;
    }

    public String getServicePath() {
        return servicePath;
    }

    public URL getUrl(String host, String path) {
        URL url = null;
        try {
            // No separators are added between the parts, so the host must not end with a slash.
            // The middle part comes through the overridable getServicePath, so a subclass can
            // change it.
            url = new URL(scheme + "://" + host + getServicePath() + path);
        } catch (MalformedURLException e) {
            // an invalid URL leaves the result null
        }
        // Callers get null when the host makes the URL malformed and must check for it.
        return url;
    }

    /**
     * Überprüft ob die Konfiguration ausreicht um das Backend nutzen zu können.
     *
     * @return true wenn die Konfiguration ausreicht
     */
    public boolean isConfigValid() {
        // Every check runs instead of returning early; a null or empty app name, app token, device
        // id or version leaves the result false.
        boolean valid = true;

        if (getAppName() == null || getAppName().length() == 0) {
            valid = false;
        }
        if (getAppToken() == null || getAppToken().length() == 0) {
            valid = false;
        }
        if (getDeviceId() == null || getDeviceId().length() == 0) {
            valid = false;
        }
        // getVersion returns a fixed non-empty value here, so this check can fail only when a
        // subclass overrides it.
        if (getVersion() == null || getVersion().length() == 0) {
            valid = false;
        }

        return valid;
    }
}
