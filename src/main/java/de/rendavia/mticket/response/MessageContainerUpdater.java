/*
 * Runnable that hands a view container to a field of the activity's member a and then calls that
 * member's f method.
 */
package de.rendavia.mticket.response;

import android.view.ViewGroup;

import com.adobe.mobile.MessageFullScreenActivity;

public class MessageContainerUpdater implements Runnable {

	final MessageFullScreenActivity activity;
	final ViewGroup container;

	public MessageContainerUpdater(MessageFullScreenActivity activity, ViewGroup container) {
		this.activity = activity;
		this.container = container;
	}

	@Override
	public void run() {
		activity.a.a_11 = container;
		activity.a.f();
	}

}
