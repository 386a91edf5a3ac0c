package de.rendavia.mticket.response;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Hands out tokens and records the touch that goes into the next one.
 */
public interface TokenProvider {
    String getDefaultToken(Context context);

    String getFreshToken(Context context, String key);

    String getCachedToken(Context context);

    void recordTouch(int x, int y, int eventTime);

    void recordMotionEvent(MotionEvent event);
}
