package de.talnolor.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import de.rendavia.mticket.response.DrawableCallback;
import de.rendavia.mticket.response.OnlineImageLoader;
import de.rendavia.mticket.response.TalnolorContext;

/**
 * Displays an ImageView and optionally loads the image from a remote server.
 * <br>
 * <br>Supports the attributes: image url (String/ResString),
 * resize (Boolean)
 * 
 */
public class OnlineImageView extends ImageView {

	/**
	 * Static accessors give code outside the class access to the private listener and resize flag.
	 */
	public static DrawableCallback getDownloadCompleteListener(
			OnlineImageView view) {
		return view.downloadCompleteListener;
	}

	public static boolean isResizeBitmap(OnlineImageView view) {
		return view.resizeBitmap;
	}

	private String imageUrl;
	/**
	 * volatile so that a read on another thread sees the latest setting.
	 */
	private volatile boolean resizeBitmap;
	private OnlineImageLoader downloadTask;
	
	private DrawableCallback downloadCompleteListener;

	public OnlineImageView(Context context) {
		super(context);
		// Without attributes, no url is set and resizing stays off.
		init(null);
	}

	// Get properties from xml attributes (used if OnlineImageView is created
	// in layout.xml)
	public OnlineImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	// Get properties from xml attributes (used if OnlineImageView is created
	// in layout.xml)
	public OnlineImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// the attributes from xml should override the defaults
		loadAttributes(attrs);
	}

	/**
	 * Load the attributes from xml to define behaviour which are global for all
	 * items.
	 * 
	 * @param attrs
	 */
	private void loadAttributes(AttributeSet attrs) {
		final TypedArray a = getContext().getTheme().obtainStyledAttributes(
				attrs, R.styleable.OnlineImageView, 0, 0);
		try {
			// Index 0 is read as the image url and index 1 as the resize flag, which defaults to
			// false.
			imageUrl = a.getString(0);
			resizeBitmap = a.getBoolean(1, false);
		} finally {
			// The TypedArray is recycled in finally, so it is returned even if a read throws.
			a.recycle();
		}
	}

	/**
	 * Sets the image url. When called it starts the download process if the url
	 * is not <code>null</code> and differs from the previous one, or no download was started yet.
	 * 
	 * @param url
	 *            the url to download
	 */
	public void setImageUrl(String url, TalnolorContext provider) {
		if (url == null) {
			// A null url only forgets the url. It starts nothing and leaves a running download
			// alone.
			imageUrl = null;
		} else {
			// The same url again is ignored once a download was started, so binding repeatedly does not restart it.
			if (!url.equals(imageUrl) || downloadTask == null) {
			imageUrl = url;
			startDownload(provider);
			}
		}
	}

	/**
	 * Enable if the OnlineImageView shall try to shrink the bitmap to the
	 * display resolution or not. Default is disabled.
	 * 
	 * @param resizeBitmap
	 *            <code>true</code> to enable, <code>false</code> for disable
	 */
	public void setResizeBitmap(boolean resizeBitmap) {
		this.resizeBitmap = resizeBitmap;
	}

	/**
	 * Starts the download.<br>
	 * <br>
	 * <b>Called only on UI thread!</b>
	 */
	private void startDownload(TalnolorContext provider) {
		// Any earlier task is cancelled first, so the view holds at most one download.
		cancelDownload();
		if (imageUrl != null) {
			downloadTask = new OnlineImageLoader(this, provider, null);
			downloadTask.execute(imageUrl);
		}
	}

	/**
	 * Cancels the current download operation if available.<br>
	 * <br>
	 * <b>Called only on UI thread!</b>
	 */
	private void cancelDownload() {
		if (downloadTask != null) {
			downloadTask.cancel(true);
		}
		downloadTask = null;
	}

	/**
	 * Add a {@link DrawableCallback} which gets informed about the
	 * download process.
	 * 
	 * @param downloadCompleteListener
	 */
	public void setDownloadCompleteListener(
			DrawableCallback downloadCompleteListener) {
		this.downloadCompleteListener = downloadCompleteListener;
	}

}
