package de.rendavia.mticket.response;

import android.widget.ScrollView;

class ScrollViewCreator implements Runnable {

    final ResponsePage owner;

    ScrollViewCreator(ResponsePage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs on the UI thread while the page constructor waits.
        owner.scrollView = new ScrollView(owner.talnolorContext.getApp());
    }
}
