package de.rendavia.mticket.response;

import android.view.View;
import android.widget.RadioGroup;

import de.talnolor.android.qixxit.R;

/**
 * The listener class for radio button events of TicketRadioView.
 *
 */
class RadioCheckListener implements RadioGroup.OnCheckedChangeListener
{
    final TicketRadioView owner;
    final TalnolorContext context;
    
    RadioCheckListener(TicketRadioView owner, TalnolorContext context)
    {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // The price text is dark only while the first option is checked; any other option greys it
        // out.
        boolean firstSelected = owner.firstRadioButton.isChecked();
        
        owner.priceView.setTextColor(context.getContext().getResources().getColor(
                firstSelected ? R.color.haf_prim_grey_darker : R.color.haf_prim_grey_light));
        
        if (owner.bookingOtherButton != null)
        {
            // Show the button only if the first option is chosen and the view is configured
            owner.bookingOtherButton.setVisibility(
                    (firstSelected && owner.configured) ? View.VISIBLE : View.GONE);
        }

        // fire validity change event
        if (owner.listener != null && firstSelected)
        {
            // Fires only when the first option is checked, reporting the negation of configured;
            // checking any other option fires nothing.
            owner.listener.onValidityChanged(!owner.configured);
        }
    }
}
