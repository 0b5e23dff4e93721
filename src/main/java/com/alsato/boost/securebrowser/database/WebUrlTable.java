/*
 * Creates the web_url table in onCreate2 from WebUrl's column constants, the same names WebUrlDao
 * queries. Unlike browser_history, url is not unique here. visit_count defaults to 0, while both
 * timestamps must be supplied on insert, and fav_icon stores image bytes as a BLOB. onUpgrade2 is
 * empty, so upgrades leave this table unchanged.
 */
package com.alsato.boost.securebrowser.database;

import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.securebrowser.model.WebUrl;
import com.welvelix.common.database.DatabaseHelper;

public final class WebUrlTable extends DatabaseHelper.EmptyCallback {

    @Override
    public final void onCreate2(SQLiteDatabase db) {
        StringBuilder createTableSqlBuilder = new StringBuilder();

        createTableSqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
        createTableSqlBuilder.append(WebUrl.TABLE_NAME);
        createTableSqlBuilder.append(" (");
        createTableSqlBuilder.append(WebUrl.COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");

        // No UNIQUE constraint, so the same url can be stored in several rows.
        createTableSqlBuilder.append(WebUrl.COLUMN_URL).append(" TEXT NOT NULL, ");
        createTableSqlBuilder.append(WebUrl.COLUMN_TITLE).append(" TEXT, ");
        createTableSqlBuilder.append(WebUrl.COLUMN_SCREENSHOT_NAME).append(" TEXT, ");

        createTableSqlBuilder.append(WebUrl.COLUMN_FAV_ICON).append(" BLOB, ");
        createTableSqlBuilder.append(WebUrl.COLUMN_FAV_ICON_URL).append(" TEXT, ");

        // Inserts may omit the visit count; it starts at 0.
        createTableSqlBuilder.append(WebUrl.COLUMN_VISIT_COUNT).append(" INTEGER NOT NULL DEFAULT 0, ");

        // NOT NULL with no default: an insert missing either timestamp fails.
        createTableSqlBuilder.append(WebUrl.COLUMN_LAST_VISIT_TIME_UTC).append(" INTEGER NOT NULL, ");
        createTableSqlBuilder.append(WebUrl.COLUMN_CREATE_TIME_UTC).append(" INTEGER NOT NULL");

        createTableSqlBuilder.append(");");

        db.execSQL(createTableSqlBuilder.toString());
    }

    @Override
    public final void onUpgrade2(SQLiteDatabase db, int oldVersion) {
    }
}
