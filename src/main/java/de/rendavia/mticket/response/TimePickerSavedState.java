/*
 * Carries a time picker's hour and minute through Android state saving: writeToParcel writes them
 * after the superclass state, and CREATOR rebuilds the object through the private Parcel
 * constructor, which reads them back.
 */
package de.rendavia.mticket.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state of a HafTimePicker: hour and minute on top of the view's own state.
 */
public class TimePickerSavedState extends View.BaseSavedState {
    private final int hour;
    private final int minute;

    public TimePickerSavedState(Parcelable superState, int hour, int minute) {
        super(superState);
        this.hour = hour;
        this.minute = minute;
    }

    private TimePickerSavedState(Parcel in) {
        super(in);
        // Reads must follow the write order in writeToParcel: superclass state first, then hour,
        // then minute; changing one side alone would swap or corrupt the values.
        this.hour = in.readInt();
        this.minute = in.readInt();
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(hour);
        dest.writeInt(minute);
    }

    public static final Parcelable.Creator<TimePickerSavedState> CREATOR = new Parcelable.Creator<TimePickerSavedState>() {
        @Override
        public TimePickerSavedState createFromParcel(Parcel in) {
            return new TimePickerSavedState(in);
        }

        @Override
        public TimePickerSavedState[] newArray(int size) {
            return new TimePickerSavedState[size];
        }
    };
}
