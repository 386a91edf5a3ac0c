/*
 * Shows a toast on the app, turning each "<br>" into a newline so "A<br>B" appears on two lines;
 * isLong selects the long or short duration.
 */
package de.rendavia.mticket.response;

import android.widget.Toast;

import de.talnolor.framework.TalnolorBaseApp;

public class ToastTask implements Runnable {

    final TalnolorBaseApp app;

    final String text;
    final boolean isLong;

    public ToastTask(TalnolorBaseApp app, String text, boolean isLong) {
        this.app = app;
        this.text = text;
        this.isLong = isLong;
    }

    @Override
    public void run() {
        final String show = text.replace("<br>", "\n");
        Toast.makeText(app, show, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
