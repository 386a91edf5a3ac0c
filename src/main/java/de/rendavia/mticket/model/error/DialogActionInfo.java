/*
 * Carries one action of an error dialog, made of its label, type and free-form content map, across
 * Android parcels. writeToParcel writes the label, the type, then a size marker and the map. The
 * Parcel constructor must read them back in that same order, and a marker of -1 stands for null
 * content so it comes back as null rather than as an empty map.
 */
package de.rendavia.mticket.model.error;

import android.os.Parcel;
import android.os.Parcelable;

import de.rendavia.mticket.model.JsonValueMap;

import java.util.HashMap;

public class DialogActionInfo implements Parcelable {
    public static final Parcelable.Creator<DialogActionInfo> CREATOR = new DialogActionInfoCreator();

    public static final String TYPE_ACTION = "action";
    public static final String TYPE_CANCEL = "cancel";
    public static final String ID_RESUBMIT_REG_MAIL = "resubmit-registration-mail";

    private String label;
    private String type;
    private JsonValueMap content;

    public DialogActionInfo() {}

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public HashMap<String, Object> getContent() {
        return content;
    }

    public DialogActionInfo(Parcel in) {
        this.label = in.readString();
        this.type = in.readString();
        // The count only tells null content from non-null; readMap reads the entries itself.
        int size = in.readInt();
        if (size < 0) {
            this.content = null;
        } else {
            this.content = new JsonValueMap();
            // Map values are loaded with this class's class loader.
            in.readMap(content, DialogActionInfo.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(label);
        out.writeString(type);
        if (content == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(content.size());
            out.writeMap(content);
        }
    }
}
