/*
 * Adds organization, thread and message text to the base record and lets it travel in a Bundle or
 * Intent as a Parcelable, written field by field and read back by CREATOR.
 */
package com.dorrono.ecsdk.api.model.event;

import android.os.Parcel;
import android.os.Parcelable;

public class ECEventData extends ECEventBaseData implements Parcelable {
    public int organizationId;
    public String thread;
    public String message;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in createFromParcel exactly, since a Parcel holds
        // values without names.
        dest.writeInt(id);
        dest.writeLong(date);
        dest.writeInt(organizationId);
        dest.writeString(thread);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ECEventData> CREATOR = new Creator<ECEventData>() {
        @Override
        public ECEventData createFromParcel(Parcel in) {
            ECEventData item = new ECEventData();
            item.id = in.readInt();
            item.date = in.readLong();
            item.organizationId = in.readInt();
            item.thread = in.readString();
            item.message = in.readString();
            return item;
        }

        @Override
        public ECEventData[] newArray(int size) {
            return new ECEventData[size];
        }
    };
}
