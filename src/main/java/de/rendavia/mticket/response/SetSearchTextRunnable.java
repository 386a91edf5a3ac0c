/*
 * Puts the given text into the station search input and moves the cursor to its end; nothing
 * happens while the input view is null.
 */
package de.rendavia.mticket.response;

class SetSearchTextRunnable implements Runnable {

    final String text;

    final StationSearchScreen owner;

    SetSearchTextRunnable(StationSearchScreen outer, String text) {
        owner = outer;
        this.text = text;
    }

    @Override
    public void run() {
        // show the text in the input view
        if (owner.inputView != null) {
            owner.inputView.setText(text);
            owner.inputView.setSelection(text.length());
        }
    }

}
