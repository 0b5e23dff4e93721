/*
 * Loads, deletes and clears break-in reports for the alert list screen. Each public action does
 * its database or file work on a new background thread, then posts a runnable to the Handler
 * created in onViewAttached, which updates the view if it is still attached. onViewDetached
 * removes every pending runnable from that Handler, so results that finish after detach are
 * dropped, but the background threads themselves keep running.
 */
package com.alsato.boost.applock.ui.presenter;

import android.database.Cursor;
import android.os.Handler;

import com.alsato.boost.applock.business.BreakInCapture;
import com.alsato.boost.applock.ui.contract.BreakInAlertContract;
import com.alsato.boost.common.config.CollectionUtils;
import com.welvelix.common.ui.mvp.MvpView;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.util.FileUtils;

import java.io.File;
import java.util.Map;

public class BreakInAlertListPresenter extends BasePresenter
        implements BreakInAlertContract.BreakInAlertPresenter {

    //将截图信息序列化数据库的操作
    private BreakInCapture reportManager;
    /**
     * Created in onViewAttached and used by every action, so each action needs the view to have
     * been attached first.
     */
    private Handler handler;

    @Override
    public void onViewAttached(MvpView view) {
        BreakInAlertContract.BreakInAlertView applockView = (BreakInAlertContract.BreakInAlertView) view;
        reportManager = BreakInCapture.getInstance(applockView.getHostContext());
        // A no-arg Handler binds to the calling thread's Looper, so onViewAttached must run on the main
        // thread for the posted view updates to run there.
        handler = new Handler();
    }

    @Override
    public void onViewDetached() {
        handler.removeCallbacksAndMessages(null);
        super.onViewDetached();
    }

    @Override
    public void loadAlerts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs off the main thread, and the resulting Cursor is handed to the
                // view on the main thread.
                final Cursor cursor = reportManager.queryReports();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BreakInAlertContract.BreakInAlertView applockView = (BreakInAlertContract.BreakInAlertView) view;
                        if (applockView == null) {
                            return;
                        }

                        applockView.showAlerts(cursor);
                    }
                });
            }
        }).start();
    }

    @Override
    public void saveAlert(final long id, final String path, final int page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Deletes one report by its id and path. The re-query then runs on the main thread
                // inside the posted runnable, and the view shows the given page of the fresh
                // cursor.
                reportManager.deleteReport(id, path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BreakInAlertContract.BreakInAlertView applockView = (BreakInAlertContract.BreakInAlertView) view;
                        if (applockView == null) {
                            return;
                        }

                        applockView.showAlertPage(reportManager.queryReports(), page);
                    }
                });
            }
        }).start();
    }

    @Override
    public void saveAlertPaths(final Map<Long, String> paths) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When CollectionUtils.isEmpty reports the map empty, nothing is posted and the
                // view is not refreshed.
                if (CollectionUtils.isEmpty(paths)) {
                    return;
                }

                // Each entry maps a report id to its path and is deleted in turn; the view then
                // receives one re-query for the whole batch.
                for (Map.Entry<Long, String> entry : paths.entrySet()) {
                    reportManager.deleteReport(entry.getKey(), entry.getValue());
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BreakInAlertContract.BreakInAlertView applockView = (BreakInAlertContract.BreakInAlertView) view;
                        if (applockView == null) {
                            return;
                        }

                        applockView.appendAlerts(reportManager.queryReports());
                    }
                });
            }
        }).start();
    }

    @Override
    public void clearAlerts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BreakInCapture capture = reportManager;
                // 删除了记录后，再删除截图目录
                if (capture.database.database.getWritableDatabase().delete("break_in_report", null, null) > 0) {
                    File file = BreakInCapture.getReportDirectory(capture.context);
                    if (!FileUtils.deleteRecursively(file)) {
                        BreakInCapture.log.debug("Failed to delete directory, " + file.getAbsolutePath());
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        BreakInAlertContract.BreakInAlertView applockView = (BreakInAlertContract.BreakInAlertView) view;
                        if (applockView == null) {
                            return;
                        }

                        applockView.showEmptyAlerts();
                    }
                });
            }
        }).start();
    }
}
