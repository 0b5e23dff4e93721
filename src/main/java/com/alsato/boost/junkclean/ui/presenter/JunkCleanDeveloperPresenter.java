/*
 * Offers two developer operations for a view. scanDeveloperJunk queries JunkDatabase with types 2,
 * then 1, then 3 on a worker thread, makes a directory with a 10 MB test.log for each row title
 * under external storage, and then posts showScanFinished. createTestLogs runs an
 * EmptyFolderCleaner whose listener forwards paths and counts to the view. onViewAttached must
 * create the Handler before either runs, and onViewDetached sets the volatile stopped flag, clears
 * the Handler and cancels the cleaner.
 */
package com.alsato.boost.junkclean.ui.presenter;

import android.os.Environment;
import android.os.Handler;

import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.junkclean.cleaner.JunkDatabase;
import com.alsato.boost.junkclean.cleaner.task.EmptyFolderCleaner;
import com.alsato.boost.junkclean.model.ScanRow;
import com.alsato.boost.junkclean.ui.contract.JunkCleanDeveloperContract;
import com.alsato.boost.junkclean.util.JunkCleanUtil;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.MvpView;
import com.welvelix.common.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class JunkCleanDeveloperPresenter extends BasePresenter implements JunkCleanDeveloperContract.Presenter {

    private static final ThinkLog logger = ThinkLog.getLogger(JunkCleanDeveloperPresenter.class);

    /**
     * It is written by onViewDetached and read by the worker loops, hence volatile; nothing clears
     * it, so this instance creates no logs after a detach.
     */
    private volatile boolean stopped = false;
    /**
     * Created by onViewAttached on the attaching thread, so worker posts run on that thread.
     */
    private Handler handler;

    private EmptyFolderCleaner cleaner;

    /**
     * Both callbacks look up the view when they run and drop the event if none is attached.
     */
    private EmptyFolderCleaner.EmptyFolderListener listener = new EmptyFolderCleaner.EmptyFolderListener() {
        @Override
        public void onEmptyFolder(String currentPath) {
            JunkCleanDeveloperContract.View2 view = (JunkCleanDeveloperContract.View2) JunkCleanDeveloperPresenter.this.view;
            if (view == null) {
                return;
            }
            view.showTaskMessage(currentPath);
        }

        @Override
        public void onDeletedCount(int count) {
            JunkCleanDeveloperContract.View2 view = (JunkCleanDeveloperContract.View2) JunkCleanDeveloperPresenter.this.view;
            if (view == null) {
                return;
            }
            view.showTaskProgress(count);
        }
    };

    @Override
    public void onViewAttached(MvpView view) {
        handler = new Handler();
    }

    @Override
    public void onViewDetached() {
        stopped = true;
        // Passing null removes every pending post, including a queued showScanFinished.
        handler.removeCallbacksAndMessages(null);
        if (cleaner != null) {
            cleaner.listener = null;
            cleaner.cancel(true);
            cleaner = null;
        }
    }

    @Override
    public void scanDeveloperJunk() {
        JunkCleanDeveloperContract.View2 view = (JunkCleanDeveloperContract.View2) this.view;
        if (view == null) {
            return;
        }
        final JunkDatabase database = JunkDatabase.getInstance(view.getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass counts only rows that produced a log and checks before each row, so it
                // stops after 1001 successes: when count reaches 1001, the test 1001 > 1000
                // breaks.
                List<ScanRow> rows = database.queryByType(2);
                if (!CollectionUtils.isEmpty(rows)) {
                    int count = 0;
                    for (ScanRow row : rows) {
                        // After a detach this pass ends, and each later pass breaks at its first
                        // row, although its query still runs.
                        if (count > 1000 || stopped) {
                            break;
                        }
                        if (createTestLog(row)) {
                            ++count;
                        }
                    }
                }
                rows = database.queryByType(1);
                if (!CollectionUtils.isEmpty(rows)) {
                    int count = 0;
                    for (ScanRow row : rows) {
                        if (count > 1000 || stopped) {
                            break;
                        }
                        if (createTestLog(row)) {
                            ++count;
                        }
                    }
                }
                rows = database.queryByType(3);
                if (!CollectionUtils.isEmpty(rows)) {
                    int count = 0;
                    for (ScanRow row : rows) {
                        if (count > 1000 || stopped) {
                            break;
                        }
                        if (createTestLog(row)) {
                            ++count;
                        }
                    }
                }
                // Done
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view is looked up again on the Handler thread because it may have
                        // detached while the worker ran.
                        JunkCleanDeveloperContract.View2 view = (JunkCleanDeveloperContract.View2) JunkCleanDeveloperPresenter.this.view;
                        if (view == null) {
                            return;
                        }
                        view.showScanFinished();
                    }
                });
            }
        }).start();
    }

    /**
     * 在内存卡上创建一个空文件夹和一个一定大小的日志文件
     */
    private static boolean createTestLog(ScanRow row) {
        // Returns true only when a new directory and its sized file were both made, so wildcard
        // titles, existing paths and failures are not counted by the caller.
        if (JunkCleanUtil.hasWildcard(row.title)) {
            // Skip wildcard recorded path
            return false;
        }

        // The row title is used as a path relative to the external storage root; mkdirs also
        // creates any missing parents.
        File dir = new File(Environment.getExternalStorageDirectory(), row.title);
        if (dir.exists()) {
            // Skip if path exists
            return false;
        }

        // Create directory
        if (!dir.mkdirs()) {
            // Skip if create folder failed
            return false;
        }

        File logFile = new File(dir, "test.log");

        // Create a 10M log file
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(logFile, "rw");
            // This sets the new file's length to 10 × 1024 × 1024 = 10,485,760 bytes.
            raf.setLength(10 * 1024 * 1024);
            return true;
        } catch (IOException e) {
            // The directory made above is left in place, but the row is not counted.
            logger.error(e);
            return false;

        } finally {
            if (raf != null) {
                IoUtils.closeQuietly(raf);
            }
        }
    }

    @Override
    public void createTestLogs() {
        JunkCleanDeveloperContract.View2 view = (JunkCleanDeveloperContract.View2) this.view;
        if (view == null) {
            return;
        }
        // Each call replaces the field, so onViewDetached cancels only the latest cleaner.
        cleaner = new EmptyFolderCleaner();
        cleaner.listener = listener;
        BaseAsyncTask.runTask(cleaner);
    }
}
