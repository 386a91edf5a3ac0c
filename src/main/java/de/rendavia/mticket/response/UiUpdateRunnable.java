/*
 * Main-thread step of a screen switch posted by UiUpdateTask, moving the app from its current
 * screen to its next screen. It hides the keyboard, closes the options menu, dismisses an outgoing
 * dialog screen and calls its onLeave, then shows the next screen as a dialog holder, a fragment
 * dialog or a committed fragment and records it as current. In menu bar mode 2 it also resets the
 * action bar, and it refills the navigation adapter. Nothing happens when next already equals
 * current and the activity is resumed.
 */
package de.rendavia.mticket.response;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.inputmethod.InputMethodManager;

import de.talnolor.framework.TalnolorBaseApp;

class UiUpdateRunnable implements Runnable {

    final UiUpdateTask owner;

    UiUpdateRunnable(UiUpdateTask task) {
        this.owner = task;
    }

    @Override
    public void run() {

        // nothing to do if the next screen is already the current one
        // and the activity is resumed
        if (TalnolorBaseApp.getNextScreen(owner.app) != TalnolorBaseApp.getCurrentScreen(owner.app) || !owner.app.resumed) {
            // Hides the keyboard from the outgoing screen's content view before that screen is
            // replaced.
            if (TalnolorBaseApp.getCurrentScreen(owner.app) != null && TalnolorBaseApp.getCurrentScreen(owner.app)
                    .getContentView() != null) {
                InputMethodManager imm = (InputMethodManager) owner.app
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(TalnolorBaseApp.getCurrentScreen(owner.app)
                            .getContentView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

            // Any open options menu belongs to the outgoing screen, so it is closed before the
            // switch.
            owner.app.closeOptionsMenu();

            // A holder's dialog is always dismissed, a fragment dialog only when its dialog
            // exists; onLeave runs in both cases.
            if (TalnolorBaseApp.getCurrentScreen(owner.app) != null && (TalnolorBaseApp.getCurrentScreen(owner.app) instanceof AbstractDialogHolder || TalnolorBaseApp.getCurrentScreen(owner.app)
                    .getShowsDialog())) {

                // call onLeave
                if (TalnolorBaseApp.getCurrentScreen(owner.app) instanceof AbstractDialogHolder) {
                    ((AbstractDialogHolder) TalnolorBaseApp.getCurrentScreen(owner.app)).getDialog().dismiss();
                } else {
                    if (TalnolorBaseApp.getCurrentScreen(owner.app).getDialog() != null) {
                        TalnolorBaseApp.getCurrentScreen(owner.app).getDialog().dismiss();
                    }
                }

                TalnolorBaseApp.getCurrentScreen(owner.app).onLeave();
            }

            if (TalnolorBaseApp.getNextScreen(owner.app) != null) {

                // A dialog holder opens over the current content: it takes the current screen's
                // layout id, ignores outside touches, and gets showScreen once it is shown.
                if (TalnolorBaseApp.getNextScreen(owner.app) instanceof AbstractDialogHolder) {

                    if (TalnolorBaseApp.getCurrentScreen(owner.app) != null) {
                        TalnolorBaseApp.getNextScreen(owner.app)
                                .setLayoutResId(TalnolorBaseApp.getCurrentScreen(owner.app).getLayoutResId());
                    }

                    ((AbstractDialogHolder) TalnolorBaseApp.getNextScreen(owner.app)).getDialog().setCanceledOnTouchOutside(false);
                    ((AbstractDialogHolder) TalnolorBaseApp.getNextScreen(owner.app)).getDialog().show();
                    TalnolorBaseApp.getNextScreen(owner.app).showScreen();

                } else {
                    // Animated shows next through the fragment manager, with its title as tag.
                    // Otherwise the screen is committed, with flags only while TalnolorUtils.isBusy
                    // is set.
                    if (owner.animated) {

                        TalnolorBaseApp.getNextScreen(owner.app).show(owner.app.getSupportFragmentManager(),
                                TalnolorBaseApp.getNextScreen(owner.app).getTitle());

                    } else {

                        // flags are the transition flags given to the UiUpdateTask that posted
                        // this runnable.
                        if (TalnolorUtils.isBusy) {
                            TalnolorBaseApp.commitScreenTransition(owner.app, owner.flags);
                        } else {
                            TalnolorBaseApp.commitScreen(owner.app);
                        }
                    }
                }
            }

            // This runs even when next is null, in which case the current screen becomes null.
            TalnolorBaseApp.setCurrentScreen(owner.app, TalnolorBaseApp.getNextScreen(owner.app));

            // In menu bar mode 2 the action bar is rebuilt for each non-dialog screen, with the
            // refreshed title and the screen's icon as the home-as-up indicator.
            if (TalnolorUtils.getMenuBarMode(owner.app) == 2 && !(TalnolorBaseApp.getCurrentScreen(owner.app) instanceof AbstractDialogHolder)) {

                // invalidate menu
                try {
                    // invalidateOptionsMenu is looked up by reflection, and any failure, including
                    // a missing method, is swallowed so the rest of the update still runs.
                    TalnolorBaseApp.class
                            .getMethod("invalidateOptionsMenu")
                            .invoke(owner.app);
                } catch (Exception e) {
                    // ignored
                }

                ActionBar actionBar = owner.app.getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);

                    owner.app.updateActionBarTitle();

                    actionBar.setHomeAsUpIndicator(
                            TalnolorBaseApp.getCurrentScreen(owner.app).getIconResId());
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setHomeButtonEnabled(true);
                }
            }

            // The list navigation adapter is refilled from the tab buttons after every switch.
            if (TalnolorBaseApp.getNavigationAdapter(owner.app) != null) {
                TalnolorBaseApp.getNavigationAdapter(owner.app).setItems(TalnolorBaseApp
                        .getTabButtons(owner.app));
            }
        }
    }
}
