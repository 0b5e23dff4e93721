/*
 * Runs a large-file scan on a background task and hands the collected results to an optional
 * callback. The constructor stores the application context and the two selector values. runTask
 * turns them into a size threshold and an age threshold through FileTypeHelper and passes a
 * listener to FileScanner.scanBigFiles that appends each found file to a local list. The list is
 * returned after scanBigFiles returns, and onFinish passes it to the callback; onStart signals the
 * scan beginning first.
 */
package com.alsato.boost.bigfiles.scan2;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alsato.boost.bigfiles.model.FileFoundListener;
import com.alsato.boost.bigfiles.model.FileInfo;
import com.alsato.boost.bigfiles.scan.FileScanner;
import com.alsato.boost.bigfiles.scan.FileTypeHelper;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件扫描异步任务
 */
public class FileScanTask extends BaseAsyncTask<Void, FileInfo, List<FileInfo>> {

    static final ThinkLog logger = ThinkLog.getLogger(FileScanTask.class);

    @SuppressLint("StaticFieldLeak")
    private Context appContext;

    private int fileType;
    private int sortOrder;
    /**
     * Must be set before execution for onScanStarted and onScanFinished to fire; null silences
     * both.
     */
    public ScanCallback callback;

    private FileScanner fileManager;

    @Override
    public final void onStart() {
        if (callback != null) {
            callback.onScanStarted();
        }
    }

    /**
     * fileType selects the size threshold and sortOrder the age threshold; each match is logged
     * and appended in the order scanBigFiles reports it, with no sorting here.
     */
    @Override
    public final List<FileInfo> runTask(Void[] params) {
        final List<FileInfo> list = new ArrayList<>();
        FileScanner.scanBigFiles(appContext, FileTypeHelper.getSizeThreshold(fileType), FileTypeHelper
                .getAgeThreshold(sortOrder), new FileFoundListener() {
            @Override
            public void onFileFound(FileInfo file) {
                logger.detail("==> onFound: " + file.path + " ," + file.getName() + ", size: " + file.size);
                list.add(file);
            }
        });
        return list;
    }

    /**
     * getApplicationContext means the task keeps no reference to the caller's Activity.
     */
    public FileScanTask(Context context, int fileType, int sortOrder) {
        appContext = context.getApplicationContext();
        fileManager = FileScanner.getInstance(appContext);
        this.fileType = fileType;
        this.sortOrder = sortOrder;
    }

    @Override
    public final void onFinish(List<FileInfo> o) {
        if (callback != null) {
            callback.onScanFinished(o);
        }
    }

    public interface ScanCallback {
        void onScanStarted();

        void onScanFinished(List<FileInfo> files);
    }

}
