/*
 * Provides one shared, read-only SQLite table named jp of junk rules, unpacking it on first use
 * from a bundled raw resource. openDatabase calls getDatabaseFile, which builds the file when it
 * is absent, and then opens the file once and caches the handle. queryRows pages through rows by
 * _id, while queryByType returns up to 2000 rows with one c1 type code. Both queries convert
 * columns c2, c3 and c4 into ScanRow text with NativeLibHelper.decryptToString.
 */
package com.alsato.boost.junkclean.cleaner;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alsato.boost.common.NativeLibHelper;
import com.alsato.boost.common.RecycleBinPaths;
import com.alsato.boost.junkclean.database.JunkItemCounter;
import com.alsato.boost.junkclean.model.ScanRow;
import com.alsato.boost.junkclean.util.JunkCleanUtil;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.util.FlagUtils;
import com.welvelix.common.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

public class JunkDatabase {
    @SuppressLint("StaticFieldLeak")
    private static JunkDatabase       instance;
    static final   ThinkLog           logger = ThinkLog.getLogger(JunkDatabase.class);
    private        Context            context;
    private        SQLiteDatabase     database;
    private        JunkItemCounter dataStore;

    /**
     * Keeps the application context rather than the caller's, since the instance lives in a static
     * field.
     */
    private JunkDatabase(Context context) {
        this.context = context.getApplicationContext();
        dataStore = new JunkItemCounter();
    }

    /**
     * Double-checked creation under the class lock. The first caller's context builds the
     * instance, and contexts passed on later calls are ignored.
     */
    public static JunkDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (JunkDatabase.class) {
                if (instance == null) {
                    instance = new JunkDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the file is still missing after getDatabaseFile tried to build it.
     * Otherwise it opens the file read-only once, under the class lock, and reuses that handle for
     * every later query.
     */
    final SQLiteDatabase openDatabase() {
        File file = getDatabaseFile();
        if (!file.exists()) {
            logger.debug("Fail to get pdb!");
            return null;
        }

        if (database == null) {
            synchronized (JunkDatabase.class) {
                if (database == null) {
                    database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                            SQLiteDatabase.OPEN_READONLY);
                }
            }
        }
        return database;
    }

    /**
     * Reads at most limit rows whose _id is at least fromId, in ascending _id order. A caller can
     * page by passing the last row's itemCount, which holds its _id, plus one. Returns null when
     * the database is unavailable or no row matches. Rows whose converted title is empty are
     * dropped, so the list can be shorter than limit, or empty, even when rows exist.
     */
    final List<ScanRow> queryRows(int fromId, int limit) {
        SQLiteDatabase openDatabase = openDatabase();
        if (openDatabase == null) {
            logger.debug("Fail to get jpdb!");
            return null;
        }
        FlagUtils.setLevel(FlagUtils.isEnabled() ? 1 : 0);
        Cursor query = openDatabase
                .query("jp", null, "_id >= ?", new String[]{String.valueOf(fromId)}, null,
                        null, "_id ASC", String.valueOf(limit));
        try {
            if (query.moveToFirst()) {
                // Column indexes are looked up once per query and reused for every row.
                int idColumn = query.getColumnIndex("_id");
                int c1Column = query.getColumnIndex("c1");
                int c2Column = query.getColumnIndex("c2");
                int c3Column = query.getColumnIndex("c3");
                int c4Column = query.getColumnIndex("c4");
                int c5Column = query.getColumnIndex("c5");

                List<ScanRow> rows = new ArrayList<>(query.getCount());
                do {
                    ScanRow scanRow = new ScanRow();
                    // itemCount receives the row's _id, and groupId receives its c1 type code.
                    scanRow.itemCount = query.getInt(idColumn);
                    scanRow.groupId = query.getInt(c1Column);
                    scanRow.title = NativeLibHelper
                            .decryptToString(context, query.getString(c2Column));
                    // Rows whose decoded title is empty are skipped
                    if (!TextUtils.isEmpty(scanRow.title)) {
                        scanRow.summary = NativeLibHelper
                                .decryptToString(context, query.getString(c3Column));
                        // detail keeps the raw c4 value while filePath holds its converted form,
                        // so callers have both.
                        scanRow.detail = query.getString(c4Column);
                        scanRow.filePath = NativeLibHelper
                                .decryptToString(context, scanRow.detail);
                        // insertRow stores c5 as 1 or 0; only 1 counts as checked.
                        scanRow.checked = query.getInt(c5Column) == 1;
                        rows.add(scanRow);
                    }
                } while (query.moveToNext());
                return rows;
            }
            // An empty cursor yields null rather than an empty list.
            return null;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Uses the same column mapping as queryRows, but filters on c1, caps the result at 2000 rows
     * and keeps rows with empty titles. Returns null when there is no database or no match.
     */
    public final List<ScanRow> queryByType(int jpType) {
        SQLiteDatabase openDatabase = openDatabase();
        if (openDatabase == null) {
            logger.debug("Fail to get jpdb!");
            return null;
        }
        FlagUtils.setLevel(FlagUtils.isEnabled() ? 1 : 0);
        Cursor query = openDatabase.query("jp", null, "c1 = ? ",
                new String[]{String.valueOf(jpType)}, null, null, "_id ASC", "2000");
        try {
            if (query.moveToFirst()) {
                int idColumn = query.getColumnIndex("_id");
                int c1Column = query.getColumnIndex("c1");
                int c2Column = query.getColumnIndex("c2");
                int c3Column = query.getColumnIndex("c3");
                int c4Column = query.getColumnIndex("c4");
                int c5Column = query.getColumnIndex("c5");
                List<ScanRow> rows = new ArrayList<>(query.getCount());
                do {
                    ScanRow scanRow = new ScanRow();
                    scanRow.itemCount = query.getInt(idColumn);
                    scanRow.groupId = query.getInt(c1Column);
                    scanRow.title = NativeLibHelper
                            .decryptToString(context, query.getString(c2Column));
                    scanRow.summary = NativeLibHelper
                            .decryptToString(context, query.getString(c3Column));
                    scanRow.detail = query.getString(c4Column);
                    scanRow.filePath = NativeLibHelper
                            .decryptToString(context, scanRow.detail);
                    scanRow.checked = query.getInt(c5Column) == 1;
                    rows.add(scanRow);
                } while (query.moveToNext());
                return rows;
            }
            return null;
        } finally {
            if (query != null) {
                query.close();
            }
        }
    }

    /**
     * Returns the expected file even when building it failed, leaving the existence check to
     * openDatabase. When the file is missing, every other entry in its parent directory is deleted
     * before unpacking, or the directory is created if it does not exist.
     */
    private File getDatabaseFile() {
        File jpFile = RecycleBinPaths.getJpFile(context, "jp_20180921185809");
        if (jpFile.exists()) {
            return jpFile;
        }
        // The second existence check under the class lock keeps two threads from unpacking at
        // once. A thread that waited on the lock finds the file already built and skips the work.
        synchronized (JunkDatabase.class) {
            if (!jpFile.exists()) {
                File parentFile = jpFile.getParentFile();

                if (parentFile.exists()) {
                    JunkCleanUtil.deleteDirContents(parentFile);
                } else {
                    if (!parentFile.mkdirs()) {
                        logger.debug("Fail to make dir, path: " + parentFile.getAbsolutePath());
                    }
                }
                if (!unpackDatabase(jpFile)) {
                    logger.debug("Fail to prepare jp");
                }
            }
        }

        return jpFile;
    }

    /**
     * Builds the jp database in a temporary file from the bundled raw resource,
     * then renames it to the given file.
     */
    private boolean unpackDatabase(File file) {
        // Writing to the .temp sibling means the final name appears only once the import has
        // finished and the rename has succeeded. An IOException or SQLException returns false
        // before any rename.
        File file2 = new File(file.getAbsolutePath() + ".temp");
        SQLiteDatabase openOrCreateDatabase = null;
        BufferedReader bufferedReader = null;
        try {
            ZipInputStream zipInputStream = new ZipInputStream(
                    new XorInputStream(this.context.getResources().openRawResource(R.raw.b)));
            bufferedReader = new BufferedReader(new InputStreamReader(zipInputStream));
            openOrCreateDatabase = SQLiteDatabase.openOrCreateDatabase(file2, null);
            // Schema: c1 holds the type, c2 the key, c3 the value, c4 the extra field (indexed for
            // lookups by c4), and c5 the enabled flag, which defaults to 1.
            openOrCreateDatabase.execSQL(
                    "CREATE TABLE IF NOT EXISTS `jp` (_id INTEGER PRIMARY KEY AUTOINCREMENT, c1 INTEGER NOT NULL, c2 TEXT NOT NULl, c3 TEXT, c4 TEXT, c5 INTEGER NOT NULL DEFAULT 1)");
            openOrCreateDatabase.execSQL("CREATE INDEX IF NOT EXISTS jppnIndex ON jp (c4);");
            // Positions the zip stream at its first entry, whose text lines are read as rows;
            // reading before this call would yield no entry data.
            zipInputStream.getNextEntry();
            FlagUtils.setLevel(FlagUtils.isEnabled() ? 1 : 0);
            try {
                // All inserts share one transaction. It is committed only when the whole stream is
                // read without an exception; otherwise endTransaction rolls it back.
                openOrCreateDatabase.beginTransaction();
                ParsedRow parsedRow = new ParsedRow();
                // Each line is a type followed by space-separated fields:
                // types 1 and 2 have five fields, type 3 four and type 4 three
                while (true) {
                    StringBuilder stringBuilder;
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    // For example, the line "3 a b 1" splits into four fields and gives type 3,
                    // key a, value b, no extra and enabled true. A type 3 line with five fields is
                    // skipped without logging.
                    String[] split = readLine.split(" ");
                    if (split.length > 0) {
                        // A non-numeric first field throws NumberFormatException. The catch below
                        // does not handle it, so it leaves the method after the finally blocks
                        // roll back and close the database.
                        int parseInt = Integer.parseInt(split[0]);
                        if (parseInt == 1 || parseInt == 2) {
                            if (split.length == 5) {
                                parsedRow.type = parseInt;
                                parsedRow.key = split[1];
                                parsedRow.value = split[2];
                                parsedRow.extra = split[3];
                                parsedRow.enabled = "1".equals(split[4]);
                                // insertOrThrow raises SQLException when an insert fails, so this
                                // log runs only for a non-positive row id.
                                if (insertRow(openOrCreateDatabase, parsedRow) <= 0) {
                                    ThinkLog thinkLog = logger;
                                    stringBuilder = new StringBuilder("Fail to parse, line: ");
                                    stringBuilder.append(readLine);
                                    thinkLog.debug(stringBuilder.toString());
                                }
                            }
                        } else if (parseInt == 3) {
                            if (split.length == 4) {
                                parsedRow.type = parseInt;
                                parsedRow.key = split[1];
                                parsedRow.value = split[2];
                                // The ParsedRow is reused across lines, so fields a type does not
                                // use are set to null to keep an earlier line's values out of this
                                // row.
                                parsedRow.extra = null;
                                parsedRow.enabled = "1".equals(split[3]);
                                if (insertRow(openOrCreateDatabase, parsedRow) <= 0) {
                                    ThinkLog thinkLog = logger;
                                    stringBuilder = new StringBuilder("Fail to parse, line: ");
                                    stringBuilder.append(readLine);
                                    thinkLog.debug(stringBuilder.toString());
                                }
                            }
                        } else if (parseInt == 4 && split.length == 3) {
                            parsedRow.type = parseInt;
                            parsedRow.key = split[1];
                            parsedRow.value = null;
                            parsedRow.extra = null;
                            parsedRow.enabled = "1".equals(split[2]);
                            if (insertRow(openOrCreateDatabase, parsedRow) <= 0) {
                                ThinkLog thinkLog = logger;
                                stringBuilder = new StringBuilder("Fail to parse, line: ");
                                stringBuilder.append(readLine);
                                thinkLog.debug(stringBuilder.toString());
                            }
                        }
                    }
                }
                openOrCreateDatabase.setTransactionSuccessful();
            } finally {
                openOrCreateDatabase.endTransaction();
            }
        } catch (IOException | SQLException e) {
            logger.error(e);
            return false;
        } finally {
            if (openOrCreateDatabase != null) {
                openOrCreateDatabase.close();
            }
            IoUtils.closeQuietly(bufferedReader);
        }
        // The rename happens only after the finally block has closed the database. A failed rename
        // is logged and returned as false, leaving the .temp file where it is.
        boolean renameTo = file2.renameTo(file);
        if (!renameTo) {
            ThinkLog renameLogger = logger;
            StringBuilder stringBuilder2 = new StringBuilder("Failed to rename file, ");
            stringBuilder2.append(file2.getAbsolutePath());
            stringBuilder2.append(" -> ");
            stringBuilder2.append(file.getAbsolutePath());
            renameLogger.debug(stringBuilder2.toString());
        }
        return renameTo;
    }

    /**
     * An empty value or extra is left out of the ContentValues, so c3 and c4 stay NULL for those
     * rows. Returns the new row id.
     */
    private static long insertRow(SQLiteDatabase database, ParsedRow parsedRow) {
        FlagUtils.setLevel(FlagUtils.isEnabled() ? 1 : 0);
        ContentValues contentValues = new ContentValues();
        contentValues.put("c1", parsedRow.type);
        contentValues.put("c2", parsedRow.key);
        if (!TextUtils.isEmpty(parsedRow.value)) {
            contentValues.put("c3", parsedRow.value);
        }
        if (!TextUtils.isEmpty(parsedRow.extra)) {
            contentValues.put("c4", parsedRow.extra);
        }
        contentValues.put("c5", parsedRow.enabled ? 1 : 0);
        return database.insertOrThrow("jp", null, contentValues);
    }

    /**
     * A mutable holder refilled for each parsed line before insertRow copies its fields into
     * ContentValues.
     */
    final class ParsedRow {
        int     type;
        String  key;
        String  value;
        String  extra;
        boolean enabled;
    }
}
