/*
 * Selects a tab by name, creating its stack on first use and showing one of its screens.
 * Reselecting the current tab resets its stack to a single screen: its bottom one, or a new page
 * for "location" and "livemap". Selecting another tab fires onTabChanged and shows the top of that
 * stack. Tab buttons are refreshed in every case.
 */
package de.rendavia.mticket.response;

import de.talnolor.framework.TalnolorBaseApp;

import java.util.Stack;

public class TabSwitchTask implements Runnable {

    final TalnolorBaseApp app;
    final String tag;

    public TabSwitchTask(TalnolorBaseApp app, String tag) {
        this.app = app;
        this.tag = tag;
    }

    @Override
    public void run() {
        
        String survivorTag = tag;
        int mode = 0;
        // "livemap" gets a bare empty stack that is filled below; any other new tab comes from
        // createStack with mode 1.
        if (!TalnolorBaseApp.getStacks(app).containsKey(survivorTag)) {
            if (!survivorTag.equals("livemap")) {
                TalnolorBaseApp.createStack(app, survivorTag);
                mode = 1;
            } else {
                TalnolorBaseApp.getStacks(app).put("livemap", new Stack<BaseScreenFragment>());
            }
        } 

        // remove dialog
        TalnolorBaseApp.setDialogScreen(app, null);

        Stack<BaseScreenFragment> stack = TalnolorBaseApp.getStacks(app).get(
                survivorTag);

        if (TalnolorBaseApp.getCurrentTab(app) != null && TalnolorBaseApp.getCurrentTab(app).equals(survivorTag)) {

            // already is this tab
            BaseScreenFragment last = stack.get(0);
            stack.clear();

            // The location tab always restarts with a new StationActionsScreen for a type 98 item,
            // shown with mode 4.
            if (survivorTag.equals("location")) {
                // new station location screen
                LocationItem item = new LocationItem();
                item.setType(98);
                last = new StationActionsScreen(app, item, null);
                mode = 4;
            } else if (survivorTag.equals("livemap")) {
                last =  new GuidancePreviewPage(app, null);
                ((GuidancePreviewPage) last).applyLocations(null, 0);
                ((GuidancePreviewPage) last).loadNearby(true);
            }

            stack.add(last);
            TalnolorBaseApp.displayScreen(app, last, mode);

        } else {

            final String oldTag = TalnolorBaseApp.getCurrentTab(app);
            TalnolorBaseApp.setCurrentTab(app, survivorTag);

            BaseScreenFragment last = null;

            TalnolorBaseApp.onTabChanged(app, oldTag,
                    TalnolorBaseApp.getCurrentTab(app));

            if (survivorTag.equals("livemap") && stack.isEmpty()) {

                app.trimInactiveStacks();
                
                last = new GuidancePreviewPage(app, null);
                ((GuidancePreviewPage) last).applyLocations(null, 0);
                ((GuidancePreviewPage) last).loadNearby(true);

                stack.add(last);

            } else {
                last = stack.peek();
                mode = 2;
            }

            // On a tab change the mode is combined with 0x10000: a new non-livemap tab goes from
            // mode 1 to 2 and is shown with 0x10002, while a first livemap visit keeps 0 and is
            // shown with 0x10000.
            TalnolorBaseApp.displayScreen(app, last, mode | 0x10000);
        }

        app.refreshTabs();
    }
}
