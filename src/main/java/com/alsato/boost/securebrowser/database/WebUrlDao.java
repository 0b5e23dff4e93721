/*
 * Reads and updates the web_url table through the shared database. getAll and getByUrl query the
 * projection from getColumns and map each row with fromCursor; the favicon blob is left out of
 * that projection and is read and written separately by row id through getFavIcon and setFavIcon.
 * Each method closes any cursor it opens before returning.
 */
package com.alsato.boost.securebrowser.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.alsato.boost.common.appnamedb.BaseDatabaseHelper;
import com.alsato.boost.securebrowser.core.BitmapConverter;
import com.alsato.boost.securebrowser.model.WebUrl;

import java.util.ArrayList;
import java.util.List;

public final class WebUrlDao extends BaseDatabaseHelper {

    public WebUrlDao(Context context) {
        super(context, SecureBrowserDatabase.getInstance(context));
    }

    /**
     * Omits the fav_icon blob so list queries don't load image bytes; fromCursor needs every
     * column listed here.
     */
    private static String[] getColumns() {
        return new String[]{"_id", WebUrl.COLUMN_URL, WebUrl.COLUMN_TITLE, WebUrl.COLUMN_FAV_ICON_URL, WebUrl.COLUMN_SCREENSHOT_NAME, WebUrl.COLUMN_CREATE_TIME_UTC, WebUrl.COLUMN_VISIT_COUNT, WebUrl.COLUMN_LAST_VISIT_TIME_UTC};
    }

    /**
     * Rows come newest created first; an empty table yields an empty list, never null.
     */
    public final List<WebUrl> getAll() {
        SQLiteDatabase db = database.getReadableDatabase();
        List<WebUrl> webUrls = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query(WebUrl.TABLE_NAME,
                    getColumns(),
                    null, null, null, null, WebUrl.COLUMN_CREATE_TIME_UTC + " DESC");
            // moveToFirst is false on an empty result, so the loop is skipped.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    WebUrl webUrl = fromCursor(cursor);
                    webUrls.add(webUrl);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return webUrls;
    }

    /**
     * Returns null for a null url or no match. url is not unique in web_url and no order is given,
     * so with duplicates whichever row the query returns first is used.
     */
    @Nullable
    public final WebUrl getByUrl(@Nullable String url) {
        if (url == null) {
            return null;
        }
        SQLiteDatabase db = database.getReadableDatabase();
        WebUrl webUrl = null;
        Cursor cursor = null;
        try {
            cursor = db.query(WebUrl.TABLE_NAME,
                    getColumns(),
                    WebUrl.COLUMN_URL + " = ?", new String[]{url}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                webUrl = fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return webUrl;
    }

    /**
     * Returns null when no row has this id or when its fav_icon column is NULL.
     */
    @Nullable
    public final byte[] getFavIcon(long id) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = null;
        byte[] bytes = null;
        try {
            cursor = db.query(WebUrl.TABLE_NAME,
                    new String[]{WebUrl.COLUMN_FAV_ICON},
                    "_id=?", new String[]{String.valueOf(id)},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                bytes = cursor.getBlob(cursor.getColumnIndexOrThrow(WebUrl.COLUMN_FAV_ICON));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bytes;
    }

    /**
     * Only updates an existing row matched by _id; with no such row nothing is written and no row
     * is inserted.
     */
    public final void setFavIcon(long id, Bitmap favIcon) {
        ContentValues values = new ContentValues();
        values.put(WebUrl.COLUMN_FAV_ICON, BitmapConverter.toPngBytes(favIcon));

        SQLiteDatabase db = database.getWritableDatabase();
        db.update(WebUrl.TABLE_NAME, values, WebUrl.COLUMN_ID + "=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Maps the cursor's current row; getColumnIndexOrThrow throws if a column is missing, so the
     * cursor must use the getColumns projection.
     */
    private static WebUrl fromCursor(Cursor cursor) {
        WebUrl webUrl = new WebUrl();

        webUrl.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        webUrl.url = cursor.getString(cursor.getColumnIndexOrThrow(WebUrl.COLUMN_URL));
        webUrl.title = cursor.getString(cursor.getColumnIndexOrThrow(WebUrl.COLUMN_TITLE));
        webUrl.favIconUrl = cursor.getString(cursor.getColumnIndexOrThrow(WebUrl.COLUMN_FAV_ICON_URL));
        webUrl.createTimeUtc = cursor.getLong(cursor.getColumnIndexOrThrow(WebUrl.COLUMN_CREATE_TIME_UTC));
        webUrl.visitCount = cursor.getInt(cursor.getColumnIndexOrThrow(WebUrl.COLUMN_VISIT_COUNT));
        webUrl.lastVisitTimeUtc = cursor.getLong(cursor.getColumnIndexOrThrow(WebUrl.COLUMN_LAST_VISIT_TIME_UTC));

        webUrl.screenshotName = cursor.getString(cursor.getColumnIndexOrThrow(WebUrl.COLUMN_SCREENSHOT_NAME));

        return webUrl;
    }
}
