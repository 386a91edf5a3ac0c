/*
 * Shrinks an email text view's font once layout has given it a width, so the booking customer's
 * address fits the view's width, and then shows the address.
 */
package de.rendavia.mticket.response;

import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

class EmailFitListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final UnregisteredBookingSuccessScreen screen;
    final TextView emailView;

    EmailFitListener(UnregisteredBookingSuccessScreen screen, TextView emailView) {
        this.screen = screen;
        this.emailView = emailView;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed before measuring so it acts on the first layout pass only; API
        // 16 renamed the removal method.
        if (TalnolorUtils.getSdkVersion() >= 16) {
            emailView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            emailView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }

        int viewWidth = emailView.getWidth();

        String email = screen.booking.getCustomer().getEmail();
        // The size drops 1px per step until the measured address is no wider than the view or the
        // size reaches 2px or less; a width of 0 therefore always ends at that floor.
        while ((emailView.getPaint().measureText(email) > viewWidth) && (emailView.getTextSize() > 2)) {
            emailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, emailView.getTextSize() - 1);
        }

        emailView.setText(email);
    }
}
