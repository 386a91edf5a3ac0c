/*
 * Handles the filter screen's confirm button by saving the model's selection, tracking the chosen
 * product types and storing the selection. With no filter sources it goes to the current profile's
 * product preferences; otherwise it is written only into the second request, when one exists. A
 * set listener then decides the next step; without one the owner leaves through its default
 * action.
 */
package de.rendavia.mticket.response;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies the selected filter settings
 */
class SubmitClickListener implements View.OnClickListener {
    final ProductFilterView owner;

    SubmitClickListener(ProductFilterView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        String action = null;
        owner.filterModel.saveSelection(true);

        if (owner.previousScreen instanceof ConnectionRequestScreen)
            action = "routedefinition_filter_submit";

        else
            action = "reiseubersicht_filter_submit";

        // Collect all selected product types, separated by '|'
        HashMap<String, Object> params = new HashMap<String, Object>();
        StringBuffer filter = new StringBuffer();
        for (Map.Entry<String, Boolean> obj : owner.filterModel.getSelection().entrySet()) {
            if (obj.getValue() != null && obj.getValue())
                filter.append("|" + obj.getKey().toLowerCase());
        }
        // substring(1) drops the leading separator, so selected keys "Bus" and "Tram" give
        // "bus|tram", in the map's iteration order; keys mapped to null or false are skipped.
        params.put("transportation_filter", filter.length() > 0 ? filter.toString().substring(1) : "");
        params.put(action, action);
        owner.trackEvent(action, "QIXXIT_DE_DE_AD_Function_VerkehrWahl", "QIXXIT_DE_DE_AD_Function", params);

        if (owner.filterSources == null || owner.filterSources.length == 0) {
            CloudAccount.getCurrentProfile().getPreferences().setProducts(owner.filterModel.getSelection());
        } else {
            // Apply filter settings
            if (owner.filterSources.length > 1) {
                owner.filterSources[1].setQixxitFilters(owner.filterModel.getSelection());
            }
        }
        // Notify listener whether the selection has changed
        if (owner.listener != null) {
            // Compares against the copy taken at construction, so a selection changed and then
            // restored to its starting values reports unchanged.
            if (!owner.initialSelection.equals(owner.filterModel.getSelection())) {
                owner.listener.onAction(ProductFilterView.changedResult, owner);
            } else {
                owner.listener.onAction(ProductFilterView.unchangedResult, owner);
            }
        } else {
            owner.onAction(owner.defaultAction, owner);
        }
    }
}
