/*
 * Static helpers shared by the app's screens. The location helpers turn a type 98 placeholder item
 * into a concrete location. They do this from a fresh GPS fix, by pushing a picker page, or by
 * starting a GPS search on the UI thread. Other helpers read device and app metadata (SDK level, a
 * persisted device id, user agent, version strings, config flags), check connectivity and intent
 * resolution, and launch share intents for mail, SMS and installed apps found by package name. The
 * rest crop bitmaps to a shape, choose product icons, compute a leg score cached on the Trip
 * through setMinPrice, load a connection HTML page into a WebView, and attach link spans to text;
 * progressDialog is static state shared with callers.
 */
package de.rendavia.mticket.response;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafRadialRoute;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TalnolorUtils {

	public static boolean isBusy = false;

	/**
	 * Shared dialog reference: dismissProgressDialog cancels it only when it is non-null and
	 * showing, and keeps the reference afterwards, so a newly shown dialog must be assigned here
	 * for the dismiss to reach it.
	 */
	public static ProgressDialog progressDialog;

	/**
	 * Replaces all special LocationItems like input current location by a concrete station.
	 */
	public static LocationItem resolveNearbyConnection(TalnolorContext context, LocationItem oldConn, BaseScreenFragment fragment, String req, StationListener target, int index) {
		// Items of any type other than 98 are returned unchanged; only type 98 is replaced, either
		// by a built station or by null.
		LocationItem newConn = oldConn;
		if (oldConn.getType() == 98) {
			if (oldConn.getQuery() == null) {
				// With getMaxItems() of zero no GPS is tried: a ContentView page is pushed onto
				// the stack named by req and null is returned, so the caller gets no station
				// synchronously.
				if (ContentView.getMaxItems() == 0) {
					context.getApp().pushPage(new ContentView(context, fragment, target, index, false), fragment, req, 7);
					newConn = null;
				} else {
					// try to use gps
					LocationTracker tracker = LocationTracker.getInstance(context);
					// The bounds 60 * 1000 and 1000 are passed in the tracker's own units;
					// hasFreshFix below tests the current fix against them.
					tracker.setMaxAge(60 * 1000);
					tracker.setRequiredAccuracy(1000);
					if (tracker.hasFreshFix()) {
						// The tracker supplies int microdegrees; getAddressFromLocation divides
						// them by 1E6 and keeps the current-position string when geocoding fails.
						String address = getAddressFromLocation(context, tracker.getLatitude(), tracker.getLongitude());
						// The id packs name and coordinates: address "Main St 5" with longitude
						// 13400000 and latitude 52500000 gives A=2@O=Main St
						// 5@X=13400000@Y=52500000, matching the type 2 set below.
						LocationItem station = new LocationItem(address, "A=2@O=" + address + "@X=" + tracker.getLongitude() + "@Y=" + tracker.getLatitude());
						station.setPosX(tracker.getLongitude());
						station.setPosY(tracker.getLatitude());
						station.setType(2);
						station.setSource(oldConn.getSourceName(), -1, -1);
						station.setFavorite(true);
						// Also stored in StationActionsScreen's static field, so the new item is
						// reachable there as well as through the return value.
						StationActionsScreen.lastSelectedStation = station;
						newConn = station;
						// The tracker is stopped only after its fix was used; in the other branch
						// it keeps running for GpsSearchStarter.
						tracker.stop();
					} else {
						// start the gps search on the UI thread
						context.getApp().runOnUiThread(new GpsSearchStarter(fragment, context, tracker, req, oldConn, target, index));
						newConn = null;
					}
				}
			} else {
				// A type 98 item that already carries a query is not resolved here and yields
				// null.
				newConn = null;
			}
		}
		return newConn;
	}

	public static LocationItem resolveConnectionDefault(TalnolorContext context, LocationItem oldConn, BaseScreenFragment fragment, StationListener target, int index) {
		// Delegates with the app's current stack name as req, so a pushed picker page goes onto
		// that stack.
		return resolveNearbyConnection(context, oldConn, fragment, context.getApp().getCurrentStackName(), target, index);
	}

	public static boolean isNetworkConnected(TalnolorContext context) {
		// Starts true, so a missing ConnectivityManager counts as connected; once the manager
		// exists the result is true only if at least one non-null NetworkInfo reports isConnected.
		boolean status = true;
		ConnectivityManager cm = (ConnectivityManager) context.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] infoArray = cm.getAllNetworkInfo();
			status = false;
			for (NetworkInfo info : infoArray) {
				if (info != null && info.isConnected()) {
					status = true;
				}
			}
		}
		return status;
	}

	public static boolean canHandleUri(TalnolorContext context, String uri) {
		// A null uri yields false without touching the PackageManager.
		boolean status = uri != null;
		if (status) {
			Uri uriParsed = Uri.parse(uri);
			Intent intent = new Intent(Intent.ACTION_VIEW, uriParsed);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Any activity that resolves ACTION_VIEW for the parsed URI makes the result true.
			status = context.getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0;
			if (!status) {
				// If nothing resolves, the raw string is tried as a package name, so canHandleUri
				// with an installed package name such as "com.example.app" is true.
				try {
					context.getContext().getPackageManager().getApplicationInfo(uri, 0);
					status = true;
				} catch (PackageManager.NameNotFoundException e) {
					status = false;
				}
			}
		}
		return status;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// NameNotFoundException is the only signal for absence; any result of
			// getApplicationInfo counts as installed.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void addDeviceParams(TalnolorContext context, UrlBuilder urlBuilder) {
		// Parameters are added only when the system property microedition.platform is set;
		// otherwise urlBuilder is left untouched.
		if (System.getProperty("microedition.platform") != null) {
			urlBuilder.addParam("htype", System.getProperty("microedition.platform"));
			// hcount carries RelationListPage.getLastIndex as a decimal string.
			urlBuilder.addParam("hcount", String.valueOf(RelationListPage.getLastIndex(context)));

			if (context.getConfig().hasKey("CLIENTLAYOUT")) {
				urlBuilder.addParam("clientLayout", context.getConfig().getValue("CLIENTLAYOUT"));
			}
			urlBuilder.addParam("clientType", "ANDROID");
			urlBuilder.addParam("clientDevice", System.getProperty("microedition.platform"));
			// An SDK level of 19 gives Android19, and an unreadable level gives Android-1.
			urlBuilder.addParam("clientSystem", "Android" + getSdkVersion());
		}
	}

	/**
	 * Returns the SDK number of the device, or -1 if it cannot be determined
	 */
	public static int getSdkVersion() {
		int sdk = -1;
		try {
			// Reflection reads SDK_INT without linking to it; any exception leaves sdk at -1 for
			// the fallback below.
			sdk = Build.VERSION.class.getField("SDK_INT").getInt(null);
		} catch (Exception e) {
			// ignore and use other way
		}
		if (sdk == -1) {
			try {
				// Fallback parses the string field SDK; if that fails as well, -1 is returned.
				sdk = Integer.parseInt((String) Build.VERSION.class.getField("SDK").get(null));
			} catch (Exception e) {
				// ignore
			}
		}
		return sdk;
	}

	public static boolean isPushEnabled(TalnolorContext context) {
		// Requires SDK level 8 or higher and a config value of exactly "1"; hasKey short-circuits
		// before getValue when the key is missing.
		return getSdkVersion() >= 8 && context.getConfig().hasKey("ENABLE_PUSH") && context.getConfig().getValue("ENABLE_PUSH").equals("1");
	}

	/**
	 * @return 0 if the menu bar is disabled, otherwise 2
	 */
	public static int getMenuBarMode(TalnolorContext context) {
		int menuBarSetting = 0;

		if (getSdkVersion() >= 4 && context.getConfig() != null && context.getConfig().hasKey("ENABLE_MENU_BAR")) {
			// A non-numeric setting makes parseInt throw NumberFormatException out of this method.
			menuBarSetting = Integer.parseInt(context.getConfig().getValue("ENABLE_MENU_BAR"));
			// Any non-zero value, negative ones too, collapses to 2; a null config, a missing key
			// or an SDK level below 4 leaves 0.
			if (menuBarSetting != 0) {
				menuBarSetting = 2;
			}
		}

		return menuBarSetting;
	}

	public static boolean isInputInActionBar(TalnolorContext context) {
		// True only for the exact value "1"; a null config or a missing key yields false.
		return (context.getConfig() != null && context.getConfig().hasKey("ENABLE_INPUT_IN_ACTIONBAR") && context.getConfig().getValue("ENABLE_INPUT_IN_ACTIONBAR").equals("1"));
	}

	public static void dismissProgressDialog() {
		// Uses cancel, so a cancel listener set on the dialog also runs; the field keeps its
		// reference afterwards.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	public static String getAddressFromLocation(TalnolorContext context, int lat, int lon) {
		// The fallback label stays only if the lookup throws before an Address is read, for
		// example when the geocoder returns an empty list and get(0) fails.
		String address = context.getContext().getResources().getString(R.string.haf_current_position);
		try {
			Geocoder geoCoder = new Geocoder(context.getContext());
			// lat and lon are integer microdegrees, so 52520000 becomes 52.52; only one result is
			// requested.
			Address addr = geoCoder.getFromLocation(((double) lat) / 1E6, ((double) lon) / 1E6, 1).get(0);
			// Once an Address is found the fallback is dropped, so an address without street,
			// number and locality yields an empty string rather than the label.
			address = "";
			// Parts are joined with separators only between present parts: "Main St", "5" and
			// "Town" give "Main St 5, Town", and a lone locality gives "Town".
			if (addr.getThoroughfare() != null) {
				address += addr.getThoroughfare();
			}
			if (addr.getSubThoroughfare() != null) {
				if (address.length() > 0) {
					address += " ";
				}
				address += addr.getSubThoroughfare();
			}
			if (addr.getLocality() != null) {
				if (address.length() > 0) {
					address += ", ";
				}
				address += addr.getLocality();
			}
		} catch (Exception ex) {
		}
		return address;
	}

	/**
	 * Alias of ActionItem.ACTION_SCROLL.
	 */
	public static final int ACTION_DEFAULTREQUEST_FLAG = ActionItem.ACTION_SCROLL;

	public static void executeRequest(ActionItem item, BitmapLoader loader) {
		// Only attaches the loader as the item's handler; nothing is sent from here.
		item.setHandler(loader);
	}

	public static String md5Hex(String parameter) {
		byte[] bytes;
		try {
			// UTF-8 is a required charset in Java, so the platform-default branch only keeps the
			// checked exception out of the signature.
			bytes = parameter.getBytes("UTF-8");
		} catch (Exception ex) {
			bytes = parameter.getBytes();
		}

		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			// Signum 1 reads the 128-bit digest as a non-negative number, so toString(16) has no
			// minus sign but drops leading zero nibbles.
			BigInteger bigint = new BigInteger(1, digest);
			String sum = bigint.toString(16);

			// Left-pads to 32 hex digits: a digest starting with byte 0x0a prints as 31 digits and
			// gains one zero.
			while (sum.length() < 32) {
				sum = "0" + sum;
			}
			return sum;

		} catch (Exception ex) {
			// Reached only if no MD5 implementation exists; wrapping it as unchecked spares
			// callers a checked exception.
			throw new RuntimeException(ex);
		}
	}

	public static String getDeviceId(TalnolorContext context) {
		// The id is created once and stored under deviceID in the ticketpersvars store, so every
		// later call returns the stored value unchanged.
		RecordStoreCache profileStore = RecordStoreCache.open(context, "ticketpersvars");
		String deviceID = "";
		if (!profileStore.contains("deviceID")) {
			String seed = Settings.Secure.getString(context.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

			// ignore the android id on old devices and the known duplicate value
			if (getSdkVersion() < 8 || "9774d56d682e549c".equals(seed)) {
				seed = null;
			}
			if (seed == null) {
				// With no usable ANDROID_ID the seed is a random UUID, so such devices get a
				// random id.
				seed = UUID.randomUUID().toString();
			}

			int pos = 0;
			StringBuffer id = new StringBuffer(12);
			// Takes the first 12 letters or digits of the seed and skips all other characters, so
			// the UUID 1b4e28ba-2fa1-11d2-883f-0016d3cca427 gives 1b4e28ba2fa1. A seed that runs
			// out yields '0', which passes the test, so the inner loop always ends.
			for (int n = 0; n < 12; n++) {
				char c;
				do {
					c = pos >= seed.length() ? '0' : seed.charAt(pos);
					pos++;
				} while (!Character.isLetterOrDigit(c));
				id.append(c);
			}
			deviceID = id.toString();
			// Saved so the next call takes the stored-value branch.
			profileStore.putString("deviceID", deviceID);
		} else {
			deviceID = profileStore.getString("deviceID");
		}

		return deviceID;
	}

	public static void openUri(TalnolorContext context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Android throws ActivityNotFoundException when no activity matches; canHandleUri runs the
		// matching query beforehand.
		context.getApp().startActivity(intent);
	}

	public static boolean hasMailApp(TalnolorContext context) {
		// Any activity accepting ACTION_SENDTO on a bare mailto: URI counts as a mail app.
		Uri uri = Uri.parse("mailto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return context.getContext().getPackageManager().queryIntentActivities(intent, 0).size() > 0;
	}

	public static Drawable getMailAppIcon(TalnolorContext context) {
		Uri uri = Uri.parse("mailto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		List<ResolveInfo> array = context.getContext().getPackageManager().queryIntentActivities(intent, 0);
		Drawable icon = null;
		if (!array.isEmpty()) {
			try {
				// Takes the icon of the first resolved package in the PackageManager's order; null
				// is returned when nothing resolves or the icon lookup throws
				// NameNotFoundException.
				icon = context.getContext().getPackageManager().getApplicationIcon(array.get(0).activityInfo.packageName);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return icon;
	}

	public static void shareByEmail(TalnolorContext context, String subject, String content) {
		Uri uri = Uri.parse("mailto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The content is parsed as HTML, so markup becomes styled text in the mail body; the
		// chooser header is a string resource.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
		context.getApp().startActivity(Intent.createChooser(intent, context.getContext().getResources().getText(R.string.haf_share_dialog_header)));
	}

	public static void shareByText(TalnolorContext context, String subject, String content) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// Offers every ACTION_SEND handler for text/plain through a chooser with no preset
		// recipient.
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		context.getApp().startActivity(Intent.createChooser(shareIntent, context.getContext().getResources().getText(R.string.haf_share_dialog_header)));
	}

	public static boolean isGooglePlusInstalled(TalnolorContext context) {
		// Presence check by package name only.
		return isPackageInstalled(context.getContext(), "com.google.android.apps.plus");
	}

	public static void shareViaGooglePlus(TalnolorContext context, String text, String url) {
		if (isGooglePlusInstalled(context)) {
			// The url travels as EXTRA_STREAM rather than inside the text.
			Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
			context.getApp().startActivity(Intent.createChooser(shareIntent, context.getContext().getResources().getText(R.string.haf_share_dialog_header)));
		} else {
			// Without the package, a short toast is shown instead of a chooser.
			Toast.makeText(context.getContext(), R.string.haf_gplus_not_installed, Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean isWhatsAppInstalled(TalnolorContext context) {
		return isPackageInstalled(context.getContext(), "com.whatsapp");
	}

	public static void shareViaWhatsApp(TalnolorContext context, String text) {
		// setPackage targets the app directly and skips the chooser; when the package is missing
		// the call does nothing and shows no toast.
		if (isWhatsAppInstalled(context)) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.setPackage("com.whatsapp");
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			context.getApp().startActivity(shareIntent);
		}
	}

	public static Drawable getWhatsAppIcon(TalnolorContext context) {
		Drawable icon = null;
		try {
			// Null when the package is not installed.
			icon = context.getContext().getPackageManager().getApplicationIcon("com.whatsapp");
		} catch (PackageManager.NameNotFoundException e) {
		}
		return icon;
	}

	public static boolean isHangoutsInstalled(TalnolorContext context) {
		return isPackageInstalled(context.getContext(), "com.google.android.talk");
	}

	public static void shareViaHangouts(TalnolorContext context, String text) {
		// Same pattern: sent directly to the named package, and the call does nothing if that
		// package is missing.
		if (isHangoutsInstalled(context)) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.setPackage("com.google.android.talk");
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			context.getApp().startActivity(shareIntent);
		}
	}

	public static Drawable getHangoutsIcon(TalnolorContext context) {
		Drawable icon = null;
		try {
			// Null when the package is not installed.
			icon = context.getContext().getPackageManager().getApplicationIcon("com.google.android.talk");
		} catch (PackageManager.NameNotFoundException e) {
		}
		return icon;
	}

	public static boolean isFacebookInstalled(TalnolorContext context) {
		// Presence check by package name; shareViaFacebook shows a toast when it fails.
		return isPackageInstalled(context.getContext(), "com.facebook.katana");
	}

	public static void shareViaFacebook(TalnolorContext context, String text, String url) {
		if (isFacebookInstalled(context)) {
			// Builds the SDK share dialog from the link and description; present() returns the
			// pending call that the helper then tracks.
			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(context.getApp()).setLink(url).setDescription(text).build();
			// The helper is created here with a null callback and is not kept after the method
			// returns.
			UiLifecycleHelper uiHelper = new UiLifecycleHelper(context.getApp(), null);
			uiHelper.trackPendingDialogCall(shareDialog.present());
		} else {
			Toast.makeText(context.getContext(), R.string.haf_facebook_not_installed, Toast.LENGTH_SHORT).show();
		}
	}

	private static Intent buildTwitterIntent(TalnolorContext context, String content, String url) {
		// Null unless an activity whose package starts with one of the listed prefixes handles a
		// text/plain intent.
		Intent returnIntent = null;
		String[] pkgPrefix = { "com.twitter.android", "com.twidroid", "com.handmark.tweetcaster", "com.thedeck.android" };
		// No action is set, so the query matches by type text/plain together with
		// MATCH_DEFAULT_ONLY.
		Intent intent = new Intent();
		intent.setType("text/plain");

		try {
			List<ResolveInfo> resInfo = context.getApp().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			StringBuffer shareText = new StringBuffer();
			// Content "a b" and url "x/y" give text=a+b&url=x%2Fy; the & appears only when both
			// are present, and two nulls leave the query empty.
			if (content != null) {
				shareText.append("text=");
				shareText.append(URLEncoder.encode(content));
			}
			if (content != null && url != null) {
				shareText.append("&");
			}
			if (url != null) {
				shareText.append("url=");
				shareText.append(URLEncoder.encode(url));
			}
			for (int i = 0; i < pkgPrefix.length; i++) {
				for (ResolveInfo info : resInfo) {
					String t = info.activityInfo.packageName;
					if (t != null && t.startsWith(pkgPrefix[i])) {
						// The web intent URL is opened with ACTION_VIEW, and setPackage pins it to
						// the matched package.
						String newUrl = "https://twitter.com/intent/tweet?" + shareText.toString();
						returnIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
						returnIntent.setPackage(t);
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return returnIntent;
	}

	public static boolean isTwitterAvailable(TalnolorContext context) {
		// Nulls leave the query empty, but the intent is still non-null whenever a matching
		// package exists, so this is a pure presence check.
		return buildTwitterIntent(context, null, null) != null;
	}

	public static void shareViaTwitter(TalnolorContext context, String text, String url) {
		Intent twitterIntent = buildTwitterIntent(context, text, url);
		if (twitterIntent != null) {
			// The pinned intent still goes through a chooser with the share header.
			context.getApp().startActivity(Intent.createChooser(twitterIntent, context.getContext().getResources().getText(R.string.haf_share_dialog_header)));
		} else {
			Toast.makeText(context.getContext(), R.string.haf_twitter_not_installed, Toast.LENGTH_SHORT).show();
		}
	}

	public static void shareViaSms(TalnolorContext context, String text) {
		Uri uri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		// The text goes in the sms_body extra of an smsto: ACTION_SENDTO intent with no number.
		intent.putExtra("sms_body", text);
		context.getApp().startActivity(intent);
	}

	public static String getUserAgent(TalnolorContext context) {
		// Uses the system http.agent first and WebScreen's user agent only when that property is
		// null.
		String defaultAgent = System.getProperty("http.agent");
		if (defaultAgent == null) {
			defaultAgent = WebScreen.getUserAgent(context);
		}

		PackageManager pm = context.getContext().getPackageManager();
		String packageName = context.getContext().getPackageName();
		PackageInfo appInfo = null;
		try {
			appInfo = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		// A prefix is added only when both the package info and a UAVERSIONSTRING key exist: "App"
		// with versionCode 42 gives App/42 (Android_<release>) <default agent>; otherwise the
		// default agent alone is returned.
		if (appInfo != null && context.getConfig().hasKey("UAVERSIONSTRING")) {
			return context.getConfig().getValue("UAVERSIONSTRING") + "/" + appInfo.versionCode + " (Android_" + Build.VERSION.RELEASE + ") " + defaultAgent;
		}
		return defaultAgent;
	}

	public static String getVersionName(TalnolorContext context) {
		// Both version getters reuse the MIDlet-style keys handled by getAppManifestValue.
		return getAppManifestValue(context, "MIDlet-Version");
	}

	public static String getVersionCode(TalnolorContext context) {
		return getAppManifestValue(context, "MIDlet-VersionCode");
	}

	public static String getVersionFlavor(TalnolorContext context) {
		// Null when the config or the VERSION_FLAVOR key is missing.
		return context.getConfig() != null && context.getConfig().hasKey("VERSION_FLAVOR") ? context.getConfig().getValue("VERSION_FLAVOR") : null;
	}

	/**
	 * Hands the URL to the browser; true would mean the app has to close first, which Android never asks.
	 */
	public static boolean hasAppFlag(TalnolorContext context, String flagName) {
		openUri(context, Uri.parse(flagName));
		return false;
	}

	public static final String getAppManifestValue(TalnolorContext context, String param) {
		// Unknown keys and a failing package lookup both leave the empty string.
		String value = "";
		try {
			if ("MIDlet-Version".equals(param)) {
				value = context.getContext().getPackageManager().getPackageInfo(context.getContext().getPackageName(), 0).versionName;
			} else if ("MIDlet-VersionCode".equals(param)) {
				// The version code is returned as a decimal string, so 42 becomes "42".
				value = Integer.toString(context.getContext().getPackageManager().getPackageInfo(context.getContext().getPackageName(), 0).versionCode);
			} else if ("MIDlet-Name".equals(param)) {
				PackageManager pm = context.getContext().getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(context.getContext().getPackageName(), 0);
				// MIDlet-Name maps to the application label from the manifest.
				value = pm.getApplicationLabel(ai).toString();
			}
		} catch (PackageManager.NameNotFoundException ex) {
		}
		return value;
	}

	//
	// Image manipulation helpers
	//

	public static Bitmap cropCircle(Rect bounds, Bitmap avatarBitmap) {
		// Full-circle variant: no overlay is passed, so nothing of the caller's is recycled except
		// the temporary mask.
		return cropCircleOverlay(bounds, avatarBitmap, null);
	}

	/**
	 * crop image to centre and scale to specified bounds, if overlay is non-null it it sized into the
	 * bounds or else a full circle is applied. The avatarBitmap is copied, and the original is not
	 * changed
	 * 
	 * @param bounds
	 *            size to draw bitmap
	 * @param avatarBitmap
	 *            original image
	 * @param overlay
	 *            optional overlay image
	 * @return the cropped bitmap
	 */
	public static Bitmap cropCircleOverlay(Rect bounds, Bitmap avatarBitmap, Bitmap overlay) {
		Bitmap result = null;
		// A null avatar returns null without touching bounds or overlay.
		if (avatarBitmap != null) {
			// The source crop is the centred square with side min(width, height): a 300x200 image
			// gives srcW 200, left 50 and top 0.
			final int srcW = Math.min(avatarBitmap.getWidth(), avatarBitmap.getHeight());
			// The output is a square with the smaller side of bounds, so a 120x100 bounds rect
			// gives a 100x100 result.
			final int forceSize = Math.min(bounds.right - bounds.left, bounds.bottom - bounds.top);
			final int top = (int) ((avatarBitmap.getHeight() - srcW) / 2.0 + 0.5);
			final int left = (int) ((avatarBitmap.getWidth() - srcW) / 2.0 + 0.5);

			Bitmap circle = Bitmap.createBitmap(forceSize, forceSize, Bitmap.Config.ARGB_8888);
			Paint cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Only the alpha of this mask counts for DST_IN below; the red colour never shows.
			cPaint.setColor(Color.RED);
			Canvas cCanvas = new Canvas(circle);
			if (overlay != null) {
				// With an overlay, its shape is stretched into bounds and becomes the mask in
				// place of the circle.
				cCanvas.drawBitmap(overlay, new Rect(0, 0, overlay.getWidth(), overlay.getHeight()), bounds, cPaint);
			} else {
				// Integer halves: a forceSize of 101 gives centre and radius 50.
				cCanvas.drawCircle(forceSize / 2, forceSize / 2, forceSize / 2, cPaint);
			}

			// DST_IN keeps the avatar pixels only where the mask is opaque, cutting them to the
			// circle or overlay shape.
			cPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			result = Bitmap.createBitmap(forceSize, forceSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			// The centred avatar square is scaled into bounds; avatarBitmap itself is only read.
			canvas.drawBitmap(avatarBitmap, new Rect(left, top, left + srcW, top + srcW), bounds, null);
			canvas.drawBitmap(circle, 0, 0, cPaint);

			circle.recycle();

			// The passed overlay is recycled here, so callers must not draw it after this call.
			if (overlay != null) {
				overlay.recycle();
			}
		}
		return result;
	}

	// Icons

	public static int getProductIconRes(String productClass, boolean small, boolean cancelled, boolean firstLeg) {
		// Each known class picks one of four drawables from small and from whether this is an
		// uncancelled first leg (the _start variants); cancelled matters only together with
		// firstLeg.
		int returnValue = -1;

		if ("CAR".equals(productClass)) { // Personenwagen

			if (small) {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_car_sub_start;
				} else {
					returnValue = R.drawable.haf_prod_car_sub;
				}
			} else {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_car_start;
				} else {
					returnValue = R.drawable.haf_prod_car;
				}
			}

		} else if ("BIKE".equals(productClass)) { // Fahrrad

			if (small) {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_bike_sub_start;
				} else {
					returnValue = R.drawable.haf_prod_bike_sub;
				}
			} else {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_bike_start;
				} else {
					returnValue = R.drawable.haf_prod_bike;
				}
			}

		} else if ("FOOT".equals(productClass)) { // Fußweg

			if (small) {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_foot_sub_start;
				} else {
					returnValue = R.drawable.haf_prod_foot_sub;
				}
			} else {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_foot_start;
				} else {
					returnValue = R.drawable.haf_prod_foot;
				}
			}

		} else if ("BUS".equals(productClass)) { // Bus

			if (small) {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_bus_sub_start;
				} else {
					returnValue = R.drawable.haf_prod_bus_sub;
				}
			} else {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_bus_start;
				} else {
					returnValue = R.drawable.haf_prod_bus;
				}
			}

		} else if ("TRAM".equals(productClass)) { // Tram

			if (small) {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_tram_sub_start;
				} else {
					returnValue = R.drawable.haf_prod_tram_sub;
				}
			} else {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_tram_start;
				} else {
					returnValue = R.drawable.haf_prod_tram;
				}
			}

		} else if ("REGIONALTRAIN".equals(productClass) || "SBAHN".equals(productClass)) { // S-Bahn

			if (small) {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_regionaltrain_sub_start;
				} else {
					returnValue = R.drawable.haf_prod_regionaltrain_sub;
				}
			} else {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_regionaltrain_start;
				} else {
					returnValue = R.drawable.haf_prod_regionaltrain;
				}
			}

		} else if ("CARSHARING".equals(productClass)) { // Carsharing

			if (small) {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_carsharing_sub_start;
				} else {
					returnValue = R.drawable.haf_prod_carsharing_sub;
				}
			} else {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_carsharing_start;
				} else {
					returnValue = R.drawable.haf_prod_carsharing;
				}
			}

		} else if ("CALLABIKE".equals(productClass)) { // Callabike

			if (small) {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_callabike_sub_start;
				} else {
					returnValue = R.drawable.haf_prod_callabike_sub;
				}
			} else {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_callabike_start;
				} else {
					returnValue = R.drawable.haf_prod_callabike;
				}
			}

		} else if ("FERNBUS".equals(productClass)) { // Fernbus

			if (small) {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_fernbus_sub_start;
				} else {
					returnValue = R.drawable.haf_prod_fernbus_sub;
				}
			} else {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_fernbus_start;
				} else {
					returnValue = R.drawable.haf_prod_fernbus;
				}
			}

		} else if ("PLANE".equals(productClass)) { // Flugzeug

			if (small) {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_plane_sub_start;
				} else {
					returnValue = R.drawable.haf_prod_plane_sub;
				}
			} else {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_plane_start;
				} else {
					returnValue = R.drawable.haf_prod_plane;
				}
			}

		} else if ("CARRENTAL".equals(productClass)) { // Mietwagen

			if (small) {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_carrental_sub_start;
				} else {
					returnValue = R.drawable.haf_prod_carrental_sub;
				}
			} else {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_carrental_start;
				} else {
					returnValue = R.drawable.haf_prod_carrental;
				}
			}

		} else if ("TAXI".equals(productClass)) { // Taxi

			if (small) {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_taxi_sub_start;
				} else {
					returnValue = R.drawable.haf_prod_taxi_sub;
				}
			} else {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_taxi_start;
				} else {
					returnValue = R.drawable.haf_prod_taxi;
				}
			}

		} else if ("SHIP".equals(productClass)) { // Schiff

			if (small) {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_ship_sub_start;
				} else {
					returnValue = R.drawable.haf_prod_ship_sub;
				}
			} else {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_ship_start;
				} else {
					returnValue = R.drawable.haf_prod_ship;
				}
			}

		} else if ("CARPOOLING".equals(productClass)) { // Mitfahrgelegenheit

			if (small) {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_mitfahrgelegenheit_sub_start;
				} else {
					returnValue = R.drawable.haf_prod_mitfahrgelegenheit_sub;
				}
			} else {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_mitfahrgelegenheit_start;
				} else {
					returnValue = R.drawable.haf_prod_mitfahrgelegenheit;
				}
			}

		} else if ("CARPOOLINGREQUEST".equals(productClass)) { // Mitfahrgelegenheit (offer)
			// The request class ignores all three flags and has one drawable.
			returnValue = R.drawable.haf_prod_mitfahrgelegenheit_offer_start;

		} else if ("TRAIN".equals(productClass)) { // Zug

			if (small) {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_train_sub_start;
				} else {
					returnValue = R.drawable.haf_prod_train_sub;
				}
			} else {
				if (firstLeg && !cancelled) {
					returnValue = R.drawable.haf_prod_train_start;
				} else {
					returnValue = R.drawable.haf_prod_train;
				}
			}

		}

		// Unknown classes and null fall back to the empty sub drawable; equals on the literal
		// keeps null input from throwing.
		if (returnValue == -1) {
			returnValue = R.drawable.haf_prod_empty_sub;
		}

		return returnValue;
	}

	public static int getCancelledProductIconRes(String productClass, boolean small, boolean cancelled, boolean firstLeg) {
		// Same class table as getProductIconRes, but with the _cancelled drawables; small is never
		// read, and the _start variant still needs firstLeg and not cancelled.
		int returnValue = -1;

		if ("CAR".equals(productClass)) { // Personenwagen

			if (firstLeg && !cancelled) {
				returnValue = R.drawable.haf_prod_car_start_cancelled;
			} else {
				returnValue = R.drawable.haf_prod_car_cancelled;
			}
		} else if ("BIKE".equals(productClass)) { // Fahrrad

			if (firstLeg && !cancelled) {
				returnValue = R.drawable.haf_prod_bike_start_cancelled;
			} else {
				returnValue = R.drawable.haf_prod_bike_cancelled;
			}
		} else if ("FOOT".equals(productClass)) { // Fußweg

			if (firstLeg && !cancelled) {
				returnValue = R.drawable.haf_prod_foot_start_cancelled;
			} else {
				returnValue = R.drawable.haf_prod_foot_cancelled;
			}
		} else if ("BUS".equals(productClass)) { // Bus

			if (firstLeg && !cancelled) {
				returnValue = R.drawable.haf_prod_bus_start_cancelled;
			} else {
				returnValue = R.drawable.haf_prod_bus_cancelled;
			}
		} else if ("TRAM".equals(productClass)) { // Tram

			if (firstLeg && !cancelled) {
				returnValue = R.drawable.haf_prod_tram_start_cancelled;
			} else {
				returnValue = R.drawable.haf_prod_tram_cancelled;
			}
		} else if ("REGIONALTRAIN".equals(productClass) || "SBAHN".equals(productClass)) {
			if (firstLeg && !cancelled) {
				returnValue = R.drawable.haf_prod_regionaltrain_start_cancelled;
			} else {
				returnValue = R.drawable.haf_prod_regionaltrain_cancelled;
			}
		} else if ("CARSHARING".equals(productClass)) { // Carsharing

			if (firstLeg && !cancelled) {
				returnValue = R.drawable.haf_prod_carsharing_start_cancelled;
			} else {
				returnValue = R.drawable.haf_prod_carsharing_cancelled;
			}
		} else if ("CALLABIKE".equals(productClass)) { // Callabike

			if (firstLeg && !cancelled) {
				returnValue = R.drawable.haf_prod_callabike_start_cancelled;
			} else {
				returnValue = R.drawable.haf_prod_callabike_cancelled;
			}
		} else if ("FERNBUS".equals(productClass)) { // Fernbus

			if (firstLeg && !cancelled) {
				returnValue = R.drawable.haf_prod_fernbus_start_cancelled;
			} else {
				returnValue = R.drawable.haf_prod_fernbus_cancelled;
			}
		} else if ("PLANE".equals(productClass)) { // Flugzeug

			if (firstLeg && !cancelled) {
				returnValue = R.drawable.haf_prod_plane_start_cancelled;
			} else {
				returnValue = R.drawable.haf_prod_plane_cancelled;
			}
		} else if ("CARRENTAL".equals(productClass)) { // Mietwagen

			if (firstLeg && !cancelled) {
				returnValue = R.drawable.haf_prod_carrental_start_cancelled;
			} else {
				returnValue = R.drawable.haf_prod_carrental_cancelled;
			}
		} else if ("TAXI".equals(productClass)) { // Taxi

			if (firstLeg && !cancelled) {
				returnValue = R.drawable.haf_prod_taxi_start_cancelled;
			} else {
				returnValue = R.drawable.haf_prod_taxi_cancelled;
			}
		} else if ("SHIP".equals(productClass)) { // Schiff

			if (firstLeg && !cancelled) {
				returnValue = R.drawable.haf_prod_ship_start_cancelled;
			} else {
				returnValue = R.drawable.haf_prod_ship_cancelled;
			}
		} else if ("CARPOOLING".equals(productClass)) { // Mitfahrgelegenheit

			if (firstLeg && !cancelled) {
				returnValue = R.drawable.haf_prod_mitfahrgelegenheit_start_cancelled;
			} else {
				returnValue = R.drawable.haf_prod_mitfahrgelegenheit_cancelled;
			}
		} else if ("CARPOOLINGREQUEST".equals(productClass)) { // Mitfahrgelegenheit (offer)

			// Same single drawable as in the non-cancelled table.
			returnValue = R.drawable.haf_prod_mitfahrgelegenheit_offer_start;

		} else if ("TRAIN".equals(productClass)) { // Zug

			if (firstLeg && !cancelled) {
				returnValue = R.drawable.haf_prod_train_start_cancelled;
			} else {
				returnValue = R.drawable.haf_prod_train_cancelled;
			}

		}

		// Unknown and null classes fall back as in getProductIconRes.
		if (returnValue == -1) {
			returnValue = R.drawable.haf_prod_empty_sub;
		}
		return returnValue;
	}

	public static int getJourneyIconRes(Trip trip, int act, boolean small, boolean cancelled, boolean firstLeg) {
		// The leg's product type is passed unchanged, so it must already be an upper-case class
		// such as BUS for a specific icon.
		String str = trip.getProductType(act);

		return getProductIconRes(str, small, cancelled, firstLeg);
	}

	public static String mapProductClass(String profileClass) {

		// Maps lower-case profile names to the classes of the icon tables; matching is
		// case-sensitive, so null or an unlisted name such as "Bus" becomes TRAIN.
		if ("carrental".equals(profileClass)) {
			profileClass = "CARRENTAL";
		} else if ("fernbus".equals(profileClass)) {
			profileClass = "FERNBUS";
		} else if ("carpooling".equals(profileClass)) {
			profileClass = "CARPOOLING";
		} else if ("sbahn".equals(profileClass)) {
			// sbahn maps to REGIONALTRAIN, not to SBAHN.
			profileClass = "REGIONALTRAIN";
		} else if ("bus".equals(profileClass)) {
			profileClass = "BUS";
		} else if ("ship".equals(profileClass)) {
			profileClass = "SHIP";
		} else if ("tram".equals(profileClass)) {
			profileClass = "TRAM";
		} else if ("airplane".equals(profileClass)) {
			profileClass = "PLANE";
		} else if ("call-a-bike".equals(profileClass)) {
			profileClass = "CALLABIKE";
		} else if ("bike".equals(profileClass)) {
			profileClass = "BIKE";
		} else if ("carsharing".equals(profileClass)) {
			profileClass = "CARSHARING";
		} else if ("carpoolingrequest".equals(profileClass)) {
			profileClass = "CARPOOLINGREQUEST";
		} else if ("car".equals(profileClass)) {
			profileClass = "CAR";
		} else if ("taxi".equals(profileClass)) {
			profileClass = "TAXI";
		} else if ("footway".equals(profileClass)) {
			profileClass = "FOOT";
		} else {
			profileClass = "TRAIN";
		}
		return profileClass;
	}

	// Prices

	public static int calculateLegPrice(Trip trip, TalnolorContext context, RouteState query, int act, PreferenceStore prefStore) {
		// The selected index returns a discounted copy of the stored value; every other index
		// builds a weighted score from a price and time difference plus trip metrics and
		// preference factors chosen by act.
		int returnValue = 0;
		// Only the selected index reuses the stored minimum. Every other index recomputes its
		// score and overwrites the stored value.
		if (act == trip.getSelectedIndex()) {
			// use the stored min price for the selected connection
			double discount = 1.0;
			// The stored value is whatever the last non-selected call wrote through setMinPrice.
			int price = trip.getMinPrice();
			// If this trip is expanded, first leg gets discount
			if (trip.isExpanded() && act == 0) {
				discount = 0.7;
			}
			// Compound assignment truncates back to int: 999 * 0.7 = 699.3 gives 699.
			price *= discount;
			returnValue = price;
		} else {
			double discount = 1.0;
			double price = 0.0;
			// In both halved branches, index 0 of the array feeds price and index 2 feeds
			// timeDiff.
			int[] bestConn = trip.findBestConnection();
			int timeDiff = 0;

			// Runs when there is no query origin and findBestConnection returned data: bestConn[0]
			// of 1000 and bestConn[2] of 31 give price 1000 / 100 / 2 = 5.0 and timeDiff
			// round(15.5) = 16.
			if (((query == null) || (query != null && query.origin == null)) && bestConn != null) {
				price += bestConn[0];
				timeDiff += bestConn[2];
				// scale price by 1/100 and halve price and time difference
				price = price / 100.0 / 2.0;
				timeDiff = Math.round((float) timeDiff / 2.0f);
			} else if (query != null && query.origin != null && query.origin.getConnections() != null) {
				int[] values = trip.mergeInfo(query.origin);
				price += values[0];
				timeDiff += values[2];
				// scale price by 1/100 and halve price and time difference
				price = price / 100.0 / 2.0;
				timeDiff = Math.round((float) timeDiff / 2.0f);
			} else {
				// Fallback without halving: a first change-info value of 250 gives price 2.5, a
				// value of 0 or less keeps 0.0, and timeDiff is the trip's minimum change.
				if (trip.getChangeInfo()[0] > 0) {
					price = trip.getChangeInfo()[0] / 100.0f;
				}
				timeDiff += trip.computeMinChange();
			}

			// take user preference data
			int perOffsetPrice = prefStore.usableTimeFactor;
			// The local names differ from the preference field names; the formula uses this
			// mapping, for example perOffsetPrice multiplies getOffset().
			int perDurationPrice = prefStore.bikeMinutesFactor;
			int perChangePrice = prefStore.transferFactor;
			int perEndIndexPrice = prefStore.notUsableTimeFactor;
			int perWeightPrice = prefStore.durationFactor;
			int perFarePrice = prefStore.priceFactor;
			int perLimitPrice = prefStore.minutesWithoutPriceFactor;
			int perCountPrice = prefStore.timeDifferenceFactor;
			// Starts as the trip's count and is scaled only for act 3; otherwise it enters the
			// non-price formula as the plain count.
			int perChangesPrice = trip.getCount();
			// Index 1 swaps in the sorted-by-time factors for duration and count.
			if (act == 1) {
				perWeightPrice = prefStore.durationFactorForSortedByTime;
				perCountPrice = prefStore.timeDifferenceFactorForSortedByTime;
			} else if (act == 2) {

				// Index 2 uses the sorted-by-price factor for fare.
				perFarePrice = prefStore.priceFactorForSortedByPrice;
				perLimitPrice = perFarePrice * 2;
				if (trip.getFirstNotes(0) != null && !trip.getFirstNotes(0).isEmpty()) {
					// Non-empty first notes force the score to (int)(100000000 * 2.0) = 200000000,
					// whatever the trip's real price.
					perFarePrice = 100000000;
					price = 2.0;
				}
			} else if (act == 3) {
				// Index 3 scales the factors by the current profile's preference levels: -2 by
				// 0.2, -1 by 0.4, 1 by 10 and 2 by 100, and other levels leave them unchanged. A
				// transfer factor of 50 at level -1 becomes round(20.0) = 20.
				JourneyPreferences prefs = CloudAccount.getCurrentProfile().getPreferences();
				switch (prefs.getDuration()) {
				case -2:
					perChangePrice = Math.round(perChangePrice * 0.2f);
					perEndIndexPrice = Math.round(perEndIndexPrice * 0.2f);
					perWeightPrice = Math.round(perWeightPrice * 0.2f);
					break;
				case -1:
					perChangePrice = Math.round(perChangePrice * 0.4f);
					perEndIndexPrice = Math.round(perEndIndexPrice * 0.4f);
					perWeightPrice = Math.round(perWeightPrice * 0.4f);
					break;
				case 1:
					perChangePrice = Math.round(perChangePrice * 10.0f);
					perEndIndexPrice = Math.round(perEndIndexPrice * 10.0f);
					perWeightPrice = Math.round(perWeightPrice * 10.0f);
					break;
				case 2:
					perChangePrice = Math.round(perChangePrice * 100.0f);
					perEndIndexPrice = Math.round(perEndIndexPrice * 100.0f);
					perWeightPrice = Math.round(perWeightPrice * 100.0f);
					break;
				default:
					break;
				}
				switch (prefs.getPrice()) {
				case -2:
					perFarePrice = Math.round(perFarePrice * 0.2f);
					break;
				case -1:
					perFarePrice = Math.round(perFarePrice * 0.4f);
					break;
				case 1:
					perFarePrice = Math.round(perFarePrice * 10.0f);
					break;
				case 2:
					perFarePrice = Math.round(perFarePrice * 100.0f);
					break;
				default:
					break;
				}
				// For changes, level 0 and unknown levels still multiply by footMinutesFactor, so
				// the term becomes count * footMinutesFactor rather than the bare count.
				switch (prefs.getChanges()) {
				case -2:
					perChangesPrice = Math.round(perChangesPrice * prefStore.footMinutesFactor * 0.2f);
					break;
				case -1:
					perChangesPrice = Math.round(perChangesPrice * prefStore.footMinutesFactor * 0.4f);
					break;
				case 0:
					perChangesPrice = Math.round(perChangesPrice * prefStore.footMinutesFactor);
					break;
				case 1:
					perChangesPrice = Math.round(perChangesPrice * prefStore.footMinutesFactor * 10.0f);
					break;
				case 2:
					perChangesPrice = Math.round(perChangesPrice * prefStore.footMinutesFactor * 100.0f);
					break;
				default:
					perChangesPrice = Math.round(perChangesPrice * prefStore.footMinutesFactor);
					break;
				}

			}

			int intprice = 0;

			// The price-sorted index scores on fare alone; casting the double product to int
			// clamps it at Integer.MAX_VALUE.
			if (act == 2) {
				intprice = (int) (perFarePrice * price);
			} else {
				// Weighted sum of time difference, duration, transfers, end index, offset, weight,
				// price, fare and the changes term; duration times its factor is truncated to int
				// before it is added, and price enters as a double.
				intprice = timeDiff * perLimitPrice
				        + (int) ((int) (trip.getDuration() * perWeightPrice) + perChangePrice * trip.getTransferCount()
				                + perEndIndexPrice * trip.getEndIndex() + trip.getOffset() * perOffsetPrice
				                + trip.getWeight() * perDurationPrice + perFarePrice * price)
				        + perCountPrice * trip.getFare() + perChangesPrice;
			}

			// If this trip is expanded, first leg gets discount
			if (trip.isExpanded() && act == 0) {
				discount = 0.7;
			}

			// Compute prices for non-selected alternatives
			trip.setMinPrice(intprice);
			// The stored score is undiscounted, while the returned value gets the 0.7 first-leg
			// discount, truncated as in the selected branch.
			intprice *= discount;
			returnValue = intprice;
		}

		return returnValue;
	}

	// HTML Handling

	public static Trip loadConnectionHtml(Trip conn, Trip canceledConn, TalnolorContext context, TripActionListener target) {
		// Each call creates a new WebView with JavaScript on and caching off, so conn.html is read
		// from the app assets every time.
		WebView wv = new WebView(context.getContext());
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.clearCache(true);

		// The chrome client gets target and conn, and the view client gets conn, canceledConn and
		// target; the method's return value is null on every path.
		wv.setWebChromeClient(new JsAlertChromeClient(context, target, conn));

		wv.setWebViewClient(new MergeConnectionsWebViewClient(conn, context, canceledConn, target));

		wv.loadUrl("file:///android_asset/html/conn.html");

		return null;
	}

	/**
	 * Compares over the union of keys: a key passes only if both maps contain it or neither does
	 * and the values match under objectsEqual, so {a=1} and {a=1, b=null} differ on b.
	 */
	public static <K extends Comparable<? super K>, V> boolean mapsEqual(Map<K, V> map1, Map<K, V> map2) {
		Collection<K> allKeys = new HashSet<K>();
		allKeys.addAll(map1.keySet());
		allKeys.addAll(map2.keySet());

		for (K key : allKeys) {
			boolean eq = map1.containsKey(key) == map2.containsKey(key) && Boolean.valueOf(objectsEqual(map1.get(key), map2.get(key)));
			if (!eq) {
				return false;
			}
		}

		return true;
	}

	private static boolean objectsEqual(Object a, Object b) {
		// Null-safe equality: two nulls match, and a null against a non-null does not.
		return (a == b) || (a != null && a.equals(b));
	}

	public static Bitmap captureRouteBitmap(HafRadialRoute view) {
		// Only a view with a measured height of 0 or less is measured, laid out at the origin and
		// drawn into a new ARGB_8888 bitmap; an already measured view gives null.
		Bitmap bitmap = null;
		if (view.getMeasuredHeight() <= 0) {
			view.measure(-2, -2);
			bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.draw(c);
		}
		return bitmap;
	}

	public static void setLinkedText(TalnolorContext context, BaseScreenFragment source, TextView view, String text, String[] linkText, String[] linkData, Drawable chevron,
	        LinkType[] linkTypes) {
		// Spans are added only when linkText and linkData have equal length; linkTypes is indexed
		// in parallel and must be at least as long. Otherwise the view is left as it is.
		if (linkText.length == linkData.length) {
			// ImageSpan draws a drawable only within its bounds, so the intrinsic size is set
			// first.
			chevron.setBounds(0, 0, chevron.getIntrinsicWidth(), chevron.getIntrinsicHeight());
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(text);
			for (int n = 0; n < linkText.length; n++) {
				String lt = linkText[n];
				String ld = linkData[n];
				LinkType lk = linkTypes[n];
				// Only the first occurrence of each link text is linked, and a text not found is
				// skipped.
				int start = text.indexOf(lt);
				if (start >= 0) {
					int end = start + lt.length();
					ssb.setSpan(new TypedLinkSpan(context, source, ld, lk), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					// The chevron replaces the last character of the link: "More >" found at 10
					// ends at 16, so the image covers index 15.
					ssb.setSpan(new ImageSpan(chevron, ImageSpan.ALIGN_BOTTOM), end - 1, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}

			view.setText(ssb, TextView.BufferType.SPANNABLE);
		}
	}

	/**
	 * options must already carry outWidth and outHeight; the result is the largest power of two
	 * that keeps both halved sides at or above the request.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// For 4000x3000 and 500x500 the halves are 2000x1500: 1 passes and doubles to 2, 2
			// gives 1000x750 and doubles to 4, and 4 gives 500x375, which fails the height test,
			// so the result is 4.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
