package com.adobe.mobile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the analytics library's full-screen in-app message activity. No messages are
 * fetched, so the message it holds has no content of its own and shows only its container.
 */
public class MessageFullScreenActivity extends Activity {

    /**
     * The message this activity shows.
     */
    public final Message a = new Message();

    /**
     * A full-screen message, shown inside a view group.
     */
    public static class Message {

        /**
         * The view group the message is shown in.
         */
        public ViewGroup a_11;

        /**
         * Shows the message in its view group.
         */
        public void f() {
            a_11.setVisibility(View.VISIBLE);
        }
    }
}
