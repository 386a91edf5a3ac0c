package de.rendavia.mticket.response;

import android.animation.IntEvaluator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animation class for animating width changes of a view.
 *
 */
class WidthEvaluator extends IntEvaluator
{
	View view;
	
	public WidthEvaluator(View view)
	{
		this.view = view;
	}

	/**
	 * Each frame writes the interpolated width into the layout params and reapplies them, which
	 * requests a new layout pass.
	 */
	@Override
	public Integer evaluate(float v, Integer start, Integer end)
	{
		// Get base animation value
		int frameValue = super.evaluate(v, start, end);
		
		// Get layout parameters
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Set the calculated width to the layout parameters
		lp.width = frameValue;
		
		// refresh the layout parameters
		view.setLayoutParams(lp);
		
		return frameValue;
	}
}
