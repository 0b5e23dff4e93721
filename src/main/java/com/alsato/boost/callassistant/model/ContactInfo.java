package com.alsato.boost.callassistant.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone number with the contact it belongs to, if any. Two entries are equal when their numbers
 * are.
 */
public final class ContactInfo implements Parcelable {
    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    // Row id in the black/white list; 0 for entries read from the phone's contacts.
    public long id;
    public String name;
    public String phoneNumber;
    public String photoUri;
    // True when the number matched a contact with a name.
    public boolean isContact;

    public ContactInfo(String name, String phoneNumber, String photoUri) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.photoUri = photoUri;
    }

    public ContactInfo(long id, String name, String phoneNumber) {
        this(name, phoneNumber, null);
        this.id = id;
    }

    ContactInfo(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.phoneNumber = in.readString();
        this.photoUri = in.readString();
        this.isContact = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(phoneNumber);
        dest.writeString(photoUri);
        dest.writeInt(isContact ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactInfo)) {
            return false;
        }
        String other = ((ContactInfo) o).phoneNumber;
        return phoneNumber == null ? other == null : phoneNumber.equals(other);
    }

    @Override
    public int hashCode() {
        return phoneNumber == null ? 0 : phoneNumber.hashCode();
    }
}
