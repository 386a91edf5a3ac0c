/*
 * Sends feedback over HTTP on a worker thread and reports success or failure back to the feedback
 * screen.
 */
package de.rendavia.mticket.response;

import org.json.JSONObject;

class FeedbackSendTask implements Runnable {

    final FeedbackSendClickListener listener;

    FeedbackSendTask(FeedbackSendClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // The URL comes from the FEEDBACK_BOOK_URI config value with the language applied. Its
            // {mail} and {message} placeholders are replaced with the encoded field texts.
            String url = UrlBuilder.applyLanguage(
                    listener.screen.talnolorContext, listener.screen.talnolorContext.getConfig().getValue("FEEDBACK_BOOK_URI"));
            url = url.replace("{mail}", UrlBuilder.encode(listener.mailView.getText().toString()));
            url = url.replace("{message}", UrlBuilder.encode(listener.messageView.getText().toString()));

            TalnolorHttpClient httpClient = new TalnolorHttpClient(listener.screen.talnolorContext);
            byte[] body = httpClient.fetch(url);

            JSONObject mjo = new JSONObject(StringUtils.bytesToString(body));
            // Success is true only when the JSON has a "success" key whose value is true. A
            // missing key or a non-boolean value counts as failure.
            boolean result = mjo.has("success") && mjo.optBoolean("success", false);
            PreBookingFeedbackScreen.deliverFeedbackResult(listener.screen, result);
        } catch (Exception e) {
            // Any failure, whether network, parsing or a missing config value, is reported as
            // false, so the screen always gets an answer.
            PreBookingFeedbackScreen.deliverFeedbackResult(listener.screen, false);
        }
    }

}
