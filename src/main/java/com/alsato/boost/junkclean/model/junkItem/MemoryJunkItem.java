/*
 * Junk item with type code 3 for a running process, keyed by processName: it is the package name
 * given for icon loading, the input to the disk cache digest, and the sole basis of equals and
 * hashCode. The linked RunningApp travels inside the Parcel as a nested Parcelable after the base
 * fields, selected3 and processName.
 */
package com.alsato.boost.junkclean.model.junkItem;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsato.boost.common.glide.PackageIconModel;
import com.alsato.boost.phoneboost.model.RunningApp;

import java.security.MessageDigest;
import java.util.Objects;

public class MemoryJunkItem extends JunkItem implements Parcelable, PackageIconModel {

    public String processName;
    public RunningApp runningApp;
    public boolean selected3 = false;

    public MemoryJunkItem() {
        super(3);
    }

    protected MemoryJunkItem(Parcel in) {
        super(in);
        selected3 = in.readByte() != 0;
        processName = in.readString();
        // RunningApp's class loader is passed so the nested object can be rebuilt; the order here
        // matches writeToParcel.
        runningApp = in.readParcelable(RunningApp.class.getClassLoader());
    }

    public static final Creator<MemoryJunkItem> CREATOR = new Creator<MemoryJunkItem>() {
        @Override
        public MemoryJunkItem createFromParcel(Parcel in) {
            return new MemoryJunkItem(in);
        }

        @Override
        public MemoryJunkItem[] newArray(int size) {
            return new MemoryJunkItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (selected3 ? 1 : 0));
        dest.writeString(processName);
        dest.writeParcelable(runningApp, flags);
    }

    @Override
    public String getPackageName(){
        return processName;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest){
        if (processName != null){
            // A null processName leaves the digest unchanged.
            digest.update(processName.getBytes(CHARSET));
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof MemoryJunkItem)) {
            return false;
        }
        MemoryJunkItem other = (MemoryJunkItem) obj;
        // runningApp, size and selection flags don't affect equality, so two entries with one
        // process name are equal.
        return Objects.equals(processName, other.processName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(processName);
    }

}
