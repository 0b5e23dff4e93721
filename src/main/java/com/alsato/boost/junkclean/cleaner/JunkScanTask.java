/*
 * Checks one page of up to 100 rows from JunkDatabase for junk paths that exist and appends the
 * hits to a shared result list. Every row is reported to the callback before filtering. Rows
 * without the "/>_<" prefix are kept only when their first path segment, lowercased, is in the
 * given package set. Wildcard titles are checked by JunkCleanUtil, and plain ones as a path under
 * external storage. Several tasks over different offsets can fill one list because the final
 * append is locked on the class.
 */
package com.alsato.boost.junkclean.cleaner;

import android.content.Context;
import android.os.Environment;

import com.alsato.boost.junkclean.model.ScanRow;
import com.alsato.boost.junkclean.util.JunkCleanUtil;
import com.welvelix.common.ThinkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class JunkScanTask implements Runnable {

    private static final ThinkLog LOG = ThinkLog.getLogger(JunkScanTask.class);

    private Context context;
    private int startOffset;
    private List<ScanRow> results;
    private List<ScanRow> matchedFiles;
    private int pageSize;
    private Callback callback;
    private Set<String> packageNames;

    JunkScanTask(Context context, int startOffset,
                 Set<String> packages,
                 List<ScanRow> results,
                 Callback callback) {
        this.context = context.getApplicationContext();
        this.startOffset = startOffset;
        this.pageSize = 100;
        this.packageNames = packages;
        this.results = results;
        this.callback = callback;
        this.matchedFiles = new ArrayList<>();
    }

    @Override
    public void run() {
        List<ScanRow> scanRowList = JunkDatabase.getInstance(this.context).queryRows(startOffset, pageSize);
        if (scanRowList == null || scanRowList.isEmpty()) {
            return;
        }
        for (ScanRow row : scanRowList) {
            // Cancellation stops the loop but still appends the rows matched so far.
            if (callback.isCancelled()) {
                break;
            }

            callback.onFileFound(row);

            if (!row.title.startsWith("/>_<")) {
                // The search starts at 1 to skip the leading slash: "/Com.Foo/cache" gives index 8
                // and package "com.foo", while a title with no second slash uses everything after
                // its first character.
                int index = row.title.indexOf("/", 1);

                String packageName;
                if (index >= 0) {
                    packageName = row.title.substring(1, index).toLowerCase();
                } else {
                    packageName = row.title.substring(1).toLowerCase();
                }

                if (!packageNames.contains(packageName)) {
                    continue;
                }
            }

            if (JunkCleanUtil.hasWildcard(row.title)) {
                if (JunkCleanUtil.matchesPattern(row.title)) {
                    matchedFiles.add(row);
                }
                continue;
            }

            File file = new File(Environment.getExternalStorageDirectory(), row.title);
            if (file.exists()) {
                matchedFiles.add(row);
            }
        }

        synchronized (JunkScanTask.class) {
            results.addAll(matchedFiles);
        }
    }

    interface Callback {
        boolean isCancelled();

        void onFileFound(ScanRow row);
    }

}
