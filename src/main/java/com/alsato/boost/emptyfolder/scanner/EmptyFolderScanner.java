/*
 * Walks a folder tree depth first and adds each folder that has no files, directly or in any
 * subfolder, to a list supplied by the caller. It reports the list size through the listener each
 * time the list grows. A folder counts as empty only if all of its subfolders are empty too, so a
 * chain of nested empty folders is listed at every level, deepest first.
 */
package com.alsato.boost.emptyfolder.scanner;

import android.content.Context;
import android.os.Environment;

import com.alsato.boost.emptyfolder.EmptyFolderPrefs;
import com.alsato.boost.emptyfolder.model.EmptyFolderItem;
import com.alsato.boost.emptyfolder.util.StorageUtils;
import com.welvelix.common.ThinkLog;

import java.io.File;
import java.util.List;

public class EmptyFolderScanner {

    private static final ThinkLog LOG = ThinkLog.getLogger(EmptyFolderScanner.class);
    /**
     * Compared case-insensitively against each child path in scanFolder so the Android folder can
     * be skipped.
     */
    private static final String ANDROID_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "android";
    public Context context;
    /**
     * Read once in the constructor, so a later change to the preference applies only to scanners
     * created afterwards.
     */
    private boolean needScanAndroidFolder;

    public EmptyFolderScanner(Context context) {
        this.context = context;
        this.needScanAndroidFolder = EmptyFolderPrefs.needScanAndroidFolder(context);
    }

    public final boolean scanFolder(File folder, boolean isSdFolder, List<EmptyFolderItem> willDeletingList, ScanProgressListener listener) {
        boolean isEmpty = true;
        // listFiles returns null for a folder it cannot list, and that case is treated as empty.
        File[] files = folder.listFiles();

        if (files != null) {
            for (File file : files) {
                // On cancel the loop stops early, but isEmpty keeps its value so far, so a partly
                // scanned folder can still be added.
                if (listener.isCancelled()) {
                    break;
                }

                // A skipped Android folder counts as content, so its parent is never reported as
                // empty.
                if ((needScanAndroidFolder || !file.getAbsolutePath().toLowerCase().equals(ANDROID_FOLDER_PATH.toLowerCase()))) {
                    if (file.isFile()) {
                        isEmpty = false;
                    } else {
                        // Empty subfolders are added during recursion even when this folder ends
                        // up non-empty. For example, a/ holding file f and empty b/ yields only b.
                        if (!scanFolder(file, isSdFolder, willDeletingList, listener)) {
                            isEmpty = false;
                        }
                    }
                } else {
                    isEmpty = false;
                }
            }
        }

        if (isEmpty) {
            if (!isSdFolder) {
                willDeletingList.add(new EmptyFolderItem(folder.getAbsolutePath(), false));
                listener.onProgress(willDeletingList.size());
                LOG.detail("Find file, " + folder.getAbsolutePath());
            } else {
                // An SD-card folder is listed only if a document for it resolves under the stored
                // tree URI, but the method still returns true, so its parent can still count as
                // empty.
                if (StorageUtils.getDocumentFile(context, folder, EmptyFolderPrefs.getSdcardTopTreeUri(context)) != null) {
                    willDeletingList.add(new EmptyFolderItem(folder.getAbsolutePath(), true));

                    listener.onProgress(willDeletingList.size());
                    LOG.detail("Find file, " + folder.getAbsolutePath());
                }
            }
        }
        return isEmpty;
    }
}
