/*
 * Carries one app's usage figures between Android components as a Parcelable, rebuilt from a
 * Parcel through CREATOR and the private constructor.
 */
package com.alsato.boost.appdiary.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppUsageReport implements Parcelable {

    public String packageName;
    public String label;
    public int uid;
    public long totalTime;
    public long excludedTime;
    public long otherTime;

    public AppUsageReport() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (int, long, string, long,
     * string, long); changing one side alone shifts every later read.
     */
    private AppUsageReport(Parcel in) {
        uid = in.readInt();
        totalTime = in.readLong();
        packageName = in.readString();
        excludedTime = in.readLong();
        label = in.readString();
        otherTime = in.readLong();
    }

    /**
     * Net time after both deductions, e.g. total 900000, excluded 100000, other 50000 gives
     * 750000; nothing clamps a negative result.
     */
    public final long getUsageTime() {
        return totalTime - excludedTime - otherTime;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeLong(totalTime);
        dest.writeString(packageName);
        dest.writeLong(excludedTime);
        dest.writeString(label);
        dest.writeLong(otherTime);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AppUsageReport> CREATOR
            = new Parcelable.Creator<AppUsageReport>() {
        public AppUsageReport createFromParcel(Parcel in) {
            return new AppUsageReport(in);
        }

        public AppUsageReport[] newArray(int size) {
            return new AppUsageReport[size];
        }
    };
}
