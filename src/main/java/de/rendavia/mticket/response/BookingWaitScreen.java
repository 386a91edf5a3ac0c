/*
 * Wait screen with a message and an endlessly spinning image, shown while a completion action runs
 * on its own thread. The action starts only on the first showScreen, guarded by animationStarted.
 * createWaitView is shared with WaitDialog, so the dialog form shows the same view.
 */
package de.rendavia.mticket.response;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

public class BookingWaitScreen extends BaseScreenFragment implements ActionListener
{
	protected BaseScreenFragment returnScreen;

	private View waitView;
	/**
	 * Started on a new thread, not the UI thread; it must be set before the first showScreen,
	 * because later showings do not start it.
	 */
	private Runnable completionAction;
	private String message;
	private volatile boolean animationStarted;

	public BookingWaitScreen(TalnolorContext app, BaseScreenFragment prevScreen, String message)
	{
		super(app);
		returnScreen = prevScreen;
		this.message = message;

		addMenuItem(ResponsePage.backCommand);
		setMenuListener(this);
	}

	public void setCompletionAction(Runnable action)
	{
		completionAction = action;
	}

	public void runCompletionAction()
	{
		if (completionAction != null)
		{
			new Thread(completionAction).start();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		return createWaitView(inflater, container);
	}

	View createWaitView(LayoutInflater inflater, ViewGroup container)
	{
		// The view is not attached here, since WaitDialog passes no parent and sets it as its own
		// content.
		waitView = inflater.inflate(R.layout.haf_qixxit_perform_booking_wait_screen, container,
				false);

		TextView booking = (TextView) waitView.findViewById(R.id.haf_booking_text);
		if (booking != null && !TextUtils.isEmpty(message))
		{
			booking.setText(message);
		}

		ImageView image = (ImageView) waitView.findViewById(R.id.haf_booking_load_img);
		// only bitmap drawables are rotated endlessly
		Drawable drawable = image.getDrawable();
		if (drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap bm = bd.getBitmap();
			// The pivot is half the bitmap width and height. For example, a 48x48 image turns
			// about (24, 24).
			RotateAnimation rotate = new RotateAnimation(0, 360, bm.getWidth() / 2,
					bm.getHeight() / 2);
			// One full turn every two seconds at constant speed, repeated until onDestroy clears
			// it.
			rotate.setDuration(2000);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			image.startAnimation(rotate);
		}

		return waitView;
	}

	@Override
	public boolean keepsHistory()
	{
		return false;
	}

	@Override
	public boolean isAnimated()
	{
		return false;
	}

	@Override
	public void onAction(ActionItem action, BaseScreenFragment activeScreen)
	{
		if (action == ResponsePage.backCommand)
		{
		}
	}

	@Override
	public void onDestroy()
	{
		// Reaches only the latest wait view, because each createWaitView call overwrites waitView.
		ImageView iv = (ImageView) waitView.findViewById(R.id.haf_booking_load_img);
		if (iv != null)
		{
			iv.clearAnimation();
		}
		super.onDestroy();
	}

	@Override
	public void showScreen()
	{
		if (!animationStarted)
		{
			runCompletionAction();
		}
		animationStarted = true;
		super.showScreen();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new WaitDialog(this, talnolorContext.getContext(), R.style.CustomTalnolorDialogTheme);
	}

}
