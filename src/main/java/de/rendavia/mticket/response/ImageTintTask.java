/*
 * One-shot layout listener that finds the first view tagged "TEST" inside the group, stores it as
 * the app's tinted image and colors it from the screen's priority.
 */
package de.rendavia.mticket.response;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import de.talnolor.framework.TalnolorBaseApp;

import java.util.ArrayList;

public class ImageTintTask implements ViewTreeObserver.OnGlobalLayoutListener {

    final TalnolorBaseApp app;
    final ViewGroup group;
    final BaseScreenFragment screen;

    public ImageTintTask(TalnolorBaseApp app, ViewGroup group, BaseScreenFragment screen) {
        this.app = app;
        this.group = group;
        this.screen = screen;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so the tint is applied on the first layout pass only and not on each
        // later pass.
        group.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        ArrayList imageViews = new ArrayList<>();
        TalnolorBaseApp.findViewsWithTag(imageViews, group, "TEST"); 
        if (!imageViews.isEmpty()) {
            TalnolorBaseApp.setTintedImage(app, (ImageView) imageViews.get(0));
            // Integer.MAX_VALUE clears the filter; any other priority is used directly as the
            // filter color.
            if(screen.getPriority() == Integer.MAX_VALUE)
            {
                TalnolorBaseApp.getTintedImage(app).setColorFilter(null);
            }else
            {
                TalnolorBaseApp.getTintedImage(app).setColorFilter(screen.getPriority());
            }
            
        }
    }
}
