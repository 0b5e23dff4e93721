package com.welvelix.common.ui.mvp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Round-trips a Parcelable through bytes, which gives a detached deep copy of it.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(parcelable, 0);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static Parcelable unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.readParcelable(ParcelUtils.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
