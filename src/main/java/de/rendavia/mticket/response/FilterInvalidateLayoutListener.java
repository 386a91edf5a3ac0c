/*
 * Deferred refresh used by TransportFilterView.updateView while the view is not shown: on the
 * first layout pass it unregisters itself, applies the selection with the background kept and
 * redraws the view.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Map;

class FilterInvalidateLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final TransportFilterView filter;
	final View view;
	final Map buttons;
	final boolean expanded;

	FilterInvalidateLayoutListener(TransportFilterView filter, View view, Map buttons, boolean expanded) {
		this.filter = filter;
		this.view = view;
		this.buttons = buttons;
		this.expanded = expanded;
	}
	
	@Override
	public void onGlobalLayout() {
		ViewTreeObserver observer = view.getViewTreeObserver();
		observer.removeGlobalOnLayoutListener(this);
		filter.applyButtonStates(buttons, expanded, true);
		view.invalidate();
	}
}
