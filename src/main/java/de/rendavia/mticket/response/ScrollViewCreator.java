package de.rendavia.mticket.response;

import android.widget.ScrollView;

class ScrollViewCreator implements Runnable {

    final ResponsePage owner;

    ScrollViewCreator(ResponsePage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs when the posted task executes, not during the page constructor.
        owner.scrollView = new ScrollView(owner.talnolorContext.getApp());
    }
}
