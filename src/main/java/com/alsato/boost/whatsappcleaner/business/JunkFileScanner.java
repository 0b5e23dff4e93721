/*
 * Finds files whose extension matches a numeric file type under a path and adds up their sizes.
 * scanDirectory walks a directory tree, filters each non-hidden file through isMatchingFileType,
 * and appends a JunkFile for every match to the caller's list. getFileTypeNameRes maps the same
 * type numbers to string resources for display. trashPaths lists the WhatsApp locations to scan,
 * and getInstance shares one process-wide scanner.
 */
package com.alsato.boost.whatsappcleaner.business;

import android.content.Context;

import com.alsato.boost.prime.R;
import com.alsato.boost.whatsappcleaner.model.JunkFile;
import com.welvelix.common.ThinkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scanner to scan junk files.
 */
public class JunkFileScanner {

    public static final ThinkLog logger = ThinkLog.getLogger(JunkFileScanner.class);

    /**
     * Mixes directory paths with one plain file path, wallpaper.bkup; scanDirectory accepts both
     * kinds of path.
     */
    public static final List<String> trashPaths = new ArrayList<String>() {
        {
            //Trash
            add("/WhatsApp/.trash");
            //Shared
            add("/WhatsApp/.Shared");
            //Wallpaper
            add("/WhatsApp/Media/wallpaper");
            add("/WhatsApp/Backups/wallpaper.bkup");
        }
    };

    /**
     * Volatile, so a thread that sees a non-null value in the unsynchronized check of getInstance
     * also sees a fully constructed scanner.
     */
    public static volatile JunkFileScanner instance;
    public Context context;

    /**
     * Double-checked locking creates the scanner once; only the context of the first call is used,
     * and later calls ignore their argument.
     */
    public static JunkFileScanner getInstance(Context context) {
        if (instance == null) {
            synchronized (JunkFileScanner.class) {
                if (instance == null) {
                    instance = new JunkFileScanner(context);
                }
            }
        }
        return instance;
    }

    private JunkFileScanner(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }


    /**
     * Compares the lowercased name against extensions, so "Clip.MP4" matches type 1. Type 3
     * accepts only .opus, which type 4 also accepts; type 6 accepts every name, and any unlisted
     * type accepts none.
     */
    private static boolean isMatchingFileType(int type, String name) {
        switch (type) {
            case 1:
                return name.toLowerCase().endsWith(".rm")
                        || name.toLowerCase().endsWith(".3gp")
                        || name.toLowerCase().endsWith(".rmvb")
                        || name.toLowerCase().endsWith(".m4v")
                        || name.toLowerCase().endsWith(".mkv")
                        || name.toLowerCase().endsWith(".avi")
                        || name.toLowerCase().endsWith(".dat")
                        || name.toLowerCase().endsWith(".mp4")
                        || name.toLowerCase().endsWith(".wmv")
                        || name.toLowerCase().endsWith(".divx");
            case 4:
                return name.toLowerCase().endsWith(".opus")
                        || name.toLowerCase().endsWith(".amr")
                        || name.toLowerCase().endsWith(".mp3")
                        || name.toLowerCase().endsWith(".au")
                        || name.toLowerCase().endsWith(".ogg")
                        || name.toLowerCase().endsWith(".wma")
                        || name.toLowerCase().endsWith(".wav")
                        || name.toLowerCase().endsWith(".acc");
            case 2:
                return name.toLowerCase().endsWith(".jpg")
                        || name.toLowerCase().endsWith(".png")
                        || name.toLowerCase().endsWith(".jpeg")
                        || name.toLowerCase().endsWith(".bmp");
            case 3:
                return name.toLowerCase().endsWith(".opus");
            case 5:
                return name.toLowerCase().endsWith(".doc")
                        || name.toLowerCase().endsWith(".docx")
                        || name.toLowerCase().endsWith(".xls")
                        || name.toLowerCase().endsWith(".xlsx")
                        || name.toLowerCase().endsWith(".ppt")
                        || name.toLowerCase().endsWith(".pptx")
                        || name.toLowerCase().endsWith(".txt")
                        || name.toLowerCase().endsWith(".rtf")
                        || name.toLowerCase().endsWith(".chm")
                        || name.toLowerCase().endsWith(".epub")
                        || name.toLowerCase().endsWith(".pdf")
                        || name.toLowerCase().endsWith(".csv");
            case 6:
                return true;
            default:
                return false;
        }
    }

    /**
     * Uses the same type numbers as isMatchingFileType; any other number falls back to a default
     * string.
     */
    public static int getFileTypeNameRes(int type) {
        switch (type) {
            case 1:
                return R.string.a20;
            case 2:
                return R.string.a1y;
            case 3:
                return R.string.a21;
            case 4:
                return R.string.a1w;
            case 5:
                return R.string.a1x;
            case 6:
                return R.string.a1z;
            default:
                return R.string.a64;
        }
    }

    /**
     * Returns the summed length of the matched files and appends one JunkFile per match to list. A
     * path that is neither an existing directory nor a file returns 0 and adds nothing.
     */
    public long scanDirectory(int type, String path, List<JunkFile> list) {
        long totalSize = 0;
        File root = new File(path);
        if (root.exists() && root.isDirectory()) {
            File[] fs = root.listFiles();
            // listFiles returns null when the directory cannot be read, and such a directory is
            // skipped without error.
            if (fs != null) {
                for (File f : fs) {
                    if (f.isFile()) {
                        // Only hidden files are skipped; hidden subdirectories are still descended
                        // into.
                        if (f.isHidden()) {
                            //Ignore hidden files.
                            continue;
                        }
                        if (isMatchingFileType(type, f.getName())) {
                            list.add(new JunkFile(f, type, f.getName(),
                                    f.getPath(), f.length(), f.lastModified()));
                            totalSize += f.length();
                            logger.detail(f.getPath());
                        }
                    } else if (f.isDirectory()) {
                        // Each child of a subdirectory is passed back into scanDirectory, which
                        // handles it through the file branch below or as a further directory.
                        // Example with type 1: root/a.mp4 of 10 bytes and root/sub/b.MP4 of 5
                        // bytes add two entries and return 15.
                        File[] files = f.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                totalSize += scanDirectory(type, file.getPath(), list);
                            }
                        }
                    }
                }
            }
        } else if (root.isFile()) {
            if (root.isHidden()) {
                //Ignore hidden files.
            } else if (isMatchingFileType(type, root.getName())) {
                list.add(new JunkFile(root, type, root.getName(),
                        root.getPath(), root.length(), root.lastModified()));
                totalSize += root.length();
                logger.detail(root.getPath());
            }
        }

        return totalSize;
    }
}
