/*
 * Horizontal scroll view that reports each change of its scroll position to one optional listener,
 * passing itself together with the new and old offsets.
 */
package de.talnolor.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import de.rendavia.mticket.response.ScrollListener;

public class ObservableHorizontalScrollView extends HorizontalScrollView {

	/**
	 * Null until a listener is set; while it is null, scroll changes are not reported.
	 */
	private ScrollListener scrollListener;

	public ObservableHorizontalScrollView(Context context) {
		super(context);
		scrollListener = null;
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scrollListener = null;
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		scrollListener = null;
	}

	/**
	 * Sets the listener that is notified whenever the scroll position of this
	 * view changes.
	 * 
	 * @param scrollListener
	 *            the scrollListener
	 */
	public void setOnScrollViewChangedListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX,
			int oldScrollY) {
		// The base class handles the change first, and only then is the listener told.
		super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);

		if (this.scrollListener != null) {
			this.scrollListener.onScrollChanged(this, scrollX, scrollY,
					oldScrollX, oldScrollY);
		}
	}
}
