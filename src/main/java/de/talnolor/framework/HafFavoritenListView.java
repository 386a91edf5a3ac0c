/*
 * A ListView with the scrolling cache and smooth scrollbar turned on, which jumps back to the
 * first row each time a new adapter is set.
 */
package de.talnolor.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.ListView;

public class HafFavoritenListView extends ListView {

	public HafFavoritenListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setScrollingCacheEnabled(true);
		setSmoothScrollbarEnabled(true);
		
	}
	

	 @Override
    public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		setSelection(0);
	}

}
