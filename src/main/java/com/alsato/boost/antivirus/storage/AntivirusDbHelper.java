/*
 * Process-wide helper for antivirus.db at schema version 1, created lazily under double-checked
 * locking. It registers the table creator in onInit. The context of the first caller is the one
 * kept, and the lock object is the PhoneBoostDatabase class.
 */
package com.alsato.boost.antivirus.storage;

import android.content.Context;

import com.alsato.boost.phoneboost.db.PhoneBoostDatabase;
import com.welvelix.common.database.DatabaseHelper;

/**
 * 反病毒模块的数据库
 */
public final class AntivirusDbHelper extends DatabaseHelper {

    private static AntivirusDbHelper sInstance;

    public static AntivirusDbHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PhoneBoostDatabase.class) {
                if (sInstance == null) {
                    sInstance = new AntivirusDbHelper(context, "antivirus.db");
                }
            }
        }
        return sInstance;
    }

    private AntivirusDbHelper(Context context, String name) {
        super(context, name, 1);
    }

    @Override
    public final void onInit() {
        addCallback(new AntivirusDbCreator());
    }
}
