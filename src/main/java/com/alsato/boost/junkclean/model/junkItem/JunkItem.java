/*
 * Base junk entry with path, name, an atomic size, a type code and a selection flag, parcelled in
 * that field order; subclasses extend the stream by writing after super.writeToParcel.
 */
package com.alsato.boost.junkclean.model.junkItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

public class JunkItem implements Parcelable {

    /**
     * Returns a new array on each call, so callers may change it freely.
     */
    public static int[] getAllTypes() {
        return new int[]{0, 1, 2, 3, 4, 5};
    }

    public String path;
    public String name;
    public AtomicLong size;
    public int type;
    public boolean selected = false;

    public JunkItem(int type) {
        this.type = type;
        // Size starts at 0 and is an AtomicLong so it can be added to atomically.
        this.size = new AtomicLong(0);
    }

    protected JunkItem(Parcel in) {
        path = in.readString();
        name = in.readString();
        size = new AtomicLong(in.readLong());
        type = in.readInt();
        selected = in.readByte() != 0;
    }

    public static final Creator<JunkItem> CREATOR = new Creator<JunkItem>() {
        @Override
        public JunkItem createFromParcel(Parcel in) {
            return new JunkItem(in);
        }

        @Override
        public JunkItem[] newArray(int size) {
            return new JunkItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        // Only the current value is written; reading builds a fresh AtomicLong from it.
        dest.writeLong(size.get());
        dest.writeInt(type);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

}
