/*
 * Keeps one process-wide avatar cache keyed by url and draws each avatar as a circular left
 * drawable on a TextView. loadAvatar either paints a cached bitmap at once or shows the default
 * avatar and starts an AvatarDownloader thread, which later reaches applyBitmap through
 * AvatarUpdater. getInstance must run first, because applyBitmap reads resources through the
 * stored host.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

import java.util.Enumeration;
import java.util.Hashtable;

public class AvatarLoader {

	private static AvatarLoader instance;

	private Hashtable<String, AvatarEntry> cache = new Hashtable<String, AvatarEntry>();

	TalnolorContext host;

	private AvatarLoader() {
	}

	/**
	 * Returns the shared avatar loader and binds it to the given host.
	 * 
	 * @param host
	 *            context provider
	 * @return the shared loader for further calls
	 */
	public static AvatarLoader getInstance(final TalnolorContext host) {
		if (instance == null) {
			instance = new AvatarLoader();
		}
		// The host is replaced on every call, so resources come from the context of the latest
		// caller.
		instance.host = host;
		return instance;
	}

	public synchronized void loadAvatar(final String url, final TextView view) {
		AvatarEntry entry = cache.get(url);
		boolean load = false;
		if (entry == null) {
			entry = new AvatarEntry(this);
			entry.view = view;
			cache.put(url, entry);
			applyBitmap(view, null);
			load = true;
		}
		else {
			// A cached bitmap is drawn directly, and the entry then waits on no view.
			if (entry.bitmap != null) {
				entry.view = null;
				applyBitmap(view, entry.bitmap);
			}
			else {
				entry.view = view;
				applyBitmap(view, null);
				load = true;
			}
		}
		// An empty url still gets the default avatar and a cache entry, but never a download.
		if (load && !TextUtils.isEmpty(url)) {
			Thread load_thread = new Thread(new AvatarDownloader(this, url, entry));
			load_thread.start();
		}
	}

	public void clearCache() {
		Enumeration<AvatarEntry> all = cache.elements();
		while (all.hasMoreElements()) {
			AvatarEntry entry = all.nextElement();
			if (entry.bitmap != null) {
				entry.bitmap.recycle();
			}
		}
		cache.clear();
	}

	void applyBitmap(final TextView view, Bitmap bitmap) {
		if (view != null) {
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(host.getContext().getResources(), R.drawable.haf_flinc_default_avatar);
			}
			// The circle is twice the text size: a 14px text size gives a 28x28 drawable.
			final int size = (int) (view.getTextSize() * 2);
			final Rect bounds = new Rect(0, 0, size, size);
			Drawable drawable = new BitmapDrawable(host.getContext().getResources(), TalnolorUtils.cropCircle(bounds, bitmap));
			drawable.setBounds(bounds);
			view.setCompoundDrawables(drawable, null, null, null);
		}
	}

}
