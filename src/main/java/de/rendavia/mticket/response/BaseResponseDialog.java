/*
 * Base for alert dialogs shown after a request. Its static helpers return an AlertDialog.Builder
 * preset with a neutral OK button. The deprecated onCreate path instead fills the title, the
 * message and a positive OK button from protected fields that a subclass sets before the dialog is
 * created.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import de.talnolor.android.qixxit.R;

public abstract class BaseResponseDialog extends AlertDialog implements DialogInterface.OnClickListener {

	@Deprecated
	protected CharSequence title;
	@Deprecated
	protected CharSequence message;
	@Deprecated
	protected OnClickListener buttonListener;

	protected BaseResponseDialog() {
		super(null);
	}

	public static Builder createBuilder(Context context) {
		// A null listener means the OK button only dismisses the dialog.
		return addNeutralButton(new Builder(context), R.string.haf_button_ok, null);
	}

	public static Builder addNeutralButton(Builder builder, int labelId, AlertDialog.OnClickListener listener) {
		return builder.setNeutralButton(labelId, listener);
	}

	@Deprecated
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(title);
		setMessage(message);
		// These are applied before super.onCreate, so the dialog content is built with these
		// values.
		setButton(BUTTON_POSITIVE, getContext().getText(R.string.haf_button_ok), buttonListener);
		super.onCreate(savedInstanceState);
	}

	@Deprecated
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
