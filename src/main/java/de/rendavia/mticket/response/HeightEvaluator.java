package de.rendavia.mticket.response;

import android.animation.IntEvaluator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Animation class for animating height changes of a view.
 *
 */
class HeightEvaluator extends IntEvaluator
{
	View view;
	
	// with this flag set, the LinearLayout.LayoutParams.weight field of the
	// view is set to 0.0F before the height is applied.
	boolean resetWeight = false;
	
	public HeightEvaluator(View view)
	{
		this.view = view;
	}
	
	public HeightEvaluator(View view, boolean resetWeight)
	{
		this(view);
		this.resetWeight = resetWeight;
	}

	@Override
	public Integer evaluate(float v, Integer start, Integer end)
	{
		// Get base animation value
		int frameValue = super.evaluate(v, start, end);
		
		// Get layout parameters
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (resetWeight)
		{
			// With resetWeight set, the view must sit in a LinearLayout or this cast throws
			// ClassCastException. Clearing the weight keeps weight distribution from overriding
			// the animated height.
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams)lp;
			llp.weight = 0.0f;
		}
		// Set the calculated height to the layout parameters
		lp.height = frameValue;
		
		// refresh the layout parameters
		view.setLayoutParams(lp);
		
		return frameValue;
	}
}
