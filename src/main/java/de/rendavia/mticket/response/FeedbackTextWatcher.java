/*
 * Enables the feedback send button only while the message field has text, since it is attached to
 * the message field alone.
 */
package de.rendavia.mticket.response;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class FeedbackTextWatcher implements TextWatcher {

    final PreBookingFeedbackScreen screen;

    FeedbackTextWatcher(PreBookingFeedbackScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the full current text, so deleting every character disables the button again. The
        // mail field does not affect the button.
        screen.sendButton.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

}
