package de.rendavia.mticket.response;

import android.widget.ScrollView;

/**
 * Helper class for creating the scroll view of ChoiceSection in the UI thread.
 *
 */
class ScrollInitTask implements Runnable
{
    final ChoiceSection owner;
    
    ScrollInitTask(ChoiceSection owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void run()
    {
        // The ChoiceSection constructor blocks until this has run and then adds its content to
        // this view.
        owner.scrollView = new ScrollView(owner.host.getApp());
    }
}
