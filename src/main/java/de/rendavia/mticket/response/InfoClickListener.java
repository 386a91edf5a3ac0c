/*
 * On click shows a message dialog built from fixed string resources for title, message and close
 * button; neither the owning row nor the clicked view is consulted.
 */
package de.rendavia.mticket.response;

import android.view.View;

import de.talnolor.android.qixxit.R;

    class InfoClickListener implements View.OnClickListener {
        final TicketRadioView owner;
        final TalnolorContext context;

        InfoClickListener(TicketRadioView owner, TalnolorContext talnolorContext) {
            this.owner = owner;
            this.context = talnolorContext;
        }

        @Override
        public void onClick(View view) {
            MessageDialog.showMessageById(context.getContext(), R.string.haf_tariff_other_info_title, R.string.haf_tariff_other_info_message, R.string.haf_myqixxit_settings_close);
        }
    }
