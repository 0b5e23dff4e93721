package com.alsato.boost.junkclean.model.junkItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * An apk file found on storage. installStatus: -1 broken, 0 installed, 1 not installed, 2 newer
 * than the installed version.
 */
public class ApkJunkItem extends JunkItem implements Parcelable {

    public String appName;
    public String appVersion;
    public String apkPath;
    public int installStatus;

    public ApkJunkItem() {
        super(2);
    }

    protected ApkJunkItem(Parcel in) {
        super(in);
        appName = in.readString();
        appVersion = in.readString();
        apkPath = in.readString();
        installStatus = in.readInt();
    }

    public static final Creator<ApkJunkItem> CREATOR = new Creator<ApkJunkItem>() {
        @Override
        public ApkJunkItem createFromParcel(Parcel in) {
            return new ApkJunkItem(in);
        }

        @Override
        public ApkJunkItem[] newArray(int size) {
            return new ApkJunkItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(appName);
        dest.writeString(appVersion);
        dest.writeString(apkPath);
        dest.writeInt(installStatus);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApkJunkItem && Objects.equals(apkPath, ((ApkJunkItem) o).apkPath);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(apkPath);
    }
}
