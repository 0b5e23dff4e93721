/*
 * Carries a path and its list of file paths through an Android Parcel; writeToParcel and the
 * Parcel constructor must keep the same field order, path then files.
 */
package com.alsato.boost.junkclean.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ResidualFilesInfo implements Parcelable {

    public String path;
    public List<String> files;

    /**
     * Empty constructor for callers that fill the public fields directly.
     */
    public ResidualFilesInfo() {
    }

    protected ResidualFilesInfo(Parcel in) {
        path = in.readString();
        // A list written as null comes back as null, not as an empty list.
        files = in.createStringArrayList();
    }

    public static final Creator<ResidualFilesInfo> CREATOR = new Creator<ResidualFilesInfo>() {
        @Override
        public ResidualFilesInfo createFromParcel(Parcel in) {
            return new ResidualFilesInfo(in);
        }

        @Override
        public ResidualFilesInfo[] newArray(int size) {
            return new ResidualFilesInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeStringList(files);
    }
}
