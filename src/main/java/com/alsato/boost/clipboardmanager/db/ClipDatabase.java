/*
 * Holds one process-wide helper for the clipboard_manager.db file at schema version 1, and
 * registers the table creator when it initialises.
 */
package com.alsato.boost.clipboardmanager.db;

import android.content.Context;

import com.welvelix.common.database.DatabaseHelper;

public class ClipDatabase extends DatabaseHelper {
    private static ClipDatabase instance;

    private ClipDatabase(Context context, String name) {
        super(context, name, 1);
    }

    /**
     * The first call creates the helper under the class lock; later calls return that same object
     * whatever context they pass.
     */
    public static ClipDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ClipDatabase.class) {
                if (instance == null) {
                    instance = new ClipDatabase(context, "clipboard_manager.db");
                }
            }
        }
        return instance;
    }

    @Override
    public final void onInit() {
        addCallback(new ClipDatabaseCreator());
    }
}
