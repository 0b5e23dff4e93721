/*
 * Provides a base SQLiteOpenHelper in which subclasses supply schema setup as Callback objects
 * registered from onInit. Database creation and upgrades are passed to every registered callback
 * in the order they were added. Each writable connection gets foreign key enforcement switched on
 * when it opens. Callbacks must be registered before the database is first opened, because
 * SQLiteOpenHelper runs onCreate or onUpgrade at that point.
 */
package com.welvelix.common.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvelix.common.ThinkLog;

import java.util.LinkedList;
import java.util.List;

public abstract class DatabaseHelper extends SQLiteOpenHelper {

    private static final ThinkLog logger = ThinkLog.forTag(ThinkLog.DownCast("250E1C011B253E02031F012D"));

    private final List<Callback> callbacks = new LinkedList<>();
    private final List<Object> pendingItems = new LinkedList<>();

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);

        // onInit runs inside this constructor, before the subclass constructor body, so any
        // subclass fields it reads are not yet assigned. Callbacks should be added here.
        onInit();
    }

    protected final void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    protected abstract void onInit();

    public interface Callback {

        void onCreate2(SQLiteDatabase db);

        /**
         * Only the old version is passed. The new one is always the version given to the
         * constructor.
         */
        void onUpgrade2(SQLiteDatabase db, int oldVersion);

    }

    /**
     * Declares no methods, so its subclasses still have to implement both callback methods.
     */
    public static abstract class EmptyCallback implements Callback {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
            Cursor c = db.rawQuery("PRAGMA foreign_keys", null);
            if (c.moveToFirst()) {
                int foreignKeySupport = c.getInt(0);
                logger.detail("SQLite foreign key support (1 is on, 0 is off): " + foreignKeySupport);
            } else {
                logger.detail("SQLite foreign key support NOT AVAILABLE");
            }
            if (!c.isClosed()) {
                c.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        logger.detail("DataHelper.OpenHelper onCreate database");

        // 调用回调
        for (Callback callback : callbacks) {
            // Callbacks run in the order addCallback received them.
            callback.onCreate2(db);
        }

        for (Object item : pendingItems) {
        }

        for (Callback callback : callbacks) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.detail("SQLiteOpenHelper onUpgrade, " + oldVersion + " -> " + newVersion);
        // 升级时先调用回调
        for (Callback callback : callbacks) {
            // Each callback is called once with the old version and must choose its own steps. For
            // example, when upgrading from 1 to 3, a single call gets 1 and has to apply both the
            // version 2 and the version 3 changes.
            callback.onUpgrade2(db, oldVersion);
        }

        for (Object item : pendingItems) {
        }

        for (Callback callback : callbacks) {
        }
    }
}
