/*
 * Opens a message dialog explaining payment identification when the ID hint on the overview screen
 * is tapped; title, text and close label all come from string resources.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;

class PaymentHintClickListener implements View.OnClickListener
{
    final BookingOverviewScreen screen;

    PaymentHintClickListener(BookingOverviewScreen boScreen)
    {
        screen = boScreen;
    }

    @Override
    public void onClick(View level)
    {
        MessageDialog.showMessageById(screen.talnolorContext.getContext(), R.string.haf_payment_identification_method_more_title, R.string.haf_payment_identification_method_more, R.string.haf_payment_identification_method_more_close);
    }
}
