package de.rendavia.mticket.response;

import android.view.View;

/**
* Listener for the back button on the dialog. This calls back to
* {@link AbortableProgressDialog} to act on a Cancel command.
*/
class CancelClickListener implements View.OnClickListener {

    final DialogBuilder owner;

    CancelClickListener(DialogBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Set before cancelling so run() sees -1 once the worker ends.
        owner.owner.result = -1;
        owner.owner.onAction(owner.owner.cancelCommand, owner.owner);
    }
}
