/*
 * Detects a tap on a ticket page's WebView and forwards it to the adapter's click listener. Down
 * records the start point and arms the tap. Move disarms it once the distance from the start
 * exceeds the adapter's touch slop. Up fires the click only if the tap is still armed.
 */
package de.rendavia.mticket.response;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

/**
 * Event handler for click and swipe gestures
 */
class PageTouchListener implements View.OnTouchListener {
    final WebView webView;
    final TicketPagerAdapter owner;
    float downX, downY;
    boolean pressed, consumed;

    PageTouchListener(TicketPagerAdapter owner, WebView webView) {
        this.owner = owner;
        this.webView = webView;
        this.downX = 0;
        this.downY = 0;
        this.pressed = false;
        this.consumed = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pressed = true;
                // consumed is set on the first down and never reset, so from then on every event
                // is reported as handled.
                consumed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    float deltaX = downX - event.getX();
                    float deltaY = downY - event.getY();
                    // Straight-line distance from the down point; with a slop of 20 px, a move of
                    // 12 px across and 16 px down gives exactly 20 and keeps the tap armed.
                    if (Math.hypot(deltaX, deltaY) > owner.touchSlop) {
                        // moved too far, cancel click
                        pressed = false;
                    } else {
                        consumed = true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                consumed = true;
                break;
            case MotionEvent.ACTION_UP:
                if (pressed) {
                    if (owner.clickListener != null) {
                        owner.clickListener.onClick(webView);
                    }
                    pressed = false;
                    consumed = true;
                }
                break;
        }
        return consumed;
    }
}
