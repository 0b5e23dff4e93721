/*
 * Junk item with type code 4 keyed by path2: equals and hashCode use only path2, so sets keep one
 * item per path2. It parcels the base fields, then paths, then path2.
 */
package com.alsato.boost.junkclean.model.junkItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ResidualFilesJunkItem extends JunkItem implements Parcelable {

    public List<String> paths = new ArrayList<>();
    public String path2;

    /**
     * Reads in the order writeToParcel writes: base fields, paths list, path2.
     */
    protected ResidualFilesJunkItem(Parcel in) {
        super(in);
        paths = in.createStringArrayList();
        path2 = in.readString();
    }

    public static final Creator<ResidualFilesJunkItem> CREATOR = new Creator<ResidualFilesJunkItem>() {
        @Override
        public ResidualFilesJunkItem createFromParcel(Parcel in) {
            return new ResidualFilesJunkItem(in);
        }

        @Override
        public ResidualFilesJunkItem[] newArray(int size) {
            return new ResidualFilesJunkItem[size];
        }
    };

    /**
     * Sole public constructor; paths starts as an empty list and path2 may be null, which equals
     * only other items whose path2 is null.
     */
    public ResidualFilesJunkItem(final String path2) {
        super(4);
        this.path2 = path2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(paths);
        dest.writeString(path2);
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof ResidualFilesJunkItem)) {
            return false;
        }
        ResidualFilesJunkItem other = (ResidualFilesJunkItem) obj;
        return Objects.equals(path2, other.path2);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: Objects.hash over path2 alone, so equal items land in the same
        // hash bucket.
        return Objects.hash(path2);
    }
}
