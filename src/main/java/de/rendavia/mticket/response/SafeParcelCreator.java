/*
 * Copies a ParcelableStringList into a Parcel and back: write stores version, tag, items, level
 * and name in that order, and createFromParcel must read them in exactly the same order, so the
 * two change together.
 */
package de.rendavia.mticket.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a ParcelableStringList into a parcel and reads it back in the same field order.
 */
final class SafeParcelCreator implements Parcelable.Creator<ParcelableStringList> {
    static void write(ParcelableStringList list, Parcel out, int flags) {
        out.writeInt(list.getVersion());
        out.writeString(list.getTag());
        out.writeStringList(list.getItemsCopy());
        out.writeInt(list.getLevel());
        out.writeString(list.getName());
    }

    @Override
    public ParcelableStringList createFromParcel(Parcel in) {
        int version = in.readInt();
        String tag = in.readString();
        List<String> items = new ArrayList<String>();
        in.readStringList(items);
        // Java evaluates arguments left to right, so readInt takes the level before readString
        // takes the name, matching the order in write.
        return new ParcelableStringList(version, tag, items, in.readInt(), in.readString());
    }

    @Override
    public ParcelableStringList[] newArray(int size) {
        return new ParcelableStringList[size];
    }
}
