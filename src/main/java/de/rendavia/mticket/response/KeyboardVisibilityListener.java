/*
 * Layout listener that fits the bottom bar and action bar to keyboard visibility and menu bar mode
 * on every layout pass. The bottom bar hides while the visible frame is shorter than the root
 * view; menu bar mode 2 switches the action bar to list navigation, and other modes restore
 * standard navigation with the current screen's title.
 */
package de.rendavia.mticket.response;

import android.graphics.Rect;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewTreeObserver;

import de.talnolor.framework.TalnolorBaseApp;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final TalnolorBaseApp app;

    public KeyboardVisibilityListener(TalnolorBaseApp app) {
        this.app = app;
    }

    @Override
    public void onGlobalLayout() {

        final Rect visibleFrame = new Rect();

        app.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);

        // The keyboard shrinks the visible frame: with root bottom 1920 and frame bottom 1100 the
        // bar is GONE, and with both at 1920 it shows if tabs are enabled and mode is not 2.
        TalnolorBaseApp.getBottomBar(app).setVisibility(
                (visibleFrame.bottom >= TalnolorBaseApp.getBottomBar(app).getRootView().getBottom()) && TalnolorBaseApp.isTabBarEnabled(app)
                        && (TalnolorUtils.getMenuBarMode(app) != 2) ? View.VISIBLE : View.GONE);

        if (TalnolorBaseApp.isTabBarEnabled(app) && TalnolorUtils.getMenuBarMode(app) != 0) {
            if ((!TalnolorBaseApp.isListNavigationActive(app)) && TalnolorBaseApp.isTabBarEnabled(app) && TalnolorUtils.getMenuBarMode(app) == 2) {
                app.getSupportActionBar()
                        .setDisplayShowTitleEnabled(false);

                // The flag makes the title hiding run once, not on each layout pass.
                TalnolorBaseApp.setListNavigationActive(app, true);
            }
        } else {

            // when actionBar not in 'menu' mode, revert to
            // previous state
            app.getSupportActionBar().setListNavigationCallbacks(null, null);
            app.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            app.getSupportActionBar().setTitle(TalnolorBaseApp.getCurrentScreen(app).getTitle());
            app.getSupportActionBar().setSubtitle(TalnolorBaseApp.getCurrentScreen(app).getSubtitle());
            app.getSupportActionBar().setDisplayShowTitleEnabled(true);

            TalnolorBaseApp.setListNavigationActive(app, false);
        }

    }
}
