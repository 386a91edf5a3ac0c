/*
 * Sets the title, labels, buttons and visible layers of the login and register screen to match its
 * registerMode flag. Register mode shows the e-mail registration layer and the consent box; login
 * mode shows the e-mail login layer and the password reset button.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;

class ToggleModeRunnable implements Runnable {
    final LoginRegisterScreen screen;

    ToggleModeRunnable(LoginRegisterScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.setTitle(screen.talnolorContext.getApp().getResources().getString(screen.registerMode ? R.string.haf_title_register : R.string.haf_title_login));
        // Invalidating the options menu makes the activity rebuild its menu for the new mode.
        screen.talnolorContext.getApp().invalidateOptionsMenu();
        screen.registerLabel.setText(screen.registerMode ? screen.registerTitleRes : screen.loginTitleRes);
        screen.loginRegisterButton.setText(screen.registerMode ? R.string.haf_button_register : R.string.haf_button_login);
        screen.facebookButton.setText(screen.registerMode ? R.string.haf_button_register_facebook : R.string.haf_button_login_facebook);
        screen.loginByEmailLayer.setVisibility(screen.registerMode ? View.GONE : View.VISIBLE);
        screen.pwResetButton.setVisibility(screen.registerMode ? View.GONE : View.VISIBLE);
        screen.registerByEmailLayer.setVisibility(screen.registerMode ? View.VISIBLE : View.GONE);
        screen.facebookConsentBox.setVisibility(screen.registerMode ? View.VISIBLE : View.GONE);
        screen.switchButton.setText(screen.registerMode ? R.string.haf_button_switch_login : R.string.haf_button_switch_register);
    }
}
