/*
 * Owns the single callassistant.db database at version 1. In onInit it registers the history,
 * blacklist and whitelist callbacks that create its three tables.
 */
package com.alsato.boost.callassistant.database;

import android.content.Context;

import com.welvelix.common.database.DatabaseHelper;

public class CallAssistantDbHelper extends DatabaseHelper {

    private static CallAssistantDbHelper instance;

    private CallAssistantDbHelper(Context context, String databaseName) {
        super(context, databaseName, 1);
    }

    /**
     * Builds the one instance lazily with double-checked locking. Later calls return that instance
     * and ignore their context argument.
     */
    public static CallAssistantDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CallAssistantDbHelper.class) {
                if (instance == null) {
                    instance = new CallAssistantDbHelper(context, "callassistant.db");
                }
            }
        }

        return instance;
    }

    @Override
    public final void onInit() {
        addCallback(new BlockHistoryTable());
        addCallback(new BlacklistTable());
        addCallback(new WhitelistTable());
    }
}
