/*
 * Finds large files through the MediaStore files table and reports each one to a listener.
 * scanBigFiles pages through the table by ascending _id, 500 rows per query. It feeds the last id
 * of each page back in as the lower bound until a query returns no rows. Each row whose path still
 * exists on disk becomes a FileInfo passed to onFileFound on the calling thread. The singleton
 * from getInstance holds only the application context, while the scan methods are static and take
 * a Context on each call.
 */
package com.alsato.boost.bigfiles.scan;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.alsato.boost.bigfiles.model.FileFoundListener;
import com.alsato.boost.bigfiles.model.FileInfo;
import com.alsato.boost.common.CounterState;
import com.welvelix.common.ThinkLog;

import java.io.File;

public class FileScanner {
    private static final ThinkLog LOG = ThinkLog.getLogger(FileScanner.class);
    /**
     * Content URI of the external volume's files table, the only source these queries read.
     */
    private static final Uri mediaUri = MediaStore.Files.getContentUri("external");
    private static volatile FileScanner instance;
    private Context appContext;

    /**
     * Double-checked locking on the volatile field: the first caller's application context is
     * kept, and contexts passed in later calls are ignored.
     */
    public static FileScanner getInstance(Context ctx) {
        if (instance == null) {
            synchronized (FileScanner.class) {
                if (instance == null) {
                    instance = new FileScanner(ctx.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private FileScanner(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * 扫描大文件
     */
    public static void scanBigFiles(Context context, long minFileSize, long minLastModifyTime, FileFoundListener listener) {
        Context appCtx = context.getApplicationContext();
        CounterState counterState = queryFilePage(appCtx, minFileSize, minLastModifyTime, 0, listener);

        // enabled is true only when the last page returned at least one row, and count holds the
        // highest _id read, so each round starts after it. Example: a page that ends at _id 812
        // makes the next query ask for _id > 812.
        while (counterState.enabled) {
            counterState = queryFilePage(context, minFileSize, minLastModifyTime, counterState.count, listener);
        }
    }

    /**
     * 查询 _id 大于 plus 的大文件列表（每次最多 500 条，用于扫描大文件）
     *
     * @return 状态信息
     */
    private static CounterState queryFilePage(Context appContext, long minFileSize, long minLastModifyTime, int plus, FileFoundListener listener) {

        final String LIMIT = "LIMIT";
        int pages = 500;

        // 开始扫描
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.MIME_TYPE};

        CounterState counterState = new CounterState();

        String selection;
        String[] selectionArgs;

        // An age of zero or below turns off the date filter, leaving only the size and _id
        // conditions.
        if (minLastModifyTime <= 0) {
            // minFileSize is written into the SQL text as a number, while the paging bound goes
            // through selectionArgs.
            selection = MediaStore.Files.FileColumns.SIZE + " > " + minFileSize + " AND " +
                    MediaStore.Files.FileColumns._ID + " > ?";

            selectionArgs = new String[]{String.valueOf(plus)};
        } else {
            // DATE_ADDED is stored in seconds, so the cutoff is built in milliseconds and then
            // divided by 1000. Example: a minLastModifyTime of 604800000 (seven days) keeps only
            // files added more than seven days before now.
            long threPostTime = System.currentTimeMillis() - minLastModifyTime;
            selection = MediaStore.Files.FileColumns.SIZE + " > " + minFileSize + " AND " +
                    MediaStore.Files.FileColumns.DATE_ADDED + " < " + threPostTime / 1000 + " AND " +
                    MediaStore.Files.FileColumns._ID + " > ?";

            selectionArgs = new String[]{String.valueOf(plus)};
        }

        // The sort order string becomes "_id LIMIT 500", so rows come back in ascending _id order,
        // at most 500 per query; try-with-resources closes the cursor.
        try (Cursor mediaCursor = appContext.getContentResolver()
                .query(mediaUri, projection, selection, selectionArgs, MediaStore.Files.FileColumns._ID +
                        " " + LIMIT + " " + pages)) {

            if (mediaCursor != null) {
                if (mediaCursor.moveToFirst()) {
                    counterState.enabled = true;
                    int idIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                    int dataIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    int sizeIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                    int dateIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
                    int displayIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                    int mimeIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);

                    do {
                        // count is set before the existence check, so rows for files that no
                        // longer exist still move the paging bound forward.
                        counterState.count = mediaCursor.getInt(idIndex);
                        String filePath = mediaCursor.getString(dataIndex);
                        if (!new File(filePath).exists()) {
                            continue;
                        }

                        String display = mediaCursor.getString(displayIndex);
                        long lastDate = mediaCursor.getLong(dateIndex);
                        long fileSize = mediaCursor.getLong(sizeIndex);
                        String mimeType = mediaCursor.getString(mimeIndex);

                        // The seconds from DATE_ADDED are scaled back to milliseconds for
                        // FileInfo.
                        FileInfo fileInfo = new FileInfo(filePath, display, fileSize, lastDate * 1000, mimeType);
                        listener.onFileFound(fileInfo);

                    } while (mediaCursor.moveToNext());
                }
            }

        } catch (Exception e) {
            // Any failure, including one thrown by the listener, is logged, and the state reached
            // so far is still returned; if rows were read before the failure, paging goes on from
            // the last id read.
            LOG.error("Find file failed", e);
        }

        return counterState;
    }
}
