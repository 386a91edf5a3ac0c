package de.rendavia.mticket.response;

import android.view.View;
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
        // the scroll bar takes its own room at the right, so it does not cover the rows' last column
        owner.scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
    }
}
