/*
 * Shows a feedback form before booking, with mail and message fields and send and abort buttons.
 * The send button starts disabled, and FeedbackTextWatcher enables it once a message is typed. A
 * send click runs FeedbackSendTask on a new thread, which calls deliverFeedbackResult. That posts
 * FeedbackResultRunnable to the main looper, which shows a toast and, on success, navigates back.
 * Abort and the action bar back button both go through onAction.
 */
package de.rendavia.mticket.response;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;

public class PreBookingFeedbackScreen extends BaseScreenFragment implements ActionListener {

    private BaseScreenFragment previousScreen;
    /**
     * This is package-private so FeedbackTextWatcher can enable and disable it.
     */
    View sendButton;

    private View feedbackView;

    /**
     * Static entry point for the worker thread. It returns at once, and all UI work is posted to
     * the main thread.
     */
    static void deliverFeedbackResult(PreBookingFeedbackScreen screen, boolean success) {
        screen.showFeedbackResult(success);
    }

    public PreBookingFeedbackScreen(final TalnolorContext navigator,
                                  BaseScreenFragment previousScreen) {
        super(navigator);
        // Both the back command and a successful send return to this screen.
        this.previousScreen = previousScreen;

        /* ActionBar buttons and titles */
        addMenuItem(ResponsePage.backCommand);
        setMenuListener(this);
        setIconResId(R.drawable.haf_action_home_req);
        setTitle(R.string.haf_booking_feedback_title);
    }

    /* creates the feedback screen */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        feedbackView = inflater.inflate(R.layout.haf_qixxit_pre_booking_feedback_screen, container,
                false);
        sendButton = feedbackView.findViewById(R.id.book_feedback_send_btn);

        // The button stays disabled until the message field has text, so an empty message cannot
        // be sent.
        sendButton.setEnabled(false);

        View bookAbortButton = feedbackView.findViewById(R.id.book_feedback_abort_btn);
        // The abort button may be missing from the layout, so it is wired only when found.
        if (bookAbortButton != null) {
            bookAbortButton.setOnClickListener(new FeedbackAbortClickListener(this));
        }

        TextView mailAddress = (TextView) feedbackView.findViewById(R.id.book_feedback_mail_addr);
        TextView feedbackMessage = (TextView) feedbackView.findViewById(R.id.book_feedback_message);

        // The mail field is prefilled from the cloud profile only when the user is logged in.
        // Otherwise it keeps the layout's content.
        if (CloudAccount.isLoggedIn()) {
            UserProfile cloudProfile = CloudAccount.getCurrentProfile();
            mailAddress.setText(cloudProfile.getEmail());
        }
        feedbackMessage.addTextChangedListener(new FeedbackTextWatcher(this));
        if (sendButton != null) {
            sendButton.setOnClickListener(new FeedbackSendClickListener(this, mailAddress, feedbackMessage));
        }

        return feedbackView;
    }

    @Override
    public void onAction(ActionItem action, BaseScreenFragment target) {
        // Only the back command is handled, and any other action is ignored.
        if (action == ResponsePage.backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(previousScreen, this, 9);
        }
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    private void showFeedbackResult(boolean resulted) {
        // Posting to the main looper lets FeedbackResultRunnable show toasts and navigate from the
        // UI thread.
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        mainThreadHandler.post(new FeedbackResultRunnable(this, resulted));
    }

}
