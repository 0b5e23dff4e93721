package com.alsato.boost.bigfiles;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The "media" provider for tests: a MediaStore.Files table in memory, which the file scanners query
 * with SQL selections and "_id LIMIT n" orders.
 */
public class FakeMediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    public static FakeMediaProvider install() {
        return Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
    }

    /** Records a file as MediaStore would, with the given size and age in days. */
    public void addFile(File file, long size, int ageDays, String mimeType) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_size", size);
        values.put("date_added", (System.currentTimeMillis() - ageDays * 86400000L) / 1000);
        values.put("_display_name", file.getName());
        values.put("mime_type", mimeType);
        db.insert("files", null, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER,"
                + " date_added INTEGER, _display_name TEXT, mime_type TEXT, width INTEGER DEFAULT 0, height INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
