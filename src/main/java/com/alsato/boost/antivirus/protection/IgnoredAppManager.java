/*
 * Keeps the apps the user chose to ignore in the antivirus_ignore_app table, reached through an
 * AntivirusDataManager. One lazily created instance holds the application context, the database
 * helper and the package manager. addIgnoredApp inserts a package name with the current time, and
 * getIgnoredApps reads every row back, newest first. RealtimeScanListener checks this list before
 * scanning a newly installed app.
 */
package com.alsato.boost.antivirus.protection;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alsato.boost.antivirus.storage.AntivirusDataManager;
import com.alsato.boost.antivirus.storage.IgnoreAppCursor;
import com.alsato.boost.antivirus.model.IgnoredApp;

import java.util.ArrayList;
import java.util.List;

public class IgnoredAppManager {
    private static IgnoredAppManager sInstance;

    public Context appContext;
    public AntivirusDataManager dbHelper;
    public PackageManager packageManager;

    /**
     * Creates the instance on the first call only. Later calls return that same instance whatever
     * context they pass.
     */
    public static IgnoredAppManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (IgnoredAppManager.class) {
                if (sInstance == null) {
                    sInstance = new IgnoredAppManager(context);
                }
            }
        }
        return sInstance;
    }

    private IgnoredAppManager(Context context) {
        // Holding the application context keeps the singleton from retaining the caller, such as
        // an activity.
        this.appContext = context.getApplicationContext();

        this.dbHelper = new AntivirusDataManager(context);
        this.packageManager = appContext.getPackageManager();
    }

    public final boolean addIgnoredApp(IgnoredApp ignoredApp) {
        ContentValues values = new ContentValues();
        values.put("package_name", ignoredApp.mPackageName);
        values.put("timestamp", System.currentTimeMillis());
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so the result is true
        // only when a row was written.
        return dbHelper.database.getWritableDatabase().insert("antivirus_ignore_app", null, values) > 0L;
    }

    public final List<IgnoredApp> getIgnoredApps() {
        List<IgnoredApp> ignoredApps = new ArrayList<>();
        // try-with-resources closes the cursor even if reading throws. An empty table makes
        // moveToFirst false, and an empty list is returned.
        try (IgnoreAppCursor cursor = new IgnoreAppCursor(dbHelper.database.getReadableDatabase()
                .query("antivirus_ignore_app", null, null, null, null, null, "timestamp DESC"))) {
            if (cursor.moveToFirst()) {
                do {
                    ignoredApps.add(new IgnoredApp(cursor.getPackageName()));
                } while (cursor.moveToNext());
            }
        }
        return ignoredApps;
    }
}
