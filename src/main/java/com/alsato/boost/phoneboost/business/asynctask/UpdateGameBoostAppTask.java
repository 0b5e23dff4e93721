/*
 * Adds or removes one app in the game_boost_app table on a background task, depending on addMode.
 * On success it clears the cached game boost list held by AppSettings and calls
 * UpdateCallback.onUpdated with the app. On failure no callback is made.
 */
package com.alsato.boost.phoneboost.business.asynctask;

import android.content.ContentValues;
import android.content.Context;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.alsato.boost.phoneboost.business.AppSettings;
import com.alsato.boost.phoneboost.model.InstalledApp;
import com.welvelix.common.task.BaseAsyncTask;

public final class UpdateGameBoostAppTask extends BaseAsyncTask {
    private boolean addMode;
    private InstalledApp app;
    private AppSettings gameBoostManager;
    public UpdateCallback callback;

    public interface UpdateCallback {
        void onUpdated(InstalledApp installedApp);
    }

    public UpdateGameBoostAppTask(Context context, boolean addMode, InstalledApp app) {
        this.gameBoostManager = AppSettings.getInstance(context);
        this.addMode = addMode;
        this.app = app;
    }

    @Override
    public final Object runTask(Object[] params) {
        boolean result;
        if (this.addMode) {
            AppSettings gameBoostManager = this.gameBoostManager;
            InstalledApp installedApp = this.app;
            result = false;
            BaseDatabaseHelper dbHelper = gameBoostManager.dbHelper;
            ContentValues contentValues = new ContentValues();
            contentValues.put("package_name", installedApp.packageName);
            contentValues.put("timestamp", Long.valueOf(System.currentTimeMillis()));
            // insert returns -1 on failure, which includes a second row for the same package
            // because package_name is UNIQUE in the schema.
            if (dbHelper.database.getWritableDatabase().insert("game_boost_app", null, contentValues) != -1) {
                result = true;
            }
            if (result) {
                // The cache is cleared only after a write that took effect, so the cached list
                // stays in place when nothing changed.
                gameBoostManager.cachedGameBoostApps = null;
            }
        } else {
            AppSettings gameBoostManager2 = this.gameBoostManager;
            String packageName = this.app.packageName;
            result = false;
            // Success means at least one row matched the package name; removing an app that is not
            // stored yields false.
            if (gameBoostManager2.dbHelper.database.getReadableDatabase().delete("game_boost_app", "package_name=? ", new String[]{packageName}) > 0) {
                result = true;
            }
            if (result) {
                gameBoostManager2.cachedGameBoostApps = null;
            }
        }
        return Boolean.valueOf(result);
    }

    @Override
    public final void onFinish(Object taskResult) {
        if (this.callback != null && ((Boolean) taskResult).booleanValue()) {
            this.callback.onUpdated(this.app);
        }
    }
}
