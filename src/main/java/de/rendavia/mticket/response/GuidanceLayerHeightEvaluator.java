package de.rendavia.mticket.response;

import android.animation.IntEvaluator;
import android.widget.FrameLayout;

class GuidanceLayerHeightEvaluator extends IntEvaluator {
	final ConnectionDetailsFragment ticket;
	GuidanceLayerHeightEvaluator(ConnectionDetailsFragment p) {
		ticket = p;
	}
	/**
	 * Each step also writes the interpolated height to the guidance layer, so the travelled part grows
	 * along with the animation.
	 */
	public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
		int height = super.evaluate(fraction, startValue, endValue);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ticket.guidanceLayer.getLayoutParams();
		params.height = height;
		ticket.guidanceLayer.setLayoutParams(params);
		return height;
	}
}
