/*
 * Holds one process-wide helper for the similar_photo.db file at schema version 1, and registers
 * the recycle-bin table as its only table callback when initialized.
 */
package com.alsato.boost.similarphoto.database;

import android.content.Context;

import com.welvelix.common.database.DatabaseHelper;

public class SimilarPhotoDatabase extends DatabaseHelper {
    private static SimilarPhotoDatabase instance;

    private SimilarPhotoDatabase(Context context, String name) {
        super(context, name, 1);
    }

    public static SimilarPhotoDatabase getInstance(Context context) {
        // Double-checked creation: the second null test inside the lock stops two racing threads
        // from each building a helper.
        if (instance == null) {
            synchronized (SimilarPhotoDatabase.class) {
                if (instance == null) {
                    instance = new SimilarPhotoDatabase(context, "similar_photo.db");
                }
            }
        }
        return instance;
    }

    @Override
    public void onInit() {
        addCallback(new RecycleBinTable());
    }
}
