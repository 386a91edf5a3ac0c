package de.rendavia.mticket.response;

import android.view.View;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

/**
 * Stand-in for the social sign-in screen: the provider's sign-in service is not part of this
 * build, so no account token can be had. The screen says that sign-in is not available and its
 * back action returns to the login screen; nothing is logged in or registered.
 */
public class SocialLoginScreen extends BaseScreenFragment implements ActionListener {

    private final LoginRegisterScreen loginScreen;

    private TextView contentView;

    /**
     * The consent, callbacks and done action are those a sign-in would hand to the cloud login;
     * without a sign-in they are not used.
     */
    public SocialLoginScreen(TalnolorContext talnolorContext, int titleRes, LoginRegisterScreen loginScreen,
                                boolean consent, LoginProvider provider, JourneyPreferences preferences,
                                Journey journey, JourneyQuery search, Runnable onDone, boolean login) {
        super(talnolorContext);
        this.loginScreen = loginScreen;
        addMenuItem(ResponsePage.backCommand);
        setMenuListener(this);
        setTitle(titleRes);
    }

    @Override
    public void prepareContent() {
        contentView = new TextView(talnolorContext.getContext());
        contentView.setText(R.string.haf_facebook_not_installed);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment screen) {
        if (action == ResponsePage.backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(loginScreen, null, 9);
        }
    }
}
