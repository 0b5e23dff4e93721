/*
 * Wraps a cursor over rows with a phone_number column, resolving the column index once so
 * getPhoneNumber reads the current row directly.
 */
package com.alsato.boost.callassistant.database;

import android.database.Cursor;

import com.welvelix.common.database.CursorHolder;

public final class PhoneNumberCursor extends CursorHolder<String> {
    private int phoneNumberIndex;

    public PhoneNumberCursor(Cursor cursor) {
        super(cursor);
        phoneNumberIndex = cursor.getColumnIndex("phone_number");
    }

    public final String getPhoneNumber() {
        return cursor.getString(phoneNumberIndex);
    }
}
