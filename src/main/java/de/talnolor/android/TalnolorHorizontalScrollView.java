/*
 * A LinearLayout that never intercepts touch events, so every touch goes straight to its children.
 * It also keeps the hosting context as a TalnolorContext when that context is a TalnolorApp.
 */
package de.talnolor.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import de.rendavia.mticket.response.TalnolorContext;
import de.talnolor.main.TalnolorApp;

public class TalnolorHorizontalScrollView extends LinearLayout {

    private TalnolorContext talnolorActivity;

    public TalnolorHorizontalScrollView(Context context) {
        super(context);
        try {
            // Any other context type leaves talnolorActivity null.
            talnolorActivity = (TalnolorApp) context;
        } catch (ClassCastException e) {
        }
    }

    public TalnolorHorizontalScrollView(Context context, AttributeSet attrs) {

        super(context, attrs);
        try {
            // Same cast as the one-argument constructor; a non-TalnolorApp context leaves the
            // field null.
            talnolorActivity = (TalnolorApp) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves scroll and tap handling to the child views.
        return false;
    }

}
