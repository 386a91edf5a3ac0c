package de.talnolor.android;

import android.util.Log;

import de.rendavia.mticket.response.KeyValueListener;
import de.rendavia.mticket.response.MessageBoxRunnable;
import de.rendavia.mticket.response.TalnolorContext;
import de.rendavia.mticket.response.TalnolorTexts;

public class JNICallback {

	public final static Object uiLock = new Object();
	/**
	 * Set once the message box is acknowledged. It is reset after every wait so that the next
	 * message blocks again.
	 */
	public static boolean messageAcknowledged = false;

	private static TalnolorContext host = null;
	private static String okLabel = TalnolorTexts.getText("OK");
	private static KeyValueListener messageHandler = null;

	/**
	 * Returns the string which should be used on the OK button.
	 * 
	 * @return the string to be used
	 */
	@SuppressWarnings("unused")
	public static String getOkLabel() {
		return okLabel;
	}

	/**
	 * Called by the TALNOLOR.Core to popop up the given message. This method does
	 * not return until the user acknowledged the message. The message box is
	 * shown on the UI thread, so it has to wait until the message is
	 * acknowledged before it returns
	 * 
	 * @param title
	 *            the message title
	 * @param message
	 *            the message text
	 */
	@SuppressWarnings("unused")
	public static synchronized void invokeMessageBox(String title,
			String message) {
		Log.e(title, message);
		// With a messageHandler set, the message is handed over and the call returns at once, with
		// no UI shown.
		if (messageHandler != null)
			messageHandler.onResult(title, message);
		else
			synchronized (uiLock) {
				Object mbox = new Object();
				// host must be set through setHost before a message arrives without a handler. The
				// caller must not be the UI thread, which has to show the box while this thread
				// waits.
				host.getApp().runOnUiThread(
						new MessageBoxRunnable(title, message, mbox));
				synchronized (mbox) {
					// guard against spurious wakeups
					while (!messageAcknowledged) {
						try {
							mbox.wait();
						} catch (InterruptedException e) {
							// ignored, keep waiting
						}
					}
				}
				messageAcknowledged = false;
			}
	}

	@SuppressWarnings("unused")
	public static TalnolorContext getHost() {
		return JNICallback.host;
	}

	@SuppressWarnings("unused")
	public static void setHost(TalnolorContext talnolorAppContext) {
		JNICallback.host = talnolorAppContext;
	}

}
