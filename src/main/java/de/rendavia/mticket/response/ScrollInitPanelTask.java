package de.rendavia.mticket.response;

import android.widget.ScrollView;

/**
 * Helper class for creating the scroll view of ChoicePanel in the UI thread.
 *
 */
class ScrollInitPanelTask implements Runnable
{
    final ChoicePanel owner;
    
    ScrollInitPanelTask(ChoicePanel owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void run()
    {
        // Runs on the UI thread; the ChoicePanel constructor waits for it before adding content to
        // this view.
        owner.scrollView = new ScrollView(owner.talnolorContext.getApp());
    }
}
