/*
 * Represents a running package with its label, process ids and memory usage, and can be passed
 * between components as a Parcelable or Serializable. Identity is the package name alone, which
 * must be non-null for equals and hashCode.
 */
package com.alsato.boost.phoneboost.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsato.boost.common.glide.PackageIconModel;

import java.io.Serializable;
import java.security.MessageDigest;

public class RunningApp implements Parcelable, PackageIconModel, Serializable {
    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<RunningApp> CREATOR = new RunningAppCreator();
    public String label;
    /**
     * Starts at -1 until a usage is assigned.
     */
    public long memoryUsage = -1;
    public String packageName;
    public int[] pids;

    static class RunningAppCreator implements Creator<RunningApp> {
        RunningAppCreator() {
        }

        @Override
        public RunningApp createFromParcel(Parcel in) {
            return new RunningApp(in);
        }

        @Override
        public RunningApp[] newArray(int size) {
            return new RunningApp[size];
        }
    }

    public RunningApp(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: label, package name, pids,
     * memory usage. Changing one order without the other corrupts the object.
     */
    protected RunningApp(Parcel in) {
        this.label = in.readString();
        this.packageName = in.readString();
        this.pids = in.createIntArray();
        this.memoryUsage = in.readLong();
    }

    @Override
    public final String getPackageName() {
        return this.packageName;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        if (this.packageName != null) {
            messageDigest.update(this.packageName.getBytes(CHARSET));
        }
    }

    @Override
    public int hashCode() {
        return this.packageName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RunningApp)) {
            return false;
        }
        return this.packageName.equals(((RunningApp) obj).packageName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.packageName);
        // writeIntArray accepts a null pids array, which createIntArray reads back as null.
        dest.writeIntArray(this.pids);
        dest.writeLong(this.memoryUsage);
    }
}
