/*
 * Shows one screen that switches between login and registration and runs the chosen account
 * action. The layout is inflated in the constructor, but its views are bound only when
 * prepareContent calls buildView. buildView wires this object as click and focus listener and
 * posts ToggleModeRunnable to lay out the current mode. onClick validates the username and
 * password, plus the repeated password and terms checkbox in registration. It then shows the
 * waiting layer and calls CloudAccount, with SyncCallback handling login and this screen passed
 * for registration and password-reset results. onMessage and onSelected post result runnables to
 * the UI thread, Facebook sign-in is delegated to SocialLoginScreen, and back navigation depends
 * on the parent screen's type.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafButton;
import de.talnolor.framework.HafEditText;
import de.talnolor.framework.HafTextView;

import java.util.HashMap;

/**
 * Displays registration and login form.
 *
 */
public class LoginRegisterScreen extends BaseScreenFragment implements View.OnClickListener,
        View.OnFocusChangeListener, ActionListener, StringResultCallback, IntCallback {

    /**
     * The screen that opened this one. It picks the back target in onAction, the home icon in
     * buildView, and the animation and top-level flags.
     */
    BaseScreenFragment parentScreen;

    /**
     * Inflated once in the constructor and returned as the content view; all view lookups start
     * from it.
     */
    View rootView;

    /**
     * false shows login, true registration; the switch and success buttons change it, then
     * refreshLayout posts the relayout.
     */
    boolean registerMode = false;

    View loginRegisterLayer;

    View registerSuccessLayer;

    View loginByEmailLayer;

    View registerByEmailLayer;

    /**
     * -1 in this field or registerTitleRes means unset; buildView substitutes the default
     * captions.
     */
    int loginTitleRes = -1;

    int registerTitleRes = -1;

    /**
     * This field and the view fields below are bound in buildView and stay null until
     * prepareContent runs.
     */
    HafEditText usernameField;

    HafEditText passwordField;

    HafEditText passwordCheckField;

    HafButton facebookButton;

    HafTextView errorText;

    HafButton pwResetButton;

    HafButton loginRegisterButton;

    CheckBox agbCheckBox;

    /**
     * A separate consent box checked before Facebook sign-in in registration mode; its state is
     * also passed to SocialLoginScreen.
     */
    CheckBox facebookConsentBox;

    HafTextView registerLabel;

    View waitingLayer;

    HafTextView infoMessage;

    HafButton switchButton;

    HafTextView usernameError;

    HafTextView passwordError;

    HafTextView passwordCheckError;

    private HafButton successLoginButton;

    /**
     * Receives the login result together with the journey objects and onDone given to the
     * constructor.
     */
    private SyncCallback loginHandler;

    /**
     * Initialized with its declaration, which runs before the constructor body, so it exists when
     * loginHandler is built.
     */
    private ProgressListener loginListener = new LoginErrorCallback(this);

    /**
     * Kept to hand on to SocialLoginScreen; the shorter constructors set at most one of the three
     * journey objects.
     */
    private JourneyPreferences callbackA;

    private Journey callbackB;

    private JourneyQuery callbackC;

    /**
     * Passed on to both SyncCallback and SocialLoginScreen.
     */
    private Runnable onDone;

    private HafButton letsGoButton;

    public LoginRegisterScreen(TalnolorContext talnolorContext,
            BaseScreenFragment parentScreen) {
        // Passes null for every journey object and for onDone.
        this(talnolorContext, parentScreen, null, null, null, null);
    }

    public LoginRegisterScreen(TalnolorContext talnolorContext,
            BaseScreenFragment parentScreen, JourneyPreferences callback) {
        this(talnolorContext, parentScreen, callback, null, null, null);
    }

    public LoginRegisterScreen(TalnolorContext talnolorContext,
            BaseScreenFragment parentScreen, Journey callback) {
        this(talnolorContext, parentScreen, null, callback, null, null);
    }

    public LoginRegisterScreen(TalnolorContext talnolorContext,
            BaseScreenFragment parentScreen, JourneyQuery callback) {
        this(talnolorContext, parentScreen, null, null, callback, null);
    }

    public LoginRegisterScreen(TalnolorContext talnolorContext,
            BaseScreenFragment parentScreen,
            JourneyPreferences preferences, Journey journey, JourneyQuery query,
            Runnable aOnDoneRunnable) {
        super(talnolorContext);
        this.parentScreen = parentScreen;
        // Registers the back command with this screen as menu listener, so back presses arrive in
        // onAction.
        addMenuItem(ResponsePage.backCommand);
        setMenuListener(this);
        this.callbackA = preferences;
        this.callbackB = journey;
        this.callbackC = query;
        this.onDone = aOnDoneRunnable;

        loginHandler = new SyncCallback(talnolorContext, parentScreen, this, preferences, journey,
                query, aOnDoneRunnable, loginListener, true);

        LayoutInflater inflater = talnolorContext.getApp().getLayoutInflater();
        // Inflated without a parent; buildView looks up the child views from it later.
        rootView = inflater.inflate(R.layout.haf_login_screen, null);
    }

    public void setTitleIds(int loginId, int registerId) {
        // buildView fills in defaults only for ids still at -1.
        this.loginTitleRes = loginId;
        this.registerTitleRes = registerId;
    }

    public void setRegisterMode(boolean registerMode) {
        this.registerMode = registerMode;
    }

    /**
     * Binds every view field and registers this screen as click listener on the interactive views,
     * so no click reaches onClick before this has run. It ends by posting the relayout for the
     * current mode.
     */
    private void buildView() {
        Resources resources = talnolorContext.getContext().getResources();

        if (loginTitleRes == -1) {
            loginTitleRes = R.string.haf_caption_login;
        }
        if (registerTitleRes == -1) {
            registerTitleRes = R.string.haf_caption_register;
        }

        usernameField = (HafEditText) rootView.findViewById(R.id.login_register_username);
        usernameField.setOnClickListener(this);
        usernameField.setOnFocusChangeListener(this);
        passwordField = (HafEditText) rootView.findViewById(R.id.login_register_password);
        passwordCheckField = (HafEditText) rootView.findViewById(
                R.id.register_password_check);
        facebookButton = (HafButton) rootView.findViewById(R.id.login_facebook);
        facebookButton.setOnClickListener(this);
        errorText = (HafTextView) rootView.findViewById(R.id.login_error);
        pwResetButton = (HafButton) rootView.findViewById(R.id.pw_reset_button);
        pwResetButton.setOnClickListener(this);
        registerLabel = (HafTextView) rootView.findViewById(R.id.login_register_label);
        registerLabel.setOnClickListener(this);
        loginRegisterButton = (HafButton) rootView.findViewById(R.id.login_register_button);
        loginRegisterButton.setOnClickListener(this);
        successLoginButton = (HafButton) rootView.findViewById(
                R.id.register_success_login_button);
        successLoginButton.setOnClickListener(this);

        agbCheckBox = (CheckBox) rootView.findViewById(R.id.register_agb_datenschutz);
        agbCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        // texts and links are matched by index with the two LinkType values, terms of service
        // first, then privacy information.
        String[] texts = new String[] { resources.getString(R.string.haf_link_register_agb),
                                       resources.getString(R.string.haf_link_register_datenschutz) };
        String[] links = new String[] {
                resources.getString(R.string.haf_feedback_nutzungspage),
                resources.getString(R.string.haf_feedback_agbpage) };
        TalnolorUtils.setLinkedText(
                talnolorContext,
                this,
                agbCheckBox,
                resources.getString(R.string.haf_check_register_agb_datenschutz, texts[0],
                        texts[1]), texts, links,
                resources.getDrawable(R.drawable.haf_link), new LinkType[] {
                        LinkType.LINK_TERMS_OF_SERVICE, LinkType.LINK_PRIVACY_INFOS });

        // The Facebook consent box gets the same linked text as the registration terms box.
        facebookConsentBox = (CheckBox) rootView.findViewById(
                R.id.register_agb_datenschutz_facebook);
        facebookConsentBox.setMovementMethod(LinkMovementMethod.getInstance());
        TalnolorUtils.setLinkedText(
                talnolorContext,
                this,
                facebookConsentBox,
                resources.getString(R.string.haf_check_register_agb_datenschutz, texts[0],
                        texts[1]), texts, links, resources
                        .getDrawable(R.drawable.haf_link), new LinkType[] {
                        LinkType.LINK_TERMS_OF_SERVICE, LinkType.LINK_PRIVACY_INFOS });

        usernameError = (HafTextView) rootView.findViewById(R.id.register_error_username);
        passwordError = (HafTextView) rootView.findViewById(R.id.register_error_password);
        passwordCheckError = (HafTextView) rootView
                .findViewById(R.id.register_error_password_check);

        waitingLayer = rootView.findViewById(R.id.layer_login_register_waiting);
        // The waiting layer starts hidden and is shown only while a request runs.
        waitingLayer.setVisibility(View.GONE);
        infoMessage = (HafTextView) rootView.findViewById(R.id.info_message);
        loginRegisterLayer = rootView.findViewById(R.id.layer_login_register);
        registerSuccessLayer = rootView.findViewById(R.id.layer_register_success);
        loginByEmailLayer = rootView.findViewById(R.id.login_register_by_email);
        registerByEmailLayer = rootView.findViewById(R.id.register_by_email);

        switchButton = (HafButton) rootView.findViewById(R.id.login_register_switch);
        switchButton.setOnClickListener(this);

        letsGoButton = (HafButton) rootView.findViewById(R.id.lets_go);
        letsGoButton.setOnClickListener(this);

        // The home icon is used when the parent is MyQixxitScreen or ConnectionDetailsFragment.
        if ((parentScreen instanceof BaseScreenFragment && parentScreen instanceof MyQixxitScreen)
                || parentScreen instanceof ConnectionDetailsFragment) {
            setIconResId(R.drawable.haf_action_home_req);
        }

        refreshLayout();
    }

    public BaseScreenFragment getReturnScreen() {
        return parentScreen;
    }

    public void showError(String message) {
        // A null or empty message leaves the error text as it was.
        if (!TextUtils.isEmpty(message)) {
            errorText.setText(message);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    public void showRegisterSuccess() {
        // Hides the form and shows the social-registration success message with its login button
        // hidden.
        loginRegisterLayer.setVisibility(View.GONE);
        TextView messageView = (TextView) registerSuccessLayer
                .findViewById(R.id.register_message);
        messageView.setText(R.string.haf_register_success_message_social);
        View loginButton = registerSuccessLayer
                .findViewById(R.id.register_success_login_button);
        loginButton.setVisibility(View.GONE);
        registerSuccessLayer.setVisibility(View.VISIBLE);
    }

    private void refreshLayout() {
        // runOnUiThread puts the relayout on the UI thread, whatever thread calls this.
        talnolorContext.getApp().runOnUiThread(new ToggleModeRunnable(this));
    }

    private void clearErrors() {
        // Resets both the error and the correct markers on all three fields and hides every error
        // text, including the terms error.
        this.usernameField.setError(false);
        this.passwordField.setError(false);
        this.passwordCheckField.setError(false);
        this.usernameField.setCorrect(false);
        this.passwordField.setCorrect(false);
        this.passwordCheckField.setCorrect(false);
        usernameError.setVisibility(View.GONE);
        passwordError.setVisibility(View.GONE);
        passwordCheckError.setVisibility(View.GONE);
        errorText.setVisibility(View.GONE);
        View agbError = LoginRegisterScreen.this.rootView
                .findViewById(R.id.agb_datenschutz_error);
        agbError.setVisibility(View.GONE);
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public void prepareContent() {
        buildView();
    }

    @Override
    public void showScreen() {
        super.showScreen();

        trackScreen("QIXXIT_DE_DE_AD_SideDrawer_EinloggenRegister",
                "QIXXIT_DE_DE_AD_SideDrawer");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focusing the username reveals the e-mail login section, just as clicking it does.
        if (v.getId() == R.id.login_register_username && hasFocus) {
            loginByEmailLayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // This block only toggles the e-mail section, and the id-based handling below runs
        // independently of it. In registration, choosing Facebook or the register label hides the
        // section again.
        if (v.getId() == R.id.login_register_username) {
            loginByEmailLayer.setVisibility(View.VISIBLE);
        }
        else if (registerMode) {
            if (v.getId() == R.id.login_facebook || v.getId() == R.id.login_register_label) {
                loginByEmailLayer.setVisibility(View.GONE);
            }
        }
        if (v.getId() == R.id.login_register_button) {
            // Checks run in order and stop at the first failure, each showing only its own
            // message: empty username, empty password, then in registration mismatched passwords
            // and an unchecked terms box. Registration failures are tracked, except the terms box.
            if (usernameField.getText() == null || usernameField.getText().length() == 0) {
                usernameField.setError(true);
                String message = talnolorContext.getContext().getResources()
                        .getString(R.string.haf_login_error_username_empty);
                usernameError.setText(message);
                usernameError.setVisibility(View.VISIBLE);
                passwordError.setVisibility(View.GONE);
                passwordCheckError.setVisibility(View.GONE);
                if (registerMode) {
                    trackScreen("QIXXIT_DE_DE_AD_SideDrawer_RegisterFehler",
                            "QIXXIT_DE_DE_AD_SideDrawer");
                }
            }
            else {
                usernameField.setCorrect(true);
                if (passwordField.getText() == null || passwordField.getText().length() == 0) {
                    passwordField.setError(true);
                    usernameError.setVisibility(View.GONE);
                    String message = talnolorContext.getContext().getResources()
                            .getString(R.string.haf_login_error_password_empty);
                    passwordError.setText(message);
                    passwordError.setVisibility(View.VISIBLE);
                    passwordCheckError.setVisibility(View.GONE);
                    if (registerMode) {
                        trackScreen("QIXXIT_DE_DE_AD_SideDrawer_RegisterFehler",
                                "QIXXIT_DE_DE_AD_SideDrawer");
                    }
                }
                else {
                    passwordField.setCorrect(true);
                    // Compares the text contents; in login mode this check is skipped.
                    if (registerMode
                            && !passwordField.getText().toString()
                                    .equals(passwordCheckField.getText().toString())) {
                        passwordCheckField.setError(true);
                        usernameError.setVisibility(View.GONE);
                        passwordError.setVisibility(View.GONE);
                        passwordCheckError.setVisibility(View.VISIBLE);
                        if (registerMode) {
                            trackScreen("QIXXIT_DE_DE_AD_SideDrawer_RegisterFehler",
                                    "QIXXIT_DE_DE_AD_SideDrawer");
                        }
                    }
                    else {
                        passwordCheckField.setCorrect(true);

                        if (registerMode && !agbCheckBox.isChecked()) {
                            usernameError.setVisibility(View.GONE);
                            passwordError.setVisibility(View.GONE);
                            passwordCheckError.setVisibility(View.GONE);
                            errorText.setText(R.string.haf_error_register_agb_datenschutz);
                            errorText.setVisibility(View.VISIBLE);
                        }
                        else {
                            usernameError.setVisibility(View.GONE);
                            passwordError.setVisibility(View.GONE);
                            passwordCheckError.setVisibility(View.GONE);
                            errorText.setVisibility(View.GONE);
                            // Shows the waiting layer and detaches the button's listener so a
                            // second tap cannot send another request. The listener is reattached
                            // only in the CloudException branch.
                            waitingLayer.setVisibility(View.VISIBLE);

                            this.infoMessage
                                    .setText(registerMode ? R.string.haf_msg_register
                                            : R.string.haf_msg_login);
                            rootView.findViewById(R.id.info_progress).setVisibility(
                                    View.VISIBLE);
                            rootView.findViewById(R.id.login_register_button)
                                    .setOnClickListener(null);

                            try {
                                // CloudAccount is initialized lazily, with a CachedJsonData store,
                                // before its first use.
                                if (!CloudAccount.isInitialized()) {
                                    CloudAccount.initialize(talnolorContext, new CachedJsonData(talnolorContext));
                                }
                                // Registration reports back to this screen, while login goes
                                // through loginHandler.
                                if (registerMode) {
                                    CloudAccount.linkAccountAsync(usernameField.getText()
                                            .toString(),
                                            passwordField.getText().toString(), this, false);
                                }
                                else {
                                    CloudAccount.loginInBackground(usernameField.getText()
                                            .toString(),
                                            passwordField.getText().toString(), loginHandler);
                                }
                            }
                            catch (CloudException e) {
                                // A failure thrown here hides the waiting layer, reattaches the
                                // button listener and shows the exception message.
                                waitingLayer.setVisibility(View.GONE);
                                rootView.findViewById(R.id.login_register_button)
                                        .setOnClickListener(this);
                                showError(e.getMessage());
                            }
                        }
                    }
                }
            }

        }
        else if (v.getId() == R.id.pw_reset_button) {
            // An empty username posts PasswordResetErrorRunnable instead of contacting the server.
            if (usernameField.getText() == null || usernameField.getText().length() == 0) {
                talnolorContext.getApp()
                        .runOnUiThread(new PasswordResetErrorRunnable(this));
            }
            else {
                waitingLayer.setVisibility(View.VISIBLE);
                this.infoMessage.setText(R.string.haf_msg_reset);
                rootView.findViewById(R.id.info_progress).setVisibility(View.VISIBLE);
                try {
                    if (!CloudAccount.isInitialized()) {
                        CloudAccount.initialize(talnolorContext, new CachedJsonData(talnolorContext));
                    }
                    // The result goes to this screen; unlike login, the reset button keeps its
                    // listener during the request.
                    CloudAccount.checkTokenAsync(usernameField.getText().toString(), this);
                }
                catch (CloudException e) {
                    waitingLayer.setVisibility(View.GONE);
                    showError(e.getMessage());
                }
            }
        }
        else if (v.getId() == R.id.register_success_login_button) {
            // Leaves the success layer for the login form.
            registerMode = false;
            loginRegisterLayer.setVisibility(View.VISIBLE);
            registerSuccessLayer.setVisibility(View.GONE);
            refreshLayout();
        }
        else if (v.getId() == R.id.login_register_switch) {
            // Toggles the mode, moves focus back to the username and clears old validation errors
            // before the relayout.
            registerMode = !registerMode;
            usernameField.requestFocus();
            clearErrors();
            refreshLayout();
        }
        else if (v.getId() == R.id.lets_go) {
            talnolorContext.getApp().pushPageOnCurrentStack(null, null, 12);
        }
        else if (v.getId() == R.id.login_facebook) {

            // In registration the Facebook path needs the consent box; without it only the terms
            // error is shown.
            if (registerMode && !facebookConsentBox.isChecked()) {
                View agbError = rootView.findViewById(R.id.agb_datenschutz_error);
                agbError.setVisibility(View.VISIBLE);
                return;
            }
            // The title shown by SocialLoginScreen follows the current mode.
            int title = registerMode ? R.string.haf_title_register : R.string.haf_title_login;

            // SocialLoginScreen receives the title, the consent state, Facebook as provider, the
            // journey objects, onDone, and true when logging in rather than registering.
            talnolorContext.getApp().pushPageOnCurrentStack(
                    new SocialLoginScreen(talnolorContext, title, this, facebookConsentBox.isChecked(),
                            LoginProvider.Facebook, callbackA, callbackB, callbackC, onDone,
                            !registerMode), this, 7);
            clearErrors();
        }
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment screen) {
        // Each parent type gets its own back target. A MySearchesPage parent is reopened only when
        // logged in; otherwise its own parent page is shown. Any other or null parent falls back
        // to pushing null on the current stack.
        if (action == ResponsePage.backCommand) {
            if (parentScreen != null && parentScreen instanceof WelcomePage) {
                talnolorContext.getApp().pushPage(parentScreen, null,
                        "main", 7);
            }
            else if (parentScreen != null
                    && parentScreen instanceof MyQixxitScreen) {
                talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, null,
                        9);
            }
            else if (parentScreen != null
                    && parentScreen instanceof MySearchesPage
                    && CloudAccount.isLoggedIn()) {
                talnolorContext.getApp().pushPage(parentScreen, null,
                        "connection", 7);
            }
            else if (parentScreen != null
                    && parentScreen instanceof MySearchesPage
                    && !CloudAccount.isLoggedIn()) {
                talnolorContext.getApp().pushPage(
                        ((MySearchesPage) parentScreen).getParentPage(), null,
                        "connection", 9);
            }
            else if (parentScreen != null
                    && parentScreen instanceof ConnectionDetailsFragment) {
                talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, null,
                        9);
            }
            else {
                talnolorContext.getApp().pushPageOnCurrentStack(null, null, 7);
            }
        }
    }

    @Override
    public boolean isAnimated() {
        // Not animated when opened from MyQixxitScreen or ConnectionDetailsFragment, the same
        // parents that get the home icon.
        return !(this.parentScreen instanceof MyQixxitScreen)
                && !(this.parentScreen instanceof ConnectionDetailsFragment);
    }

    @Override
    public boolean isTopLevel() {
        // Counts as top level only when opened from ConnectionDetailsFragment.
        return this.parentScreen instanceof ConnectionDetailsFragment;
    }

    @Override
    public void onAfterShow() {
        talnolorContext.getApp().pushPageOnCurrentStack(null, null, 7);
    }

    final void onRegisterSuccessShown() {

    }

    @Override
    public void onMessage(int result, String message) {
        // Switches to the UI thread and passes only the result code to RegisterResultRunnable.
        talnolorContext.getApp().runOnUiThread(new RegisterResultRunnable(this, result));
    }

    @Override
    public void onSelected(int index) {
        // Records a forgot_password tracking event before the reset result is shown on the UI
        // thread with the given index.
        HashMap<String, Object> providerMap = new HashMap<String, Object>();
        providerMap.put("forgot_password", "forgot_password");
        trackEvent("forgot_password",
                "QIXXIT_DE_DE_AD_SideDrawer_EinloggenRegister",
                "QIXXIT_DE_DE_AD_SideDrawer", providerMap);
        talnolorContext.getApp().runOnUiThread(new PasswordResetResultRunnable(this, index));
    }
}
