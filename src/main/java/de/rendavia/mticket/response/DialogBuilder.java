/*
 * Builds the progress dialog on the UI thread and fills the AbortableProgressDialog fields it
 * depends on: dialogBuilder, dialog, menu items, menu listener, message vector, toast and state.
 * It is posted from the owner's constructor, so getDialog, setTitle and showScreen work only after
 * it has run.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Vector;

class DialogBuilder implements Runnable {

    final AbortableProgressDialog owner;
    final String message;
    final long timeout;
    final String actionLabel;
    final DialogInterface.OnCancelListener cancelListener;
    final ActionListener handler;

    DialogBuilder(final AbortableProgressDialog owner, final String message, final long timeout, final String actionLabel,
                  final DialogInterface.OnCancelListener cancelListener, final ActionListener handler) {
        this.owner = owner;
        this.message = message;
        this.timeout = timeout;
        this.actionLabel = actionLabel;
        this.cancelListener = cancelListener;
        this.handler = handler;
    }

    @Override
    public void run() {

        CountdownDialog builder = new CountdownDialog(owner.talnolorContext.getApp());

        builder.setPositiveButton(TalnolorTexts.getText("CMD_BACK"), new CancelClickListener(this));

        // The second button exists only when a timeout text was given; the short constructor
        // passes null, leaving just the back button.
        if (message != null) {
            builder.setNegativeButton(message, new OkClickListener(this), timeout, actionLabel);
        }

        builder.setContentView(owner.contentLayout);
        owner.dialogBuilder = builder;
        owner.dialog = builder.build();
        owner.dialog.setTitle(owner.dialogTitle);
        owner.dialog.setOnCancelListener(cancelListener);

        owner.addMenuItem(owner.okCommand);
        owner.addMenuItem(owner.abortCommand);
        owner.setMenuListener(handler);

        owner.messages = new Vector(5);
        // setSize fills five null slots, so setMessage's lastElement check compares against null.
        owner.messages.setSize(5);
        owner.toast = Toast.makeText(owner.talnolorContext.getApp(), "", Toast.LENGTH_SHORT);
        // Setting state 0 last enables the OK and abort branches of onAction.
        owner.state = 0;

    }
}
