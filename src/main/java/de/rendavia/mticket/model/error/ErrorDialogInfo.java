/*
 * Parcels an error dialog's message together with its list of action entries, writing the message
 * and then the list, and reading them back in that order through ErrorDialogInfoCreator.
 */
package de.rendavia.mticket.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.List;

public class ErrorDialogInfo implements Parcelable {
    public static final Parcelable.Creator<ErrorDialogInfo> CREATOR = new ErrorDialogInfoCreator();

    private String message;
    private List<DialogActionInfo> actions;

    public String getMessage() {
        return message;
    }

    public List<DialogActionInfo> getActions() {
        // Null actions come back as an immutable empty list, so callers can iterate without a null
        // check but cannot add to the result.
        return actions == null ? Collections.<DialogActionInfo> emptyList() : actions;
    }

    public ErrorDialogInfo(Parcel in) {
        this.message = in.readString();
        this.actions = in.readArrayList(DialogActionInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(message);
        out.writeList(actions);
    }
}
