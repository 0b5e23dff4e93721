/*
 * Provides one shared helper for the version 1 phoneboost.db file and registers GameBoostSchema as
 * its table setup.
 */
package com.alsato.boost.phoneboost.db;

import android.content.Context;

import com.welvelix.common.database.DatabaseHelper;

public class PhoneBoostDatabase extends DatabaseHelper {
    private static PhoneBoostDatabase instance;

    private PhoneBoostDatabase(Context context, String str) {
        super(context, str, 1);
    }

    public static PhoneBoostDatabase getInstance(Context context) {
        // The context from the first call is kept; later calls return the same instance whatever
        // context they pass.
        if (instance == null) {
            synchronized (PhoneBoostDatabase.class) {
                if (instance == null) {
                    instance = new PhoneBoostDatabase(context, "phoneboost.db");
                }
            }
        }
        return instance;
    }

    @Override
    public final void onInit() {
        addCallback(new GameBoostSchema());
    }
}
