/*
 * Applies a stack change for a tab and displays it when that tab is shown. With no current screen
 * it acts as a back step: it opens the default stack, or closes the app if already there.
 * Otherwise it drops any dialog, lets updateStack compute the transition flags, and switches to
 * and displays the tab only when forced or already on it.
 */
package de.rendavia.mticket.response;

import de.talnolor.framework.TalnolorBaseApp;

public class ScreenSwitchTask implements Runnable {

    final TalnolorBaseApp app;
    final String tag;
    final BaseScreenFragment current;
    final BaseScreenFragment next;
    final int mode;
    final boolean force;

    public ScreenSwitchTask(TalnolorBaseApp app, String tag, BaseScreenFragment current, BaseScreenFragment next, int mode,
            boolean force) {
        this.app = app;
        this.tag = tag;
        this.current = current;
        this.next = next;
        this.mode = mode;
        this.force = force;
    }

    @Override
    public void run() {

        String survivorTag = tag;

        if (survivorTag == null) {
            survivorTag = TalnolorBaseApp.getCurrentTab(app);
        }

        if (current == null) {
            if (!app.getDefaultPageName().equals(
                    app.getCurrentStackName())) {
                app.openStack(app.getDefaultPageName());
            } else {
                app.closeApp();
            }
        } else {

            // remove dialog
            TalnolorBaseApp.setDialogScreen(app, null);

            int flag = app.updateStack(current, next, survivorTag, mode);

            // Without force, a change in a background tab only updates its stack and nothing is
            // displayed.
            if (force || TalnolorBaseApp.getCurrentTab(app).equals(survivorTag)) {
                if (TalnolorBaseApp.getCurrentTab(app) != survivorTag) {
                    // 0x10000 is the same bit TabSwitchTask adds on tab changes.
                    flag = flag | 0x10000;
                }

                final String oldTag = TalnolorBaseApp.getCurrentTab(app);

                TalnolorBaseApp.setCurrentTab(app, survivorTag);

                TalnolorBaseApp.onTabChanged(app, oldTag,
                        TalnolorBaseApp.getCurrentTab(app));

                TalnolorBaseApp.displayScreen(app, current, flag);
                app.refreshTabs();
            }
        }
    }
}
