/*
 * Carries one stored clip, with its row id, capture time and text, and lets it travel between
 * Android components as a Parcelable. The parcel layout is id, then timestamp, then text, and the
 * writer and the parcel constructor must keep that same order or fields will be read into the
 * wrong slots.
 */
package com.alsato.boost.clipboardmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ClipContent implements Parcelable {
    public static final Creator<ClipContent> CREATOR = new Creator<ClipContent>() {
        @Override
        public final ClipContent[] newArray(int i) {
            return new ClipContent[i];
        }

        @Override
        public final ClipContent createFromParcel(Parcel in) {
            return new ClipContent(in);
        }
    };
    /**
     * Zero marks a clip that has no database row yet, and the two-argument constructor passes that
     * value.
     */
    public long clipId = 0;
    public long timestamp;
    public String text;

    public ClipContent(long timestamp, String text) {
        this(0, timestamp, text);
    }

    public ClipContent(long clipId, long timestamp, String text) {
        this.clipId = clipId;
        this.timestamp = timestamp;
        this.text = text;
    }

    protected ClipContent(Parcel in) {
        this.clipId = in.readLong();
        this.timestamp = in.readLong();
        this.text = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.clipId);
        dest.writeLong(this.timestamp);
        dest.writeString(this.text);
    }

    /**
     * Leaves out clipId, so two rows with equal time and text print the same.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Timestamp: ").append(this.timestamp).append(", text: ").append(this.text);
        return sb.toString();
    }
}
