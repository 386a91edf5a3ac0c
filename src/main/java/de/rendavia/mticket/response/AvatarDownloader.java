/*
 * Fetches one avatar off the UI thread: the bytes are decoded into a bitmap, kept in the cache
 * entry, and handed to an AvatarUpdater posted on the main looper.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

class AvatarDownloader implements Runnable {
	final AvatarLoader loader;
	final String url;
	final AvatarEntry entry;

	AvatarDownloader(final AvatarLoader loader, final String url, final AvatarEntry entry) {
		this.loader = loader;
		this.url = url;
		this.entry = entry;
	}

	@Override
	public void run() {
		try {
			Bitmap bitmap = null;
			TalnolorHttpClient client = new TalnolorHttpClient(loader.host);
			byte[] data = client.execute(url, null, null, true);
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			entry.bitmap = bitmap;
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new AvatarUpdater(this, bitmap));
		}
		catch (Exception e) {
			// The bitmap stays null here, so the next loadAvatar for this url starts another
			// download.
			entry.view = null;
		}
	}
}
