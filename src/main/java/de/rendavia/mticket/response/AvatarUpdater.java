/*
 * Runs on the main thread, drawing a downloaded bitmap into the view waiting on a cache entry and
 * then clearing that view.
 */
package de.rendavia.mticket.response;

import android.graphics.Bitmap;

class AvatarUpdater implements Runnable {
	final AvatarDownloader downloader;
	final Bitmap bitmap;

	AvatarUpdater(final AvatarDownloader downloader, final Bitmap bitmap) {
		this.downloader = downloader;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		downloader.loader.applyBitmap(downloader.entry.view, bitmap);
		downloader.entry.view = null;
	}

}
