/*
 * Non-cancelable dialog form of BookingWaitScreen, built from the owner's createWaitView so it
 * shows the same message and spinning image.
 */
package de.rendavia.mticket.response;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

class WaitDialog extends Dialog
{
	final BookingWaitScreen owner;

	WaitDialog(BookingWaitScreen owner, Context context, int theme)
	{
		super(context, theme);
		this.owner = owner;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The back key cannot dismiss the dialog, so it stays until closed in code.
		setCancelable(false);

		setContentView(owner.createWaitView(LayoutInflater.from(owner.talnolorContext.getContext()),
				null));
	}
}
