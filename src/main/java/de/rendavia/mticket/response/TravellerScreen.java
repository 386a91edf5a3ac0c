/*
 * Screen for editing up to five travellers of a ticket profile and the train class. The profile
 * store keeps type, age and reduction strings per slot; type "0" marks an empty slot. The person
 * picker adds or removes slots, compactTravellers moves filled slots forward, and updatePersonList
 * rebuilds one row with an age spinner per filled slot, each tied to an AgeSpinnerListener kept
 * across redraws. prepareContent must inflate the layout before showScreen can draw the list;
 * accept saves the profile, abort reloads it, and both return to the parent screen.
 */
package de.rendavia.mticket.response;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.HafNumberPicker;
import de.talnolor.pojos.Traveler;

public class TravellerScreen extends BaseScreenFragment implements
        View.OnClickListener, AdapterView.OnItemSelectedListener, ActionListener, BackHandler {
    /**
     * Highest age offered in every age spinner, read from a resource.
     */
    private int                     maxAdults;
    /**
     * Highest age that counts as a child; package-visible because AgeSpinnerListener uses it to
     * choose the traveller type.
     */
    int                     maxChildren;

    /**
     * Five traveller slots plus the class code; the same instance is edited by AgeSpinnerListener
     * and handed to the reductions screen.
     */
    TicketProfileStore            travellerData;

    private ViewGroup                  personListContainer;
    private BaseScreenFragment    parentScreen;
    /**
     * One listener per slot, created lazily in updatePersonList and cleared when its slot is
     * removed, so its ageSelected flag outlives redraws of that slot.
     */
    private AgeSpinnerListener[]       ageListeners;

    public TravellerScreen(TalnolorContext context, BaseScreenFragment parentScreen) {
        super(context);
        this.parentScreen = parentScreen;

        travellerData = new TicketProfileStore(talnolorContext);
        // Starts from the stored profile; abort reloads it the same way to drop unsaved edits.
        travellerData.loadProfile(false);

        // Five entries, matching the loops over slots 0 to 4 and the picker range of 1 to 5.
        ageListeners = new AgeSpinnerListener[5];

        addMenuItem(ResponsePage.backCommand);

        setMenuListener(this);

        setIconResId(R.drawable.haf_action_home_req);
        setTitle(R.string.haf_traveller_title);

        // Altersgrenzen fuer Kinder und Erwachsene
        maxChildren = talnolorContext.getContext().getResources().getInteger(R.integer.haf_traveller_child_max);
        maxAdults = talnolorContext.getContext().getResources().getInteger(R.integer.haf_traveller_adult_max);
    }

    @Override
    public void prepareContent() {
        // The layout is inflated and wired only once; later calls keep the existing views and
        // listeners.
        if (personListContainer == null) {
            personListContainer = (ViewGroup) talnolorContext.getApp()
                    .getLayoutInflater().inflate(R.layout.haf_traveller_screen, null);
            View acceptBtn = personListContainer
                    .findViewById(R.id.traveller_accept_button);
            acceptBtn.setOnClickListener(this);

            View abortBtn = personListContainer
                    .findViewById(R.id.traveller_abort_button);
            abortBtn.setOnClickListener(this);

            View reductionsBtn = personListContainer
                    .findViewById(R.id.traveller_reduction_button);
            reductionsBtn.setOnClickListener(this);

            Spinner bahnClassSpinner = (Spinner) personListContainer
                    .findViewById(R.id.traveller_bahn_class);

            ArrayAdapter<String> classesAdapter = new ArrayAdapter<String>(
                    talnolorContext.getContext(), R.layout.haf_simple_spinner_item);

            // Spinner entries come from a string array; their order must match the class mapping
            // below and in onItemSelected.
            String[] classes = talnolorContext.getContext().getResources().getStringArray(R.array.haf_my_qixxit_bahn_class);
            for (String className : classes) {
                classesAdapter.add(className);
            }

            classesAdapter
                    .setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);
            bahnClassSpinner.setAdapter(classesAdapter);
            // Klasse 2 -> Position 0, Klasse 1 -> Position 1
            int classNo = Integer.parseInt(travellerData.getClassCode());
            int classIndex = classNo % 2;
            bahnClassSpinner.setSelection(classIndex);

            bahnClassSpinner.setOnItemSelectedListener(this);
        }

    }

    @Override
    public View getContentView() {
        return this.personListContainer;
    }

    @Override
    public void showScreen() {
        super.showScreen();
        updatePersonList();

    }

    @Override
    public void onAction(ActionItem command, BaseScreenFragment source) {
        // Back returns to the parent without saving; the edits stay in the in-memory store.
        if (command == ResponsePage.backCommand) {
            talnolorContext.getApp().pushPageOnCurrentStack(this.parentScreen, this,
                    9);
        }
    }

    /**
     * Rebuilds every row from travellerData, so it must run after each change to the slots; before
     * prepareContent it does nothing.
     */
    private void updatePersonList() {
        // Anzeige der ausgewaehlten Personen
        if (personListContainer != null) {

            ViewGroup personsList = (ViewGroup) personListContainer
                    .findViewById(R.id.travellers_person_list);
            // Rows are recreated from scratch each time, so the old spinners are discarded.
            personsList.removeAllViews();
            ViewGroup.LayoutParams matchParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            int personCount = 0;
            for (int i = 0; i < 5; i++) {
                // Empty slots get no row; the rows appear in slot order.
                if ("0".equals(travellerData.getTravellerType(i))) {
                    continue;
                }
                if (ageListeners[i] == null) {
                    ageListeners[i] = new AgeSpinnerListener(this, i);
                }

                View personLV = talnolorContext.getApp().getLayoutInflater()
                        .inflate(R.layout.haf_traveller, null);

                ImageView travellerIcon = (ImageView) personLV
                        .findViewById(R.id.traveller_icon);

                Spinner reductions = (Spinner) personLV
                        .findViewById(R.id.traveller_reduction);
                // The per-row reduction spinner is hidden; reductions are edited on the separate
                // reductions screen.
                reductions.setVisibility(View.GONE);

                Spinner ages = (Spinner) personLV
                        .findViewById(R.id.traveller_age);
                // "-1" marks a slot without an age; a non-numeric stored value makes valueOf
                // throw.
                int personAge = Integer.valueOf(travellerData
                        .getTravellerAge(i));
                ArrayAdapter<String> ageAdapter = new ArrayAdapter<String>(
                        talnolorContext.getContext(),
                        R.layout.haf_simple_spinner_item);
                ageAdapter
                        .setDropDownViewResource(R.layout.haf_simple_spinner_dropdown_item);

                personCount++;
                // Slot 0 offers only adult ages, starting at maxChildren + 1, while the other
                // slots start at 0; e.g. if maxChildren were 14, slot 0 would list 15 upwards and
                // position p would mean age 15 + p.
                int startAge = (i == 0) ? maxChildren + 1 : 0;
                for (int y = startAge; y <= maxAdults; y++) {
                    // The singular unit text is used only for age 1.
                    Object[] params = {y,
                            y == 1 ? talnolorContext.getApp().getResources()
                                    .getString(R.string.haf_traveller_age_year)
                                    : talnolorContext.getApp().getResources()
                                    .getString(
                                            R.string.haf_traveller_age_year_pl) };

                    ageAdapter.add(String.format("%d %s", params));
                }
                ages.setAdapter(ageAdapter);
                // Turns the age into an adapter position by subtracting startAge, falling back to
                // age 30 without a stored age; e.g. startAge 15 and age 40 give position 25.
                int selectedAge = (personAge != -1) ? personAge - startAge : 30 - startAge;
                // Until the user has picked an age in this slot, the age is only set as the
                // spinner's prompt and the selection is left alone.
                if (ageListeners[i].isAgeSelected()) {
                    ages.setSelection(selectedAge);
                } else {
                    ages.setPrompt(ageAdapter.getItem(selectedAge));
                }

                // Slot 0 shows the cloud profile's avatar, cropped to a circle the size of the
                // adult icon, when an account with an avatar exists; otherwise the icon follows
                // the child age limit.
                if (i == 0 && CloudAccount.isInitialized() && CloudAccount.getCurrentProfile().getAvatar(false) != null) {
                    // Set user image for booking personalized ticket
                    Drawable iconDrawable = talnolorContext.getApp().getResources().getDrawable(R.drawable.haf_ic_traveller_adult);
                    travellerIcon.setImageBitmap(TalnolorUtils.cropCircle(new Rect(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight()), CloudAccount.getCurrentProfile().getAvatar(false)));
                } else if (personAge >= 0 && personAge <= maxChildren ) {
                    travellerIcon.setImageResource(R.drawable.haf_ic_traveller_child);
                } else {
                    travellerIcon.setImageResource(R.drawable.haf_ic_traveller_adult);
                }

                // The listener must know this row's spinner, or it ignores that spinner's events.
                ageListeners[i].setSpinner(ages);
                ages.setOnItemSelectedListener(ageListeners[i]);

                personsList.addView(personLV, matchParams);
            }
            TextView personsTitle = ((TextView) personListContainer
                    .findViewById(R.id.travellers_passenger_number));

            // Title text such as "3 <plural word>", using the singular word only for one person.
            Object[] titleParams = {
                    personCount,
                    personCount == 1 ? talnolorContext.getApp().getResources()
                            .getString(R.string.haf_traveller_person)
                            : talnolorContext.getApp().getResources()
                            .getString(R.string.haf_traveller_person_pl) };
            personsTitle.setText(String.format("%d %s", titleParams));
            HafNumberPicker personsPicker = (HafNumberPicker) personListContainer
                    .findViewById(R.id.travellers_person_picker);
            // The picker's text input is hidden, so the count changes only through the picker's
            // own controls.
            View pickerInput = personsPicker.findViewById(R.id.picker_input);
            pickerInput.setVisibility(View.GONE);

            // The picker cannot go below one traveller or above five and does not wrap around.
            personsPicker.setRange(1, 5);
            personsPicker.setCurrent(personCount);
            personsPicker.setWrapAround(false);
            personsPicker.setOnChangeListener(this);
        }
    }

    @Override
    public void onPickerValueChanged(HafNumberPicker picker, int oldValue,
                                     int newValue) {
        // Shrinking clears filled slots from the back until oldValue reaches newValue; e.g. going
        // from 4 to 2 with slots 0 to 3 filled clears slots 3 and 2.
        if (oldValue > newValue) {
            // Ueberzaehlige Reisende von hinten entfernen
            for (int i = 4; i >= 0; i--) {
                if ("0".equals(travellerData.getTravellerType(i))) {
                    continue;
                }
                if (oldValue <= newValue) {
                    break;
                }
                travellerData.setTravellerType(i, "0");

                travellerData.setReduction(i, "0");
                travellerData.setTravellerAge(i, "-1");
                // Dropping the listener resets the ageSelected flag for whoever fills this slot
                // later.
                ageListeners[i] = null;
                oldValue--;
            }
        } else {
            // Einen neuen Reisenden anlegen
            for (int i = 0; i < 5; i++) {
                // Growing fills the first empty slots with type "1" and the default age of a new
                // Traveler until oldValue reaches newValue.
                if (!"0".equals(travellerData.getTravellerType(i))) {
                    continue;
                }
                if (oldValue >= newValue) {
                    break;
                }
                travellerData.setTravellerType(i, "1");

                travellerData.setTravellerAge(i, ""
                        + new Traveler().getAge());
                oldValue++;
            }
        }

        // Closes any gaps that adding or removing left behind before the list is drawn again.
        compactTravellers();
        updatePersonList();
    }

    /**
     * Moves each filled slot into an empty slot before it, starting at slot 1, so slot 0 is never
     * filled or emptied here; e.g. with slot 1 empty and slot 2 filled, slot 2's type, reduction
     * and age move to slot 1, and slot 2 becomes type "0" with age "-1". ageListeners are not
     * moved with the data, and the list is redrawn at the end.
     */
    final void compactTravellers() {
        for (int i = 1; i < 5; i++) {
            for (int x = i + 1; x < 5; x++) {
                if (travellerData.getTravellerType(i).equals("0")
                        && !travellerData.getTravellerType(x).equals("0")) {

                    // Traveller B nach A verschieben
                    travellerData.setTravellerType(i, travellerData.getTravellerType(x));
                    travellerData.setReduction(i, travellerData.getReduction(x));

                    travellerData.setTravellerAge(i, travellerData.getTravellerAge(x));

                    // Traveller B leeren
                    travellerData.setTravellerType(x, "0");

                    travellerData.setReduction(x, "0");

                    travellerData.setTravellerAge(x, "-1");

                }
            }
        }
        updatePersonList();

    }

    // -----------------------EVENT HANDLING-------------------------
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.traveller_accept_button) {
            // Auswahl bestaetigen und Ansicht verlassen
            travellerData.saveProfile();
            if (CloudAccount.isInitialized()) {
                // Update booking:
                CloudAccount.getCurrentProfile().setAge(Integer.parseInt(travellerData.getTravellerAge(0)));
                // Update class:
                Spinner spBahnClass = (Spinner) personListContainer
                        .findViewById(R.id.traveller_bahn_class);
                if (spBahnClass != null) {
                    int classIndex = spBahnClass.getSelectedItemPosition();
                    // Position 0 becomes class 2 and position 1 stays 1, the same mapping
                    // onItemSelected uses.
                    classIndex = (classIndex == 0) ? classIndex + 2 : classIndex;
                    CloudAccount.getCurrentProfile().getPreferences().setTrainTariffClass(classIndex);
                }
                CloudAccount.getCurrentProfile().save();
            }
            talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, this,
                    9);
        } else if (v.getId() == R.id.traveller_abort_button) {
            // Auswahl verwerfen und Ansicht verlassen
            travellerData.loadProfile(false);
            talnolorContext.getApp().pushPageOnCurrentStack(parentScreen, this,
                    9);
        } else if (v.getId() == R.id.traveller_reduction_button) {
            // The reductions screen works on this same store instance.
            TravellerReductionsScreen screen = new TravellerReductionsScreen(
                    talnolorContext, this, travellerData, null);
            talnolorContext.getApp().pushPageOnCurrentStack(screen, this,
                    7);
        }
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Only the class spinner reaches this listener; the age spinners have their own listeners.
        if (parent.getId() == R.id.traveller_bahn_class) {
            // Position 0 -> 2. Klasse / Position 1 -> 1. Klasse
            int classCode = (position == 0) ? position + 2 : position;
            travellerData.setClassCode("" + classCode);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // not handled
    }

}
