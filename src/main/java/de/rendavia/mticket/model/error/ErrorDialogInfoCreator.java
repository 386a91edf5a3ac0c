/*
 * Serves as ErrorDialogInfo.CREATOR: createFromParcel rebuilds an instance through its Parcel
 * constructor, and newArray allocates an ErrorDialogInfo array of the given length, with all slots
 * null.
 */
package de.rendavia.mticket.model.error;

import android.os.Parcel;
import android.os.Parcelable;

final class ErrorDialogInfoCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return parseParcel(parcel);
    }

    @Override
    public final Object[] newArray(int poSize) {
        return newTypedArray(poSize);
    }

    public final ErrorDialogInfo parseParcel(Parcel parcel) {
        return new ErrorDialogInfo(parcel);
    }

    public final ErrorDialogInfo[] newTypedArray(int poSize) {
        return new ErrorDialogInfo[poSize];
    }
}
