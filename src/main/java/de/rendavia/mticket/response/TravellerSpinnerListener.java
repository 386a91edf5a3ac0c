/*
 * Binds one traveller row of the travellers view to a Traveler. The constructor hooks name
 * watchers onto the row's edit fields and preselects the age and card type spinners from the
 * traveller. Later selections write back into the traveller and ask the booking listener to
 * refresh offers.
 */
package de.rendavia.mticket.response;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import de.talnolor.android.qixxit.R;
import de.talnolor.framework.QixxitBookingTravellersView;
import de.talnolor.pojos.Traveler;

public class TravellerSpinnerListener implements AdapterView.OnItemSelectedListener {
  final QixxitBookingTravellersView view;
  Traveler traveller;
  private Spinner cardTypeSpinner;
  private Spinner ageSpinner;
  private String[] cardTypes;

  public TravellerSpinnerListener(QixxitBookingTravellersView view, Traveler tray,
                                  Spinner typeSpinner, Spinner ageSpinner, String[] cards, View root) {
    this.view = view;
    cardTypeSpinner = typeSpinner;
    this.ageSpinner = ageSpinner;
    traveller = tray;
    cardTypes = cards;
    if (root != null) {
      EditText edit = (EditText)root.findViewById(R.id.haf_book_name_edit);
      edit.addTextChangedListener(new FirstNameWatcher(this, view));
      edit = (EditText)root.findViewById(R.id.haf_book_surname_edit);
      edit.addTextChangedListener(new LastNameWatcher(this, view));
    }
    // Spinner position is age + 1, so age 30 shows position 31 and position 0 stands for age -1;
    // onItemSelected reverses this.
    ageSpinner.setSelection(tray.getAge() + 1);
    // A card type is preselected only when search is enabled and cards holds an exact match;
    // otherwise the spinner keeps its current selection.
    if (!TextUtils.isEmpty(tray.getCardType()) && view.bookingOptions.isSearchEnabled()) {
      for (int i = 0; i < cards.length; ++i) {
        if (tray.getCardType().equals(cards[i])) {
          typeSpinner.setSelection(i);
          break;
        }
      }
    }
    if (!view.bookingOptions.isSearchEnabled()) {
      typeSpinner.setVisibility(View.GONE);
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    if (parent == ageSpinner) {
      traveller.setAge(position - 1);
    } else if (parent == cardTypeSpinner) {
      // An empty entry clears the card type to null instead of storing an empty string.
      boolean valid = !TextUtils.isEmpty(cardTypes[position]);
      traveller.setCardType(valid ? cardTypes[position] : null);
    }

    // Offers are refreshed after any selection, even one from a spinner this listener does not
    // track.
    if (this.view.bookingListener != null) {
      this.view.bookingListener.refreshOffers();
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    if (this.view.bookingListener != null) {
      this.view.bookingListener.refreshOffers();
    }
  }
}
