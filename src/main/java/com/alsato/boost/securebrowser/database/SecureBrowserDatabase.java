/*
 * Holds a single process-wide instance of the secure_browser.db database at version 1, built
 * lazily by getInstance under a class lock; onInit registers the web_url and browser_history table
 * callbacks. Both DAOs reach the database through getInstance.
 */
package com.alsato.boost.securebrowser.database;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welvelix.common.database.DatabaseHelper;

public class SecureBrowserDatabase extends DatabaseHelper {

    /**
     * The Context given on the first call builds the instance; later calls ignore their argument.
     */
    @SuppressLint("StaticFieldLeak")
    private static SecureBrowserDatabase instance;

    private SecureBrowserDatabase(Context context, String databaseName) {
        super(context, databaseName, 1);
    }

    public static SecureBrowserDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (SecureBrowserDatabase.class) {
                if (instance == null) {
                    instance = new SecureBrowserDatabase(context, "secure_browser.db");
                }
            }
        }

        return instance;
    }

    @Override
    public final void onInit() {
        // Each table class supplies its own create and upgrade steps.
        addCallback(new WebUrlTable());
        addCallback(new BrowserHistoryTable());
    }
}
