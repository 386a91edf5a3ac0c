/*
 * Base for dialog button actions. The factory returns null for every identifier, so buttons built
 * from it get no listener.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.content.DialogInterface;

public abstract class DialogAction implements DialogInterface.OnClickListener {

	public static DialogAction createAction(Context context, String identifier) {
		return null;
	}

}
