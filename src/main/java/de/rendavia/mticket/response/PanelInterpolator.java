/*
 * An easing curve that holds the request screen. getInterpolation returns the inherited
 * accelerate-decelerate value unchanged, so motion is slow at both ends.
 */
package de.rendavia.mticket.response;

import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Interpolator definiert den Effekt
 */
class PanelInterpolator extends AccelerateDecelerateInterpolator {
	final ConnectionRequestScreen panel;

	PanelInterpolator(ConnectionRequestScreen panel) {
		this.panel = panel;
	}

	@Override
	public float getInterpolation(float input) {
		return super.getInterpolation(input);
	}
}
