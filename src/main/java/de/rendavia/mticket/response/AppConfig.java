/*
 * Loads remote app settings once per process, falling back to the last stored copy when the fresh
 * fetch fails or lacks an "app" section. getInstance builds the single instance, and its
 * constructor opens the store and runs loadConfig, so the first call does the fetch. loadConfig
 * reads the cached JSON, fetches new JSON, picks one "app" object, copies the side menu, disruptor
 * and webview values into fields, and writes a fresh response back to the store. The getters only
 * read those fields, and the localized ones choose the German or English value from the default
 * locale.
 */
package de.rendavia.mticket.response;

import java.util.Locale;

import org.json.JSONObject;

/**
 * App configuration loaded from the config server.
 */
public class AppConfig {
	
	/**
	 * Created lazily by getInstance and never replaced, so the settings are read only once per
	 * process.
	 */
	private static AppConfig instance = null;
	
	/**
	 * Set at the end of every loadConfig run, whether the values came from the fetch, the cache or
	 * neither. It only marks that a load attempt finished.
	 */
	private boolean loaded = false;
	
	/**
	 * Holds the last usable server response as a JSON string under the key "qt.data", and
	 * loadConfig both reads and writes it.
	 */
	private RecordStoreCache store;
	
	/**
	 * Each parsed value starts as false or null and keeps that value when its section is absent
	 * from the chosen "app" object.
	 */
	private boolean sideMenuEnabled = false;
	private String sideMenuLinkDe;
	private String sideMenuLinkEn;
	
	private boolean disruptorEnabled = false;
	private String disruptorStoreLink;
	private String disruptorAppLink;
	private String disruptorImageDe;
	private String disruptorImageEn;

	private boolean webviewEnabled = false;
	private String webviewUrlDe;
	private String webviewUrlEn;
	
	
	/**
	 * The store must be open before loadConfig runs, because loadConfig reads the cached copy from
	 * it and writes the new copy back.
	 */
	private AppConfig(TalnolorContext app) {
		super();
		
		store = RecordStoreCache.open(app, "QT_MAP");
		
		loadConfig(app);
	}
	
	/**
	 * Only the first call's context is used; later calls return the same instance, with whatever
	 * values it loaded back then.
	 */
	public static AppConfig getInstance(TalnolorContext app) {
		if (instance == null) {
			instance = new AppConfig(app);
		}
		
		return instance;
	}
	
	private void loadConfig(TalnolorContext app) {
		
		// try to read cache from previous fetch first
		JSONObject cached;
		// If reading or parsing the stored value throws, an empty object stands in, and its
		// optJSONObject("app") then yields null.
		try {
			cached = new JSONObject(store.getString("qt.data"));
		} catch (Exception e) {
			cached = new JSONObject();
		}
		

		// fetch new config
		ServerConfig config = app.getConfig();
		
		// The request URL is built from two server configuration entries, and the app language is
		// applied to it before the fetch.
		String baseUrl = config.getValue("URL_QT_CONFIG_SERVER");
		String essence = config.getValue("URL_QT_CONFIG_DOCUMENT");
		
		UrlBuilder urlBuilder = new UrlBuilder(baseUrl, essence);
		
		// fallback to cache if fetch fails
		JSONObject qtData = new JSONObject();
		// Any exception from the client, the fetch or the JSON parse leaves qtData empty, which
		// sends the code to the cache below.
		try {

			TalnolorHttpClient client = new TalnolorHttpClient(app);
			
			byte[] config_response = client.fetch(UrlBuilder.applyLanguage(app, urlBuilder.toUrl()));
			
			qtData = new JSONObject(StringUtils.bytesToString(config_response));
		}
		catch (Exception e) {
			// ignore
		}

		JSONObject app_data = null;
		// Fresh data wins only if it has an "app" key. For example, a network failure or a
		// response without "app" both fall back to the cached copy.
		if (qtData.has("app")) {
			app_data = qtData.optJSONObject("app");
		} else {
			app_data = cached.optJSONObject("app");
		}

		if (app_data != null) {
			JSONObject sidemenu = app_data.optJSONObject("sidemenu");
			if (sidemenu != null) {

				// optBoolean with a false default keeps a feature off when "enabled" is missing or
				// is not a boolean.
				sideMenuEnabled = sidemenu.optBoolean("enabled", false);

				JSONObject link = sidemenu.optJSONObject("link");
				if (link != null) {
					// org.json optString returns an empty string for a missing key, so a present
					// "link" object without "de" gives "", while a missing "link" object leaves
					// the field null.
					sideMenuLinkDe = link.optString("de");
					sideMenuLinkEn = link.optString("en");
				}
			}

			JSONObject disruptor = app_data.optJSONObject("disruptor");
			if (disruptor != null) {

				disruptorEnabled = disruptor.optBoolean("enabled", false);

				// Only the "android" sub-object of the disruptor is read, and the links and images
				// stay null without it.
				JSONObject android = disruptor.optJSONObject("android");
				if (android != null) {

					disruptorStoreLink = android.optString("store_link");
					disruptorAppLink = android.optString("app_link");

					JSONObject image_url = android.optJSONObject("image_url");
					if (image_url != null) {
						disruptorImageDe = image_url.optString("de");
						disruptorImageEn = image_url.optString("en");
					}
				}
			}

			JSONObject webview = app_data.optJSONObject("webview");
			if (webview != null) {

				webviewEnabled = webview.optBoolean("enabled", false);

				JSONObject url = webview.optJSONObject("url");
				if (url != null) {
					webviewUrlDe = url.optString("de");
					webviewUrlEn = url.optString("en");
				}
			}
		}


		// saves fetched values to cache; a failed fetch keeps the cache
		if (qtData.has("app")) {
			store.putString("qt.data", qtData.toString());
		}
		
		// Marks the load as done even when no section was found in either source.
		loaded = true;
		
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	public boolean isSideMenuEnabled() {
		return sideMenuEnabled;
	}
	
	/**
	 * The choice follows the default locale's language at call time. Any language other than "de"
	 * or "en", for example "fr", returns null even when both links are set.
	 */
	public String getSideMenuLink() {
		if ("de".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			return getSideMenuLinkDe();
		} else if ("en".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			return getSideMenuLinkEn();
		} 
		
		return null;
	}
	
	public String getSideMenuLinkDe() {
		return sideMenuLinkDe;
	}
	
	public String getSideMenuLinkEn() {
		return sideMenuLinkEn;
	}
	
	public boolean isDisruptorEnabled() {
		return disruptorEnabled;
	}

	public String getDisruptorStoreLink() {
		return disruptorStoreLink;
	}

	public String getDisruptorAppLink() {
		return disruptorAppLink;
	}
	
	
	/**
	 * Same language choice as getSideMenuLink: "de" or "en" picks a field, and any other language
	 * gives null.
	 */
	public String getDisruptorImageUrl() {
		if ("de".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			return getDisruptorImageUrlDe();
		} else if ("en".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			return getDisruptorImageUrlEn();
		} 
		
		return null;
	}
	
	public String getDisruptorImageUrlDe() {
		return disruptorImageDe;
	}
	
	public String getDisruptorImageUrlEn() {
		return disruptorImageEn;
	}

	/**
	 * Same language choice as the other localized getters, so only German and English have a URL.
	 */
	public String getWebviewUrl() {
		if ("de".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			return getWebviewUrlDe();
		} else if ("en".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			return getWebviewUrlEn();
		}

		return null;
	}

	public String getWebviewUrlDe() {
		return webviewUrlDe;
	}

	public String getWebviewUrlEn() {
		return webviewUrlEn;
	}

	public boolean isWebviewEnabled() {
		return webviewEnabled;
	}
	
}
