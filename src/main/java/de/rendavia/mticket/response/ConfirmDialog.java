/*
 * Shows a two-button confirmation and reports the choice to a BooleanIntListener, together with
 * the caller's request code so that one listener can tell several dialogs apart. The constructor
 * registers a positive and a negative ActionItem. It then posts a DialogBuilderTask to the UI
 * thread, which builds the AlertDialog with this object as both click and cancel listener. Button
 * clicks and cancellation all go through onAction, which maps the item's origin to true or false.
 */
package de.rendavia.mticket.response;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public final class ConfirmDialog extends AbstractDialogHolder implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, ActionListener {

    private int requestCode;
    private ActionItem positiveButton = null;
    private ActionItem negativeButton = null;
    private BooleanIntListener callback = null;
    
    AlertDialog dialog = null;

    /**
     * Uses the CAP_WARN caption as the title and CMD_YES / CMD_ABORT as the button labels.
     */
    public ConfirmDialog(TalnolorContext activity, BooleanIntListener callback, String msg, int requestCode) {
        this(activity, callback, TalnolorTexts.getText("CAP_WARN"), msg, requestCode, TalnolorTexts.getText("CMD_YES"), TalnolorTexts.getText("CMD_ABORT"));
    }

    public ConfirmDialog(TalnolorContext activity, BooleanIntListener callback, String title, String msg, int requestCode) {
        this(activity, callback, title, msg, requestCode, TalnolorTexts.getText("CMD_YES"), TalnolorTexts.getText("CMD_ABORT"));
    }

    /**
     * With custom button labels but no title, the CAP_HINT caption is used rather than CAP_WARN.
     */
    public ConfirmDialog(TalnolorContext activity, BooleanIntListener callback, String msg, int requestCode, String confirmButtonText, String cancelButtonText) {
        this(activity, callback, TalnolorTexts.getText("CAP_HINT"), msg, requestCode, confirmButtonText, cancelButtonText);
    }

    public ConfirmDialog(TalnolorContext activity, BooleanIntListener callback, String title, String msg, int requestCode, String confirmButtonText, String cancelButtonText) {
        this(activity, callback, title, msg, requestCode, confirmButtonText, cancelButtonText, false);
    }

    public ConfirmDialog(TalnolorContext activity, BooleanIntListener callback, String title, String msg, int requestCode, String confirmButtonText, String cancelButtonText,
                         boolean cancelable) {
        super(activity);

        // The positive item carries ACTION_OUTSIDE and the negative one ACTION_CANCEL; onAction
        // relies on exactly these origins to choose true or false.
        positiveButton = new ActionItem(confirmButtonText, ActionItem.ACTION_OUTSIDE, 1);
        addMenuItem(positiveButton);
        negativeButton = new ActionItem(cancelButtonText, ActionItem.ACTION_CANCEL, 2);
        addMenuItem(negativeButton);
        setMenuListener(this);

        this.callback = callback;
        this.requestCode = requestCode;

        // Building is deferred to the UI thread, so the dialog field, and with it getDialog, stays
        // null until that task has run.
        activity.getApp().runOnUiThread(new DialogBuilderTask(this, activity, title, msg, confirmButtonText, this, cancelButtonText, this));
    }

    @Override
    public final void onAction(ActionItem item, BaseScreenFragment activity) {
        // An item with any other origin produces no callback at all.
        if (item.getFrom() == ActionItem.ACTION_OUTSIDE) {
            callback.onResult(true, requestCode);
        } else if (item.getFrom() == ActionItem.ACTION_CANCEL) {
            callback.onResult(false, requestCode);
        }
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    public boolean isCancelable() {
        return false;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismissing the dialog without pressing a button counts as the negative choice, so the
        // callback receives false.
        onAction(negativeButton, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // One listener serves both buttons, so which is the only way to tell them apart; any other
        // value, such as the neutral button, is ignored.
        if (which == AlertDialog.BUTTON_POSITIVE) {
            onAction(positiveButton, this);
        } else if (which == AlertDialog.BUTTON_NEGATIVE) {
            onAction(negativeButton, this);
        }
   }
}
