/*
 * Two-stage helpers for finding duplicate files. queryFilesBatch pages through the MediaStore
 * files table in id order, 500 rows at a time, and buckets files that still exist by size into a
 * shared map. GroupingTask then hashes one same-size bucket and keeps each hash shared by two or
 * more files as a DuplicateGroup. computeFileHash handles files over 20 MiB. The callback field
 * must be set before querying, because both the batch loop and the grouping queue poll it.
 */
package com.alsato.boost.duplicatefiles.scanner;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.alsato.boost.bigfiles.model.FileInfo;
import com.alsato.boost.common.CounterState;
import com.alsato.boost.duplicatefiles.model.DuplicateGroup;
import com.welvelix.common.TaskExecutor;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.crypto.CryptoUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描和查找重复文件。
 *
 */
public class DuplicateFileScanner {

    public static final ThinkLog log = ThinkLog.getLogger(DuplicateFileScanner.class);

    public Context context;

    /**
     * Content URI of the external volume's files table, queried by every batch.
     */
    private static final Uri filesUri = MediaStore.Files.getContentUri("external");

    public DuplicateFileScanner(Context context) {
        this.context = context;
    }

    public interface ScanCallback {
        void onProgress(int count, long size);

        boolean isCancelled();
    }

    /**
     * Dereferenced without a null check in queryFilesBatch, so it must be assigned before that
     * method runs.
     */
    public ScanCallback callback;

    /**
     * 查找所有文件并按文件大小分组放进 result。
     */
    public final CounterState queryFilesBatch(Context context, int firstFileId, LongSparseArray<List<FileInfo>> result) {
        // enabled stays false unless the query returned at least one row. count ends as the last
        // id read, which the caller passes back as firstFileId.
        CounterState counterState = new CounterState();
        // Only rows with a positive size and an id above firstFileId are selected. The appended
        // LIMIT caps each page at 500 rows in id order. For example, if a first call with 0 ends
        // at id 812, the next call asks for ids above 812.
        try (Cursor cursor = context.getContentResolver().query(filesUri, new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.DATE_ADDED,
                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.MIME_TYPE
                }, MediaStore.Files.FileColumns.SIZE + " > 0 AND " +
                        MediaStore.Files.FileColumns._ID + " > " + firstFileId,
                null,
                MediaStore.Files.FileColumns._ID + " LIMIT 500")) {

            if (cursor != null && cursor.moveToFirst()) {
                // Set as soon as a row exists, even if every row is later skipped, so paging
                // continues past a page of missing files. Only an empty page ends the loop.
                counterState.enabled = true;
                int idColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int bucketColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int sizeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                int dateAddedColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
                int displayNameColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
                int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
                do {
                    // Breaking here leaves enabled true, so the caller has to check cancellation
                    // itself to stop paging.
                    if (callback.isCancelled()) {
                        break;
                    }
                    // The id is recorded before the existence check, so skipped rows still advance
                    // the next page's start.
                    counterState.count = cursor.getInt(idColumn);
                    String path = cursor.getString(bucketColumn);
                    if (TextUtils.isEmpty(path)
                            || !new File(path).exists()) {
                        continue;
                    }
                    String displayName = cursor.getString(displayNameColumn);
                    long dateTimeInSeconds = cursor.getLong(dateAddedColumn);
                    // DATE_ADDED is in seconds. For example, 1,700 becomes 1,700,000 ms.
                    long dateAddedTimestamp = dateTimeInSeconds * 1000;
                    long size = cursor.getLong(sizeColumn);
                    String mimeType = cursor.getString(mimeTypeColumn);
                    FileInfo fileInfo = new FileInfo(path, displayName, size, dateAddedTimestamp, mimeType);
                    // The map persists across batches, so same-size files from different pages
                    // land in one list. The first file of a size creates the list.
                    if (result.get(size) != null) {
                        List<FileInfo> fileInfoList = result.get(size);
                        if (fileInfoList != null) {
                            fileInfoList.add(fileInfo);
                        } else {
                            fileInfoList = new ArrayList<>();
                            fileInfoList.add(fileInfo);
                            result.put(size, fileInfoList);
                        }
                    } else {
                        List<FileInfo> fileInfoList = new ArrayList<>();
                        fileInfoList.add(fileInfo);
                        result.put(size, fileInfoList);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed. The partly filled state is still returned, so
            // paging resumes after the last id read.
            log.error("Find file failed", e);
        }

        return counterState;
    }

    /**
     * 多线程处理文件分组。
     */
    final class GroupingTask extends TaskExecutor.Task {
        /**
         * The same-size bucket. run sorts it in place.
         */
        private List<FileInfo> files;
        /**
         * Null until run completes, which taskDone relies on to spot a task that threw.
         */
        List<DuplicateGroup> groups;

        GroupingTask(List<FileInfo> fileList) {
            files = fileList;
        }

        @Override
        public final void run() {
            // Sorting first makes files inside each resulting hash group keep FileInfo's natural
            // order.
            Collections.sort(files);
            List<DuplicateGroup> result = new ArrayList<>();
            Map<String, List<FileInfo>> fileMd5Map = new HashMap<>();

            for (FileInfo fi : files) {
                File f = new File(fi.path);
                // The file may have vanished since the query, and directories cannot be hashed.
                if (!f.exists() || f.isDirectory()) {
                    continue;
                }
                String fileHash;
                // 20 * 1048576 = 20,971,520 bytes, and only strictly larger files take the sampled
                // path.
                if (f.length() > 20 * 1048576) { // 20M
                    // 对于大于20M的文件
                    fileHash = computeFileHash(f);
                } else {
                    // 对于小于20M的文件
                    fileHash = CryptoUtils.md5File(new File(fi.path));
                }
                // The first file with a hash opens a list, and later files with the same hash
                // append to it.
                if (fileMd5Map.get(fileHash) == null) {
                    List<FileInfo> fileList = new ArrayList<>();
                    fileList.add(fi);
                    assert fileHash != null;
                    fileMd5Map.put(fileHash, fileList);
                } else {
                    List<FileInfo> sameMd5FileList = fileMd5Map.get(fileHash);
                    assert sameMd5FileList != null;
                    sameMd5FileList.add(fi);
                }
            }
            // Only hashes shared by at least two files form groups. The first file's size stands
            // for all of them, since the bucket is keyed by size.
            for (List<FileInfo> fileList : fileMd5Map.values()) {
                if (fileList != null && fileList.size() > 1) {
                    DuplicateGroup group = new DuplicateGroup(fileList.get(0).size, fileList);
                    result.add(group);
                }
            }

            // Published only after the loop completes, so a task that throws midway leaves groups
            // null.
            groups = result;
        }
    }

    /**
     * 计算大文件的MD5值。
     * @param file 要计算的文件
     * @return MD5值
     */
    @SuppressWarnings("ConstantConditions")
    private static String computeFileHash(File file) {
        // 取文件的头，尾和中间的10个字节做MD5，再加上整个文件的MD5.
        int arraySize = 10 * 3;
        // Write position in the 30-byte buffer: head at 0, tail at 10, middle at 20.
        int offset = 0;
        RandomAccessFile r = null;
        try {
            r = new RandomAccessFile(file, "r");
            byte[] array = new byte[arraySize];
            // For a 30,000,000-byte file, the reads cover bytes 0-9, then 29,999,990-29,999,999,
            // then 14,999,995-15,000,004.
            r.read(array, offset, 10);
            offset += 10;
            r.seek(file.length() - 10);
            r.read(array, offset, 10);
            offset += 10;
            r.seek(file.length() / 2 - 5);
            r.read(array, offset, 10);
            // The key is the sample's MD5 concatenated with the whole-file MD5. The whole file is
            // still read, and two files match only when both parts agree.
            return CryptoUtils.md5(array) + CryptoUtils.md5File(file);
        } catch (Exception e) {
            log.error(e);
        } finally {
            // Closes the file whether hashing succeeded or failed.
            if (r != null) {
                try {
                    r.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }

        // Reached only after an exception. The key is then the whole-file MD5 alone, without the
        // sample prefix.
        return CryptoUtils.md5File(file);
    }
}
