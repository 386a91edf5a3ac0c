/*
 * Enables the feedback screen's submit button only while the feedback text is non-empty; the
 * before and after callbacks do nothing.
 */
package de.rendavia.mticket.response;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class RouteFeedbackTextWatcher implements TextWatcher {
    final RouteFeedbackScreen view;

    RouteFeedbackTextWatcher(RouteFeedbackScreen view) {
        this.view = view;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Text made only of whitespace still enables the button, since isEmpty checks only the
        // length.
        view.submitButton.setEnabled(!TextUtils.isEmpty(s));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
