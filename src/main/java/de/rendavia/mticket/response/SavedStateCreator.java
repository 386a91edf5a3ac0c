package de.rendavia.mticket.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator that restores {@link ViewSavedState} instances from a Parcel.
 */
final class SavedStateCreator implements Parcelable.Creator<ViewSavedState> {
  /**
   * Delegates to the Parcel constructor, which reads fields in written order.
   */
  public ViewSavedState createFromParcel(Parcel in) {
    return new ViewSavedState(in);
  }

  public ViewSavedState[] newArray(int size) {
    return new ViewSavedState[size];
  }
}
