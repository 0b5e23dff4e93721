/*
 * Binds the shared phoneboost database to the BaseDatabaseHelper base, so every instance works on
 * the same database object.
 */
package com.alsato.boost.phoneboost.db;

import android.content.Context;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;

public final class PhoneBoostDataManager extends BaseDatabaseHelper {
    public PhoneBoostDataManager(Context context) {
        super(context, PhoneBoostDatabase.getInstance(context));
    }
}
