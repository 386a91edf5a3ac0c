package de.rendavia.mticket.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved view state that additionally keeps a position, an offset and a count.
 */
public class ViewSavedState extends View.BaseSavedState {
  /**
   * Parcelable restoring requires this public static field named CREATOR.
   */
  public static final Parcelable.Creator<ViewSavedState> CREATOR = new SavedStateCreator();
  private final int position;
  private final int offset;
  private final int count;

  /**
   * @param state    state passed on by parent
   * @param position the saved position
   * @param offset   the saved offset
   * @param count    the saved count
   * @param token    not used
   */
  public ViewSavedState(Parcelable state, int position, int offset, int count, SavedStateToken token) {
    // The token only selects this public constructor and is otherwise ignored.
    this(state, position, offset, count);
  }

  private ViewSavedState(Parcelable state, int position, int offset, int count) {
    super(state);
    this.position = position;
    this.offset = offset;
    this.count = count;
  }

  /**
   * Reads must follow the write order in writeToParcel: parent state, then position, offset,
   * count.
   */
  ViewSavedState(Parcel source) {
    super(source);
    this.position = source.readInt();
    this.offset = source.readInt();
    this.count = source.readInt();
  }

  /**
   * @return the saved position
   */
  public int getPosition() {
    return this.position;
  }

  /**
   * @return the saved offset
   */
  public int getOffset() {
    return this.offset;
  }

  /**
   * @return the saved count
   */
  public int getCount() {
    return this.count;
  }

  /**
   * @see android.view.AbsSavedState#writeToParcel(Parcel, int)
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // The Parcel constructor reads these in exactly this order.
    dest.writeInt(this.position);
    dest.writeInt(this.offset);
    dest.writeInt(this.count);
  }
}
