package de.rendavia.mticket.response;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import de.talnolor.android.qixxit.R;

/**
 * Animation class for flipping a z-stacked pair of views to each other.
 *
 */
class CardFlipAnimation extends Animation 
{
	private float centerX;
	private float centerY;
	private boolean showBack;
	private boolean reverse;
	private Camera camera;
	private View view;
	
	/**
	 * Sets up a new card flipper animation.
	 * 
	 * @param view		the view containing the all card sides
	 * @param reverse	whether to rotate forward (0 Thru Pi/2)
	 * 						or backward (0 Thru -Pi/2)
	 * @param showBack	whether to display back or front
	 */
	public CardFlipAnimation(View view, boolean reverse, boolean showBack)
	{
		// save args to fields for later use
		this.view = view;
		this.reverse = reverse;
		// True marks this view as the back side: it starts hidden and appears at the halfway
		// point.
		this.showBack	= showBack;

		// hide the card until the animation needs it
		view.setVisibility(showBack ? View.GONE : View.VISIBLE);

		// set appropriate animation properties
		setDuration(view.getResources()
				.getInteger(R.integer.card_flip_duration));
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}
	
	@Override
	public void initialize(int width, int height, 
			int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		// Integer division before widening, so a width of 101 gives a centerX of 50.
		centerX = width / 2;
		centerY = height / 2;
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, 
			Transformation t)
	{
		double radX = interpolatedTime * Math.PI;
		// The angle runs from 0 to 180 degrees as time goes from 0 to 1; for example, 0.25 gives
		// 45.
		float angleY = (float)(180.0 * radX / Math.PI);
		
		// When the interpolation time has reached half the duration of the 
		// animation, toggle the visible side.
		if (interpolatedTime >= 0.5f)
		{
			// Past halfway the angle shifts to -90..0, so the newly shown side turns in from
			// edge-on and is not mirrored. For example, 0.75 gives 135 - 180 = -45.
			angleY -= 180;
			if (showBack)
				view.setVisibility(View.VISIBLE);
			else
				view.setVisibility(View.GONE);
		}

		// When reversing the direction of the rotation, rotate negative.
		if (reverse)
			angleY = -angleY;
		
		final Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(angleY);
		camera.getMatrix(matrix);
		camera.restore();
		// Moves the rotation pivot from the top-left corner to the view's center.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
