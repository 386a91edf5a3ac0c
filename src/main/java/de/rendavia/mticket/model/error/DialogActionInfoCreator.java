/*
 * Serves as DialogActionInfo.CREATOR: createFromParcel rebuilds an instance through its Parcel
 * constructor, and newArray allocates a DialogActionInfo array of the given length with every slot
 * null.
 */
package de.rendavia.mticket.model.error;

import android.os.Parcel;
import android.os.Parcelable;

final class DialogActionInfoCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return parseParcel(parcel);
    }

    @Override
    public final Object[] newArray(int poSize) {
        return newTypedArray(poSize);
    }

    public final DialogActionInfo parseParcel(Parcel parcel) {
        return new DialogActionInfo(parcel);
    }

    public final DialogActionInfo[] newTypedArray(int poSize) {
        return new DialogActionInfo[poSize];
    }
}
