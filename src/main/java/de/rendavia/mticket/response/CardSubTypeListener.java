/*
 * Reacts to a choice in a card view's sub-type spinner. The selected item's text is looked up in
 * the view's method list, and only when it names a known type different from the current one does
 * the view switch to that type, inflate the layout resolved for it and tell its listener.
 * Reselecting the current type or picking an unknown label changes nothing.
 */
package de.rendavia.mticket.response;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.PayOrIdentCardView;
import de.talnolor.pojos.IdentityCardType;

public class CardSubTypeListener implements AdapterView.OnItemSelectedListener {
    final PayOrIdentCardView cardView;

    /**
     * The marker argument is neither stored nor used.
     */
    public CardSubTypeListener(PayOrIdentCardView cardView, PlaceholderMarker stability) {
        this.cardView = cardView;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Spinner subTypeSelector = cardView.findViewById(R.id.payment_spinner_identification_method_sub);
        if (subTypeSelector != null) {
            // The spinner item's string form is the lookup key; a null result from getType means
            // the label matched no type.
            IdentityCardType methodInList = PayOrIdentCardView.getMethodList(cardView)
                    .getType(subTypeSelector.getSelectedItem().toString());
            if (methodInList != null && methodInList != PayOrIdentCardView.getCardType(cardView)) {
                PayOrIdentCardView.setCardType(cardView, methodInList);
                // The layout is resolved after setCardType, so it is the layout for the newly
                // chosen type.
                PayOrIdentCardView.inflateLayoutFor(cardView,
                        PayOrIdentCardView.resolveLayoutFor(cardView, PayOrIdentCardView.getCardType(cardView)));
                PayOrIdentCardView.getListener(cardView).onCardTypeSelected(methodInList);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // No action needed
    }
}
