package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.talnolor.android.JNICallback;

/**
 * Shows a message of the offline engine on the UI thread. Its OK button acknowledges the message
 * and wakes the engine thread waiting on the lock.
 */
public class MessageBoxRunnable implements Runnable, DialogInterface.OnClickListener {

    final String title;
    final String message;
    final Object lock;

    public MessageBoxRunnable(String title, String message, Object lock) {
        this.title = title;
        this.message = message;
        this.lock = lock;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(JNICallback.getHost().getApp())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(JNICallback.getOkLabel(), this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        synchronized (lock) {
            JNICallback.messageAcknowledged = true;
            lock.notifyAll();
        }
    }
}
