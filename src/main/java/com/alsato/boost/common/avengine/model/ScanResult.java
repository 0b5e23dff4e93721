package com.alsato.boost.common.avengine.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsato.boost.common.avengine.defaults.ScanDefaults;

/**
 * One app's scan result as the engine, the db and the screens pass it on. displayName holds the
 * localized threat name when one is known. riskLevel is 2 (threat) for a score above 5, else 0.
 */
public final class ScanResult implements Parcelable {
    public String packageName;
    public String md5;
    public int scanScore;
    public String virusName;
    public String displayName;
    public String filePath;
    public int riskLevel;

    public ScanResult(String packageName, String md5) {
        this(packageName, md5, ScanDefaults.defaultScanScore, null);
    }

    public ScanResult(String packageName, String md5, int scanScore, String virusName) {
        this.packageName = packageName;
        this.md5 = md5;
        this.scanScore = scanScore;
        this.virusName = virusName;
        this.riskLevel = scanScore > 5 ? 2 : 0;
    }

    private ScanResult(Parcel in) {
        packageName = in.readString();
        md5 = in.readString();
        scanScore = in.readInt();
        virusName = in.readString();
        displayName = in.readString();
        filePath = in.readString();
        riskLevel = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(packageName);
        out.writeString(md5);
        out.writeInt(scanScore);
        out.writeString(virusName);
        out.writeString(displayName);
        out.writeString(filePath);
        out.writeInt(riskLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            return new ScanResult(in);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };
}
