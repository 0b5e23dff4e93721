/*
 * Holds one scanned file (path, size, modification time, MIME type, optional display name and
 * category) that can travel through an Android Parcel and sort itself. compareTo orders by size,
 * largest first, and breaks ties by modification time, newest first. getName falls back to the
 * last path segment when no name was given. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them.
 */
package com.alsato.boost.bigfiles.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class FileInfo implements Parcelable, Comparable {

    public String path;
    public long size;
    public long lastModified;
    public String mimeType;
    private String name;
    /**
     * Set only when rebuilt from a Parcel; the public constructor leaves it at 0.
     */
    private int category;

    /**
     * Sizes 10 and 5 give a positive difference and -1, so the 10-byte file sorts first; equal
     * sizes fall through to lastModified, where the larger value also sorts first; equal on both
     * returns 0.
     */
    @Override
    public int compareTo(Object object) {
        FileInfo fileInfo = (FileInfo) object;
        long sizeResult = this.size - fileInfo.size;
        if (sizeResult > 0) {
            return -1;
        } else if (sizeResult < 0) {
            return 1;
        } else {
            long timeResult = this.lastModified - fileInfo.lastModified;
            if (timeResult > 0) {
                return -1;
            } else if (timeResult < 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public FileInfo(String path, String name, long size, long lastModified, String mimeType) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
        this.mimeType = mimeType;
    }

    /**
     * A null or empty name falls back to the text after the last slash, so "/sdcard/a/b.mp4" gives
     * "b.mp4"; a path with no slash gives index -1 + 1 = 0 and returns the whole path.
     */
    public final String getName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            return path.substring(path.lastIndexOf("/") + 1);
        }
    }

    /**
     * Field order here must match the Parcel constructor below, since values are read back by
     * position and not by name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeLong(this.size);
        dest.writeString(this.name);
        dest.writeLong(this.lastModified);
        dest.writeString(this.mimeType);
        dest.writeInt(this.category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads path, size, name, lastModified, mimeType and category in the same order writeToParcel
     * wrote them.
     */
    protected FileInfo(Parcel in) {
        this.path = in.readString();
        this.size = in.readLong();
        this.name = in.readString();
        this.lastModified = in.readLong();
        this.mimeType = in.readString();
        this.category = in.readInt();
    }

    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel source) {
            return new FileInfo(source);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
