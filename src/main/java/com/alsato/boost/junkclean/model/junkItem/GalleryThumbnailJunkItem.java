/*
 * Junk item with type code 5 holding a list of paths; it parcels the base fields first, then the
 * paths.
 */
package com.alsato.boost.junkclean.model.junkItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GalleryThumbnailJunkItem extends JunkItem implements Parcelable {

    public List<String> paths = new ArrayList<>();

    public GalleryThumbnailJunkItem() {
        super(5);
    }

    protected GalleryThumbnailJunkItem(Parcel in) {
        super(in);
        // Replaces the initialized empty list with the one read from the Parcel, which is null if
        // null was written.
        paths = in.createStringArrayList();
    }

    /**
     * Own CREATOR so the Parcel yields this subclass, not a plain JunkItem.
     */
    public static final Creator<GalleryThumbnailJunkItem> CREATOR = new Creator<GalleryThumbnailJunkItem>() {
        @Override
        public GalleryThumbnailJunkItem createFromParcel(Parcel in) {
            return new GalleryThumbnailJunkItem(in);
        }

        @Override
        public GalleryThumbnailJunkItem[] newArray(int size) {
            return new GalleryThumbnailJunkItem[size];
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
