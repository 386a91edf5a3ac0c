package de.rendavia.mticket.response;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Each tab gets an empty view with zero minimum size; the visible content is the tab's fragment.
 */
class PlaceholderTabContentFactory implements TabHost.TabContentFactory {

    private final Context context;

    public PlaceholderTabContentFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        View view = new View(context);
        view.setMinimumWidth(0);
        view.setMinimumHeight(0);
        return view;
    }
}
