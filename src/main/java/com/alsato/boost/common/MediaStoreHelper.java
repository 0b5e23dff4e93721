package com.alsato.boost.common;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.alsato.boost.junkclean.cleaner.JunkFileCallback;
import com.alsato.boost.junkclean.model.PathSize;

import java.util.HashSet;
import java.util.Set;

/**
 * Media store queries and rescans for the cleaners.
 */
public final class MediaStoreHelper {

    private MediaStoreHelper() {
    }

    /**
     * Asks the media scanner to bring the given paths up to date, so moved or deleted files leave
     * the media index and restored ones come back.
     */
    public static void scanFiles(Context context, String[] paths) {
        if (paths == null || paths.length == 0) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
    }

    /**
     * The paths of the image thumbnails the media store knows of.
     */
    public static Set<String> getThumbnailPaths(Context context) {
        Set<String> paths = new HashSet<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Thumbnails.DATA}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null) {
                    paths.add(path);
                }
            }
        } catch (SecurityException e) {
            // Without storage access no thumbnail is known.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    /**
     * Reports every file the media store lists under rootPath whose name ends with suffix (".apk",
     * ".log"), with its size, until the callback is cancelled. Nothing is deleted here; the caller
     * decides what to do with each file.
     */
    public static void deleteObsoleteApks(Context context, String rootPath, String suffix, JunkFileCallback callback) {
        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE},
                    MediaStore.Files.FileColumns.DATA + " LIKE ?",
                    new String[]{rootPath + "%" + suffix}, null);
            while (cursor != null && cursor.moveToNext()) {
                if (callback.isCancelled()) {
                    return;
                }
                String path = cursor.getString(0);
                if (path != null && path.endsWith(suffix)) {
                    callback.onFile(new PathSize(path, cursor.getLong(1)));
                }
            }
        } catch (SecurityException e) {
            // Without storage access nothing is reported.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
