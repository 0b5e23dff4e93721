/*
 * Junk item with type code 1 that holds a list of paths and goes through a Parcel by writing the
 * base fields first, then the paths.
 */
package com.alsato.boost.junkclean.model.junkItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AdJunkItem extends JunkItem implements Parcelable {

    public List<String> paths = new ArrayList<>();

    public AdJunkItem() {
        super(1);
    }

    protected AdJunkItem(Parcel in) {
        super(in);
        // Must be read after super(in), mirroring writeToParcel, where the base fields come first.
        paths = in.createStringArrayList();
    }

    /**
     * Own CREATOR so unparceling yields an AdJunkItem rather than a plain JunkItem.
     */
    public static final Creator<AdJunkItem> CREATOR = new Creator<AdJunkItem>() {
        @Override
        public AdJunkItem createFromParcel(Parcel in) {
            return new AdJunkItem(in);
        }

        @Override
        public AdJunkItem[] newArray(int size) {
            return new AdJunkItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(paths);
    }

}
