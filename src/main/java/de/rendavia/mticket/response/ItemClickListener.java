/*
 * Handles a choice from the list that ResponsePage shows on a long press. The tapped position
 * indexes the same Vector the labels came from, and the chosen ActionItem goes to the page's menu
 * listener, if one is set.
 */
package de.rendavia.mticket.response;

import android.content.DialogInterface;

import java.util.Vector;

class ItemClickListener implements DialogInterface.OnClickListener {

    final ResponsePage owner;
    final Vector choices;

    ItemClickListener(ResponsePage owner, Vector choices) {
        this.owner = owner;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.getMenuListener() != null) {
            owner.getMenuListener().onAction((ActionItem) choices.elementAt(which), owner);
        }
    }
}
