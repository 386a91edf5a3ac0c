/*
 * Mirrors an Adapter's items as plain child views of a LinearLayout, rebuilding all of them
 * whenever the adapter is replaced, the view is reattached, or a refresh is requested. The
 * observerRegistered flag tracks the single DataSetObserver so that it is registered at most once
 * and unregistered only while registered, across setAdapter and the attach and detach callbacks.
 */
package de.talnolor.framework;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import de.rendavia.mticket.response.AdapterLayoutObserver;

/**
 * This is a replacement for the AdapterView. It uses a LinearLayout internally and
 * updates its child views accordingly to the changes in the adapter attached to this AdapterLinearLayout.
 * 
 */
public class AdapterLinearLayout extends LinearLayout {

	private Adapter adapter;

	private DataSetObserver observer = new AdapterLayoutObserver(this);

	private boolean observerRegistered;

	/**
	 * Static entry point to the private refreshViews for code outside this class.
	 */
	public static void refreshViews(AdapterLinearLayout layout) {
		layout.refreshViews();
	}
	
	public AdapterLinearLayout(Context context) {
		super(context);
	}

	public AdapterLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdapterLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != adapter) {
			if(this.adapter != null && observerRegistered) {
				this.adapter.unregisterDataSetObserver(observer);
				observerRegistered = false;
			}
			this.adapter = adapter;
			if(this.adapter != null) {
				this.adapter.registerDataSetObserver(observer);				
				observerRegistered = true;
			}
			refreshViews();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Changes made while detached were not observed, so reattaching registers again and
		// rebuilds.
		if(this.adapter != null && !observerRegistered) {
			this.adapter.registerDataSetObserver(observer);
			observerRegistered = true;
			refreshViews();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(this.adapter != null && observerRegistered) {
			this.adapter.unregisterDataSetObserver(observer);
			observerRegistered = false;
		}
	}
	
	// Used by the AdapterLayoutObserver
	private void refreshViews() {
		// Every item gets a fresh view because no convertView is passed, so views are never
		// reused; null views are skipped, and a null adapter leaves the layout empty.
		this.removeAllViews();
		if(this.adapter != null) {
			int size = this.adapter.getCount();
			for(int i=0; i<size; i++) {
				View v =this.adapter.getView(i, null, this);
				if(v != null) {
					this.addView(v);
				}
			}
			requestLayout();
		}
	}
}
