/*
 * Shows a newsletter sign-up form for gender, first name, surname and e-mail, prefilled from the
 * profile of a logged-in user. Submitting is possible only while the privacy checkbox is checked.
 * onClick validates the fields, fills the NEWSLETTER_URI template with URL-encoded values, fetches
 * it and reads a JSON reply. A true success flag shows a toast, cancels the newsletter alert and,
 * for logged-in users, marks and saves the profile as subscribed. The back command pushes
 * nextScreen.
 */
package de.rendavia.mticket.response;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.AlertManager;
import de.talnolor.framework.HafButton;
import de.talnolor.framework.HafEditText;
import de.talnolor.framework.HafTextView;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NewsletterScreen extends BaseScreenFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ActionListener
{
    private View mContentView;
    private HafEditText forenameField;
    private HafEditText surnameField;
    private HafEditText emailField;
    private CheckBox privacyCheckBox;
    private HafButton submitButton;
    private HafTextView errorText;
    private RadioGroup genderGroup;
    private BaseScreenFragment nextScreen;

    protected NewsletterScreen() {
        super(null);
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment screen) {
        if (action == ResponsePage.backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(nextScreen, null, 9);
        }
    }

    /**
     * Reads the checkbox directly instead of isChecked; both agree, since only the privacy
     * checkbox registers this listener.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (privacyCheckBox.isChecked()) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final Resources res = talnolorContext.getContext().getResources();

        mContentView = inflater.inflate(R.layout.haf_newsletter_screen, container, false);

        submitButton = (HafButton) mContentView.findViewById(R.id.newsletter_button);
        submitButton.setOnClickListener(this);

        errorText = (HafTextView) mContentView.findViewById(R.id.newsletter_error);

        genderGroup = (RadioGroup) mContentView.findViewById(R.id.newsletter_radiogroup);
        privacyCheckBox = (CheckBox) mContentView.findViewById(R.id.newsletter_datenschutz);
        privacyCheckBox.setOnCheckedChangeListener(this);
        // LinkMovementMethod lets the link spans inside the checkbox text react to taps.
        privacyCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        // These label arrays are passed to setLinkedText along with the formatted privacy
        // sentence, a link icon and two link types.
        final String[] origLabels = {res.getString(R.string.haf_login_datenschutz_link)};
        final String[] replLabels = {res.getString(R.string.haf_feedback_agbpage)};
        TalnolorUtils.setLinkedText(talnolorContext, this, privacyCheckBox,
                res.getString(R.string.haf_login_datenschutz, res.getString(R.string.haf_login_datenschutz_link)),
                origLabels, replLabels, res.getDrawable(R.drawable.haf_link), new LinkType[] {LinkType.LINK_TERMS_OF_SERVICE,
                                LinkType.LINK_PRIVACY_INFOS});

        forenameField = (HafEditText) mContentView.findViewById(R.id.newsletter_forename);
        surnameField = (HafEditText) mContentView.findViewById(R.id.newsletter_surname);
        emailField = (HafEditText) mContentView.findViewById(R.id.newsletter_email);

        // Prefilling happens only for a logged-in user, and the fields stay editable.
        if (CloudAccount.isLoggedIn()) {
            final UserProfile profile = CloudAccount.getCurrentProfile();

            forenameField.setText(profile.getForename());
            surnameField.setText(profile.getSurname());
            emailField.setText(profile.getEmail());
        }

        setTitle(R.string.haf_menuitem_newsletter);

        return mContentView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.newsletter_button) {
            // RadioGroup reports -1 when no gender is selected; the text checks only need one
            // character, so a single space passes.
            final boolean genderCheck = genderGroup.getCheckedRadioButtonId() != -1;
            final boolean forenameCheck = forenameField.getText() != null
                    && forenameField.getText().length() > 0;
            final boolean surnameCheck = surnameField.getText() != null
                    && surnameField.getText().length() > 0;
            final boolean emailCheck = emailField.getText() != null
                    && emailField.getText().length() > 0;

            // The non-short-circuit & evaluates all four checks; if any fails, the error text is
            // shown instead of sending.
            if (genderCheck & forenameCheck & surnameCheck & emailCheck) {
                errorText.setVisibility(View.INVISIBLE);

                final String newsletterUrl = talnolorContext.getConfig().getValue("NEWSLETTER_URI")
                        .replace("{mail}", encodeParam(emailField.getText())).replace("{first}", encodeParam(forenameField.getText()))
                        .replace("{last}", encodeParam(surnameField.getText()))
                        .replace("{gender}", "" + mContentView.findViewById(genderGroup.getCheckedRadioButtonId()).getTag());
                try {
                    // The fetch and JSON parse run inside the click handler; an exception ends it
                    // with no message, and a reply without a true success flag changes nothing
                    // either.
                    final byte[] bytes = new TalnolorHttpClient(talnolorContext).fetch(newsletterUrl);
                    final JSONObject json = new JSONObject(StringUtils.decodeToString(bytes));
                    if (json.has("success")) {
                        if (json.optBoolean("success", false)) {
                            QixxitToast.createToast(talnolorContext.getContext(), R.string.haf_newsletter_message,
                                    Toast.LENGTH_SHORT).show();
                            AlertManager.cancelNewsletterAlert(talnolorContext);
                            // Only a logged-in user's profile is flagged and saved; anonymous
                            // sign-ups get just the toast and the alert cancellation.
                            if (CloudAccount.isLoggedIn()) {
                                CloudAccount.getCurrentProfile().setNewsletter(true);
                                CloudAccount.getCurrentProfile().save();
                            }
                        }

                    }
                } catch (final Exception e) {
                }
            } else {
                errorText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every Java platform must support UTF-8, so the wrapped exception is not expected; encoding
     * follows form rules, turning spaces into plus signs.
     */
    private static String encodeParam(final CharSequence value) {
        try {
            return URLEncoder.encode(value.toString(), "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
