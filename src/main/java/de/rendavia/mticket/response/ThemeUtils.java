/*
 * Theme and image helpers. A theme lookup resolves a style named by the active backend's theme in
 * the package that owns R.string.package_marker. It falls back to ThemeDefault and throws if
 * neither exists. getThemeColor reads one color attribute from that style, and decodeDrawable
 * turns Base64 image data into a drawable, with a fallback image on any error.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;

import de.talnolor.android.qixxit.R;

import java.io.ByteArrayInputStream;

public class ThemeUtils {

	private static final String tag = ThemeUtils.class.getSimpleName();

	public static int getThemeColor(Context context, int attr_id) {
		int color = 0;
		TypedArray ta = obtainThemeAttributes(context, attr_id);

		try {
			// Yields 0 when the attribute is absent. On an exception the attribute's resource name
			// is logged and 0 is kept.
			color = ta.getColor(0, 0);
		} catch (Exception e) {
			String attr_name = context.getResources().getResourceName(attr_id);
			Log.e(tag, "getThemeColor() error at attr_name: " + attr_name + " (id: " + attr_id + ")");
		} finally {
			// Recycled in finally so the typed array is released even after an error.
			ta.recycle();
		}

		return color;
	}

	private static TypedArray obtainThemeAttributes(Context context, int attr_id) {
		int[] attrs = { attr_id };
		Resources.Theme theme = context.getTheme();
		int themeId = getThemeResId(context);
		// Reads from the resolved style id rather than the context's current theme, so the
		// backend's theme applies whichever theme the context uses.
		return theme.obtainStyledAttributes(themeId, attrs);
	}

	public static Drawable decodeDrawable(Context context, String encodedImageData) {
		BitmapDrawable d = null;
		try {
			// Malformed Base64 throws here and lands in the catch, which returns the fallback
			// image.
			byte[] data = Base64.decode(encodedImageData, Base64.DEFAULT);
			ByteArrayInputStream is = new ByteArrayInputStream(data);
			d = new BitmapDrawable(context.getResources(), is);
		} catch (Exception e) {
			AppLogger.warnWithStackTrace(tag, e.getMessage(), e);
			d = (BitmapDrawable) context.getResources().getDrawable(R.drawable.image_fallback);
		}
		return d;
	}

	public static int getThemeResId(Context context) {
		String themeString = BackendRegistry.getActiveBackend().getThemeName();
		// getIdentifier returns 0 when no style of that name exists, which triggers the fallback.
		int styleId = getStyleId(context, themeString);
		if (styleId == 0) {
			// falls back to the default theme
			styleId = getStyleId(context, "ThemeDefault");
			if (styleId == 0) {
				throw new RuntimeException("No machting Theme found. Even a default Theme is not available.");
			}
		}
		return styleId;
	}

	protected static int getStyleId(Context context, String styleName) {
		// The package is taken from a known resource, so styles are looked up where these
		// resources live.
		String packageName = context.getResources().getResourcePackageName(R.string.package_marker);
		return context.getResources().getIdentifier(styleName, "style", packageName);
	}
}
