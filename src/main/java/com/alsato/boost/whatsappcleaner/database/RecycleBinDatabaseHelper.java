/*
 * Keeps one lazily created database helper for "whatsapp_files.db" at schema version 1 and
 * registers the table creator that builds its schema.
 */
package com.alsato.boost.whatsappcleaner.database;

import android.content.Context;

import com.welvelix.common.database.DatabaseHelper;

public class RecycleBinDatabaseHelper extends DatabaseHelper {
    private static RecycleBinDatabaseHelper instance;

    private RecycleBinDatabaseHelper(Context context, String name) {
        super(context, name, 1);
    }

    /**
     * The helper is created once, so the Context from the first call is the one kept and contexts
     * passed on later calls are ignored.
     */
    public static RecycleBinDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RecycleBinDatabaseHelper.class) {
                if (instance == null) {
                    instance = new RecycleBinDatabaseHelper(context, "whatsapp_files.db");
                }
            }
        }
        return instance;
    }

    @Override
    public final void onInit() {
        // Registers the creator whose onCreate2 builds the file_recycle_bin table and its index.
        addCallback(new RecycleBinTableCreator());
    }
}
