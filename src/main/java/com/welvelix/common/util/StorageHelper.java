package com.welvelix.common.util;

import android.content.Context;
import android.os.Environment;

import com.welvelix.common.ApplicationHolder;
import com.welvelix.common.storage.StoragePath;
import com.welvelix.common.storage.StorageType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes the app can walk: the primary external storage first, then each removable
 * volume (SD card) found through the app's external files directories.
 */
public final class StorageHelper {

    private StorageHelper() {
    }

    public static List<StoragePath> getStoragePaths() {
        List<StoragePath> paths = new ArrayList<>();
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        paths.add(new StoragePath(StorageType.ExternalStorage, primary));
        Context context = ApplicationHolder.application;
        if (context == null) {
            return paths;
        }
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return paths;
        }
        for (File dir : dirs) {
            if (dir == null || !Environment.isExternalStorageRemovable(dir)) {
                continue;
            }
            // "/storage/XXXX-XXXX/Android/data/<pkg>/files" is on the volume "/storage/XXXX-XXXX".
            String root = dir.getAbsolutePath().split("/Android")[0];
            if (!root.equals(primary)) {
                paths.add(new StoragePath(StorageType.SdCard, root));
            }
        }
        return paths;
    }
}
