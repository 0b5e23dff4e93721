/*
 * Junk item with type code 0 identified by cacheKey, which also serves as the package name for
 * icon loading and feeds the disk cache key. Equality and hashing use only cacheKey, so sets merge
 * items with the same key. It parcels the base fields, then selected2, cacheKey and paths, and
 * reads them back in that order.
 */
package com.alsato.boost.junkclean.model.junkItem;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsato.boost.common.glide.PackageIconModel;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CacheJunkItem extends JunkItem implements Parcelable, PackageIconModel {

    public List<String> paths;
    public String cacheKey;
    public boolean selected2 = false;

    protected CacheJunkItem(Parcel in) {
        super(in);
        // Read order must match writeToParcel exactly, or values land in the wrong fields.
        selected2 = in.readByte() != 0;
        cacheKey = in.readString();
        paths = in.createStringArrayList();
    }

    public CacheJunkItem(final String cacheKey) {
        super(0);
        this.cacheKey = cacheKey;
        paths = new ArrayList<>();
    }

    public static final Creator<CacheJunkItem> CREATOR = new Creator<CacheJunkItem>() {
        @Override
        public CacheJunkItem createFromParcel(Parcel in) {
            return new CacheJunkItem(in);
        }

        @Override
        public CacheJunkItem[] newArray(int size) {
            return new CacheJunkItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (selected2 ? 1 : 0));
        dest.writeString(cacheKey);
        dest.writeStringList(paths);
    }

    @Override
    public String getPackageName(){
        return cacheKey;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest){
        // A null key adds nothing to the digest.
        if (cacheKey != null){
            digest.update(cacheKey.getBytes(CHARSET));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any CacheJunkItem, including a subclass, with the same key counts as equal; paths and
        // size are ignored.
        if (obj == null || !(obj instanceof CacheJunkItem)) {
            return false;
        }
        CacheJunkItem other = (CacheJunkItem) obj;
        return Objects.equals(cacheKey, other.cacheKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cacheKey);
    }
}
