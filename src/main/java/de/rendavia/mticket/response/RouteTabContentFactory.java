/*
 * Gives each tab of RouteTabbedView an empty View with zero minimum size; what the user sees comes
 * from the TabPagerController, which follows the selected tab.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

class RouteTabContentFactory implements TabHost.TabContentFactory {

    final RouteTabbedView owner;
    private final Context context;

    public RouteTabContentFactory(RouteTabbedView outer, Context context) {
        this.owner = outer;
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
