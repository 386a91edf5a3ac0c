package de.rendavia.mticket.response;

import android.content.DialogInterface;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Sends the feedback dialog's mail address, title and description to FEEDBACK_BOOK_URI on its own
 * thread; the helper gets the result.
 */
class FeedbackSubmitClickListener implements DialogInterface.OnClickListener, Runnable {
    final RatingAndFeedbackDialogs helper;
    final TextView mailView;
    final TextView titleView;
    final TextView descriptionView;
    private String mail;
    private String message;

    FeedbackSubmitClickListener(RatingAndFeedbackDialogs helper, TextView mailView, TextView titleView,
                                TextView descriptionView) {
        this.helper = helper;
        this.mailView = mailView;
        this.titleView = titleView;
        this.descriptionView = descriptionView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The texts are read on the UI thread, before the send starts.
        mail = mailView.getText().toString();
        message = titleView.getText() + "\n" + descriptionView.getText();
        new Thread(this).start();
    }

    /**
     * Only an explicit "success": true in the reply counts; any failure reports false.
     */
    @Override
    public void run() {
        TalnolorContext context = RatingAndFeedbackDialogs.screen;
        boolean result;
        try {
            String url = UrlBuilder.applyLanguage(context, context.getConfig().getValue("FEEDBACK_BOOK_URI"));
            url = url.replace("{mail}", UrlBuilder.encodeString(mail, true));
            url = url.replace("{message}", UrlBuilder.encodeString(message, true));
            byte[] body = new TalnolorHttpClient(context).fetch(url);
            result = new JSONObject(StringUtils.bytesToString(body)).optBoolean("success", false);
        } catch (Exception e) {
            result = false;
        }
        helper.postFeedbackResult(result);
    }
}
