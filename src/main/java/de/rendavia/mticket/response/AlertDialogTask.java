/*
 * Shows a modal alert built from the title, message and button labels of an AlertHandler request,
 * as a Runnable so it can be posted to a thread that may create views. The current activity comes
 * from Config. The positive, negative and cancel listeners all receive the same request, so
 * whichever one fires reports back to it.
 */
package de.rendavia.mticket.response;

import android.app.Activity;
import android.app.AlertDialog;

final class AlertDialogTask implements Runnable {

    private final AlertHandler request;

    public AlertDialogTask(AlertHandler request) {
        this.request = request;
    }

    public void run() {
        Activity activity;

        try {
            // Without an activity there is nothing to attach the dialog to, so the message is
            // logged and no dialog is built.
            activity = Config.getActivity();
        } catch (NoActivityException noActExcep) {
            Config.log(noActExcep.getMessage(), new Object[0]);
            return;
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(request.title);
            builder.setMessage(request.message);
            builder.setPositiveButton(request.positiveLabel, new DialogPositiveListener(request));
            builder.setNegativeButton(request.negativeLabel, new ConfirmClickListener(request));
            builder.setOnCancelListener(new DialogCancelListener(request));
            // The dialog is kept on the request. dialogShowing is set only after show() returned without
            // an exception.
            request.dialog = builder.create();
            // Touching outside does not dismiss the dialog, so it ends only through a button or a
            // cancel.
            request.dialog.setCanceledOnTouchOutside(false);
            request.dialog.show();
            request.dialogShowing = true;
        } catch (Exception e) {
            Config.logError("Messages - Could not show alert message (%s)", e.toString());
        }
    }

}
