/*
 * Shows a modal dialog with caller-supplied content above one or two buttons, and can run a
 * countdown on the optional negative button. Set the buttons and the content view first, then call
 * build(), then startCountdown(). CountdownTask is scheduled each second on a Timer and posts
 * UpdateCountdownRunnable to relabel the negative button. When the time runs out, it posts the
 * negative listener, plus a toast if a message is set. The timer is cancelled on dismiss, on a
 * negative click and before a restart. Any button click, or releasing the back key, disables both
 * buttons before the matching listener runs.
 */
package de.rendavia.mticket.response;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import java.util.Timer;

public class CountdownDialog implements OnDismissListener, OnKeyListener, OnClickListener {
	/**
	 * Zero or less means no countdown: startCountdown schedules nothing and the two buttons get
	 * equal weights.
	 */
	private long delayMillis;
	/**
	 * These package-private fields are read directly by CountdownTask, ShowToastRunnable and
	 * UpdateCountdownRunnable.
	 */
	OnClickListener negativeListener;
	String negativeLabel;
	private OnClickListener positiveListener;
	private String positiveLabel;
	String message;

	Button negativeButton;
	/**
	 * Replaced by every startCountdown call that has a positive delay; null until then.
	 */
	Timer countdownTimer;
	Activity activity;
	private Button positiveButton;
	private View contentView;

	public CountdownDialog(Activity activity) {
		this.activity = activity;
	}

	public void setPositiveButton(String label, OnClickListener listener) {
		this.positiveLabel = label;
		this.positiveListener = listener;
	}

	public void setNegativeButton(String label, OnClickListener listener, long delayMillis, String messageOnEnd) {
		this.negativeLabel = label;
		this.negativeListener = listener;
		this.delayMillis = delayMillis;
		this.message = messageOnEnd;
	}

	public void setContentView(View view) {
		contentView = view;
	}

	/**
	 * setContentView must be called first, because contentView is padded and added here without a
	 * null check.
	 */
	public AlertDialog build() {
		LinearLayout main = new LinearLayout(activity);
		main.setOrientation(LinearLayout.VERTICAL);
		contentView.setPadding(5, 5, 5, 0);
		main.addView(contentView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(activity);
		buttons.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		buttons.setPadding(2, 8, 2, 0);
		buttons.setBaselineAligned(false);

		positiveButton = ViewFactory.createButton(activity, positiveLabel);
		positiveButton.setOnClickListener(this);

		// With no negative label, spacers of weight 0.25 sit on both sides of the positive button
		// (weight 1), so it is centred and takes two thirds of the spare width (1 of 1.5).
		if (negativeLabel == null) {
			buttons.addView(new LinearLayout(activity), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.25f));
			buttons.addView(positiveButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			buttons.addView(new LinearLayout(activity), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 0.25f));
		} else {
			negativeButton = ViewFactory.createButton(activity, negativeLabel);
			negativeButton.setOnClickListener(this);

			// With a countdown the weights are 2 to 3, so the negative button gets three fifths of
			// the spare width. Without one they are 1 to 1.
			int positiveWeight = 2;
			int negativeWeight = 1;
			if (delayMillis > 0) {
				// the counting-down button gets the larger share
				negativeWeight = 3;
			} else {
				positiveWeight = 1;
			}

			buttons.addView(positiveButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, positiveWeight));
			buttons.addView(negativeButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, negativeWeight));
		}

		main.addView(buttons, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(main);
		// Non-cancelable, so outside touches and back do not dismiss the dialog. Back is instead
		// routed through onKey.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		// Stops the timer on dismiss so that ticks no longer post UI updates for a closed dialog.
		dialog.setOnDismissListener(this);
		dialog.setOnKeyListener(this);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Both buttons are disabled before any listener runs, so a quick second tap cannot fire a
		// listener again.
		positiveButton.setEnabled(false);
		if (negativeButton != null) {
			negativeButton.setEnabled(false);
		}
		if (v == positiveButton) {
			positiveListener.onClick(positiveButton);
		} else if (v == negativeButton) {
			// The timer is cancelled before the negative listener runs, so CountdownTask cannot
			// fire that listener a second time when the end time arrives.
			if (countdownTimer != null) {
				countdownTimer.cancel();
			}
			negativeListener.onClick(negativeButton);
		}
	}

	/**
	 * Any earlier timer is cancelled first, so repeated calls never leave two countdowns running.
	 * The end time is fixed once and each tick measures against it. For example, a 5000 ms delay
	 * shows 5 on the immediate first tick and then about one less each second.
	 */
	public void startCountdown() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		if (delayMillis > 0) {
			long endTime = System.currentTimeMillis() + delayMillis;
			countdownTimer = new Timer();
			countdownTimer.schedule(new CountdownTask(this, endTime), 0, 1000);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returns true for both the down and up events of back, so the dialog never handles that
		// key itself. Only ACTION_UP triggers the positive action, so one press fires it once.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onClick(positiveButton);
			}
			return true;
		}
		return false;
	}
}
