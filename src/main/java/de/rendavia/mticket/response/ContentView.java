/*
 * Response page that passes only the provider to its superclass, caps items at one and returns no
 * content view.
 */
package de.rendavia.mticket.response;

import android.view.View;

public class ContentView extends ResponsePage {

    public ContentView(TalnolorContext provider, BaseScreenFragment screen, StationListener listener, int itemCount, boolean autoAdd) {
        super(provider);
    }

    public static int getMaxItems() {
        return 1;
    }

    @Override
    public View getContentView() {
        return null;
    }
}
