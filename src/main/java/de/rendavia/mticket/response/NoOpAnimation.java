package de.rendavia.mticket.response;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that does not transform anything.
 *
 */
final class NoOpAnimation extends Animation 
{
	/**
	 * Does nothing.
	 */
	@Override
	protected void applyTransformation(float v, Transformation t)
	{
	}

    
}
