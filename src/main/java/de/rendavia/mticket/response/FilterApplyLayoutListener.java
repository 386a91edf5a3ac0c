/*
 * One-shot layout callback that lets TransportFilterView apply the selection to a button map only
 * after the view has been laid out, using the map and flags captured when the listener was
 * registered.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Map;

class FilterApplyLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final TransportFilterView filter;
	final View view;
	final Map buttons;
	final boolean expanded;
	final boolean keepBackground;

	FilterApplyLayoutListener(TransportFilterView filter, View view, Map buttons, boolean expanded, boolean keepBackground) {
		this.filter = filter;
		this.view = view;
		this.buttons = buttons;
		this.expanded = expanded;
		this.keepBackground = keepBackground;
	}
	
	@Override
	public void onGlobalLayout() {
		ViewTreeObserver observer = view.getViewTreeObserver();
		// The listener removes itself first, so later layout passes do not apply the states again.
		observer.removeGlobalOnLayoutListener(this);
		filter.applyButtonStates(buttons, expanded, keepBackground);
	}
	
}
