/*
 * Holds the texts and listeners for a ConfirmDialog and, when run, builds the AlertDialog and
 * stores it in the owner's package-visible dialog field. ConfirmDialog posts it through
 * runOnUiThread, so the builder runs on the UI thread.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DialogBuilderTask implements Runnable {
	final ConfirmDialog owner;
	final TalnolorContext activity;
	final String title;
	final String message;
	final String positiveText;
	final DialogInterface.OnClickListener positiveListener;
	final String negativeText;
	final DialogInterface.OnCancelListener cancelListener;

	DialogBuilderTask(ConfirmDialog owner, TalnolorContext activity, String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnCancelListener cancelListener) {
		this.owner = owner;
		this.activity = activity;
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.positiveListener = positiveListener;
		this.negativeText = negativeText;
		this.cancelListener = cancelListener;
	}

	@Override
	public void run() {
		// The Builder needs a Context, which comes from the app object of the context wrapper.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity.getApp());
		// The single click listener handles both buttons, and onClick tells them apart by which.
		// The dialog is only created here and is not shown.
		owner.dialog = builder.setTitle(title)
			.setMessage(message)
			.setPositiveButton(positiveText, positiveListener)
			.setNegativeButton(negativeText, positiveListener)
			.setOnCancelListener(cancelListener)
			.create();
	}	
}
