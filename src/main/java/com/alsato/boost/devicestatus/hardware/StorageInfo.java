/*
 * Measures the primary external storage and a secondary removable volume with StatFs, reporting
 * total, free and used bytes, a usage percentage and a formatted free size. Each size is block
 * size times a block count, and used figures are total minus available. The secondary volume is
 * the first path from getExternalStoragePaths, which is consulted only when hasSecondaryStorage
 * sees at least two app-specific external directories. Errors are logged and give 0.
 */
package com.alsato.boost.devicestatus.hardware;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.RequiresApi;

import com.welvelix.common.ThinkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageInfo {
    private static final ThinkLog logger = ThinkLog.forTag(StorageInfo.class.getSimpleName());

    /**
     * For example 4096-byte blocks with 1,000,000 available give 4,096,000,000 bytes.
     */
    private static long getExternalAvailableBytes() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return blockSize * availableBlocks;
        } catch (Exception e) {
            logger.error(e);
        }
        return 0;
    }

    public static long getExternalTotalBytes() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return blockSize * totalBlocks;
        } catch (Exception e) {
            logger.error(e);
        }
        return 0;
    }

    /**
     * When no secondary volume is present, or the path list is empty and indexing it throws, the
     * result is 0.
     */
    @RequiresApi(18)
    private static long getSecondaryAvailableBytes(Context context) {
        try {
            if (hasSecondaryStorage(context)) {
                String[] externalStoragePaths = getExternalStoragePaths(context);
                StatFs stat = new StatFs(externalStoragePaths[0]);
                long blockSize = stat.getBlockSizeLong();
                long availableBlocks = stat.getAvailableBlocksLong();
                return blockSize * availableBlocks;
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return 0;
    }

    @RequiresApi(18)
    public static long getSecondaryTotalBytes(Context context) {
        try {
            if (hasSecondaryStorage(context)) {
                String[] externalStoragePaths = getExternalStoragePaths(context);
                StatFs stat = new StatFs(externalStoragePaths[0]);
                long blockSize = stat.getBlockSizeLong();
                long totalBlocks = stat.getBlockCountLong();
                return blockSize * totalBlocks;
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return 0;
    }

    /**
     * With no secondary volume both parts are 0, so the difference is 0.
     */
    public static long getSecondaryUsedBytes(Context context) {
        return getSecondaryTotalBytes(context) - getSecondaryAvailableBytes(context);
    }

    /**
     * The free space of the primary external storage, formatted for display.
     */
    public static String getAvailableSize() {
        return com.welvelix.common.util.FileSizeUtils.formatFileSize(getExternalAvailableBytes());
    }

    public static long getExternalUsedBytes() {
        return getExternalTotalBytes() - getExternalAvailableBytes();
    }

    public static int getExternalUsagePercent() {
        long total = getExternalTotalBytes();
        // Multiplying by 100 before dividing keeps integer precision: 48 GB used of 64 GB gives
        // 75. A zero total returns 0 instead of dividing by zero.
        return total != 0 ? (int) ((getExternalTotalBytes() - getExternalAvailableBytes()) * 100 / total) : 0;
    }

    /**
     * Requires the primary volume to be mounted and at least two app-specific external
     * directories, the primary plus another volume.
     */
    public static boolean hasSecondaryStorage(Context context) {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && androidx.core.content.ContextCompat.getExternalFilesDirs(context, null).length >= 2;
    }

    private static String[] getExternalStoragePaths(Context context) {
        String secondaryStorage = System.getenv("SECONDARY_STORAGE");
        List<String> storagePathList = new ArrayList<>();
        File[] externalFilesDirs = context.getExternalFilesDirs(null);
        for (File file: externalFilesDirs) {
            // Cutting at "/Android" leaves the volume root, so
            // "/storage/sdcard1/Android/data/app/files" becomes "/storage/sdcard1".
            String path = file.getPath().split("/Android")[0];

            boolean addPath = false;
            // The removable check needs API 21; on older versions only the SECONDARY_STORAGE
            // variable can admit a path, matched as a substring of its value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                addPath = Environment.isExternalStorageRemovable(file);
            }

            if (addPath ||
                    (secondaryStorage != null && secondaryStorage.contains(path))) {
                storagePathList.add(path);
            }
        }
        return storagePathList.toArray(new String[0]);
    }

}
