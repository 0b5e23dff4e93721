package com.alsato.boost.common;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its own files: logs and the unpacked junk database in internal storage, and
 * the recycle bins on external storage, the volume the recycled files are moved from (a rename
 * cannot cross volumes).
 */
public final class RecycleBinPaths {

    private RecycleBinPaths() {
    }

    /**
     * The log directory; crash.log is written there too.
     */
    public static File getLogFile(Context context) {
        return ensureDir(new File(context.getFilesDir(), "logs"));
    }

    /**
     * A file in the directory reserved for the junk database, which its owner empties before
     * unpacking.
     */
    public static File getJpFile(Context context, String name) {
        return new File(new File(context.getFilesDir(), "jp"), name);
    }

    public static File getRecycleBinDir(Context context) {
        return ensureDir(new File(getExternalRoot(context), "recycle_bin"));
    }

    public static File getPhotoRecycleFile(Context context, String uuid) {
        return new File(getRecycleBinDir(context), uuid);
    }

    public static File getRecycledFile(Context context, String uuid) {
        return getPhotoRecycleFile(context, uuid);
    }

    public static File getWhatsappRecycleBinDir(Context context) {
        return ensureDir(new File(getExternalRoot(context), "whatsapp_recycle_bin"));
    }

    public static File getWhatsappRecycleFile(Context context, String uuid) {
        return new File(getWhatsappRecycleBinDir(context), uuid);
    }

    private static File getExternalRoot(Context context) {
        // Null when external storage is not mounted; internal storage is used then.
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    private static File ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
