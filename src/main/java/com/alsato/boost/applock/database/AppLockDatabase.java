/*
 * Holds the single helper for applock.db and registers callbacks that create the locked_app and
 * break_in_report tables.
 */
package com.alsato.boost.applock.database;

import android.content.Context;

import com.welvelix.common.database.DatabaseHelper;

public class AppLockDatabase extends DatabaseHelper {

  private static AppLockDatabase instance;

  private AppLockDatabase(Context context, String databaseName) {
    // The 2 passed here is the version that both table callbacks compare against with oldVersion <
    // 2.
    super(context, databaseName, 2);
  }

  public static AppLockDatabase getInstance(Context context) {
    if (instance == null) {
      synchronized (AppLockDatabase.class) {
        if (instance == null) {
          instance = new AppLockDatabase(context, "applock.db");
        }
      }
    }
    return instance;
  }

  @Override
  public final void onInit() {
    addCallback(new CreateLockedAppTable());
    addCallback(new CreateBreakInReportTable());
  }
}
