/*
 * Turns a choice in one traveller's age spinner into profile data. It parses the number at the
 * start of the chosen label, writes that age and a child-or-adult type into the owning screen's
 * profile slot, and compacts the traveller list when the age changed. setSpinner must be called
 * first, because events from any other view are ignored.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Listens for age selections.
 */
class AgeSpinnerListener implements AdapterView.OnItemSelectedListener {
    final TravellerScreen owner;
    private Spinner ageSpinner;
    /**
     * Profile slot this listener edits; TravellerScreen creates one listener per slot, 0 to 4.
     */
    private int personIndex;
    /**
     * Hat der Nutzer schon mal was ausgewählt?
     */
    private boolean ageSelected;

    public AgeSpinnerListener(TravellerScreen owner, int reisendenIndex) {
        this.owner = owner;
        this.personIndex = reisendenIndex;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String years;
        int reisendenAlter;
        boolean update = false;
        // Only the spinner registered through setSpinner counts; until it is set, ageSpinner is
        // null and every event returns here, and events from rows discarded by a redraw are
        // dropped too.
        if (parent != ageSpinner) {
            return;
        }

        years = parent.getItemAtPosition(position).toString();
        if (!TextUtils.isEmpty(years) && years.indexOf(' ') >= 0) {
            try {
                // Labels are built by TravellerScreen as "<number> <unit>", so the text before the
                // first space is the age, e.g. "25"; a non-numeric prefix makes parseInt throw,
                // and the catch drops the selection.
                String ageStr = years.substring(0, years.indexOf(' '));
                reisendenAlter = Integer.parseInt(ageStr);
                ageSelected = true;
                if (!ageStr.equals(owner.travellerData.getTravellerAge(this.personIndex))) {
                    owner.travellerData.setTravellerAge(this.personIndex, ageStr);
                    update = true;
                }
                // Wir brauchen ein Flag für Kinder
                String personType = reisendenAlter <= owner.maxChildren ? "2" : "1";
                owner.travellerData.setTravellerType(this.personIndex, personType);
            } catch (Exception e) {
                // ignore
            }
        }
        // Gating on a changed age keeps the redraw, which selects the same age again, from
        // starting another compaction.
        if (update) {
            // Sortierung passt nicht mehr, Lücken möglich
            owner.compactTravellers();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    public void setSpinner(Spinner ageSpinner) {
        this.ageSpinner = ageSpinner;

    }


    public boolean isAgeSelected() {
        return ageSelected;
    }
}
