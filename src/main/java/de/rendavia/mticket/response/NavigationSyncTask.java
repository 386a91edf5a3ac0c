/*
 * Syncs the tab buttons with the current stack: the enabled button whose tag equals the current
 * stack name is checked and every other button is unchecked. In menu bar mode 2 the action bar's
 * list selection also moves to that button's index, and the bottom bar is then redrawn.
 */
package de.rendavia.mticket.response;

import android.support.v7.app.ActionBar;

import de.talnolor.framework.TalnolorBaseApp;

public class NavigationSyncTask implements Runnable {

    final TalnolorBaseApp app;

    public NavigationSyncTask(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        for (int i = 0; i < TalnolorBaseApp.getTabButtons(app).length; i++) {
            String tag = app.getCurrentStackName();
            if (TalnolorBaseApp.isTabEnabled(app, TalnolorBaseApp.getTabButtons(app)[i]) && tag.equals(TalnolorBaseApp.getTabButtons(app)[i].getTag().toString())) {
                TalnolorBaseApp.getTabButtons(app)[i].setChecked(true);
                if (TalnolorUtils.getMenuBarMode(app) == 2) {
                    ActionBar actionBar = app.getSupportActionBar();
                    if (actionBar != null && actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
                        if (TalnolorBaseApp.getNavigationAdapter(app) != null) {
                            // The adapter keeps its own selectedPosition, set to the same index i
                            // passed to the action bar.
                            TalnolorBaseApp.getNavigationAdapter(app).selectedPosition = i;
                        }
                        actionBar.setSelectedNavigationItem(i);
                    }
                }
            } else {
                if (TalnolorUtils.getMenuBarMode(app) == 2) {
                    TalnolorBaseApp.getTabButtons(app)[i].setChecked(false);
                } else {
                    TalnolorBaseApp.getTabButtons(app)[i].setChecked(false);
                }
            }
        }
        // Invalidate makes the bar redraw with the new checked states.
        if (TalnolorBaseApp.getBottomBar(app) != null) {
            TalnolorBaseApp.getBottomBar(app).invalidate();
        }
    }
}
