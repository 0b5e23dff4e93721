/*
 * Drives the big-file screen by checking storage read and write permission, running a background
 * scan and a background delete, and forwarding each result to the attached view. A permission
 * helper is created and registered when the view attaches and unregistered when it detaches, so
 * checkPermissionAndScan needs a view attached, because the helper exists only between those two
 * calls. Scan and delete run as tasks through TaskRunner and report back through the listener
 * fields. Each listener drops its result when no view is attached. Detaching cancels any running
 * task and unhooks its listener.
 */
package com.alsato.boost.bigfiles.ui.presenter;

import android.Manifest;

import com.alsato.boost.bigfiles.scan2.DeleteFilesTask;
import com.alsato.boost.bigfiles.scan2.FileScanTask;
import com.alsato.boost.bigfiles.model.FileInfo;
import com.alsato.boost.bigfiles.ui.contract.ScanBigFilesContract;
import com.alsato.boost.prime.R;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ScanBigFilesPresenter extends BasePresenter
        implements ScanBigFilesContract.ScanBigFilesActions {

    private static final ThinkLog log = ThinkLog.getLogger(ScanBigFilesPresenter.class);

    /**
     * Both storage permissions are checked and requested together as one group.
     */
    private String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private RuntimePermissionHelper permissionHelper;
    /**
     * Receives the result of a permission prompt and passes allGranted to the view, or does
     * nothing if the view went away while the prompt was open.
     */
    private final RuntimePermissionHelper.PermissionResultListener permissionCallback = new RuntimePermissionHelper.PermissionResultListener() {
        @Override
        public void onPermissionsRequestResults(List<String> granted, List<String> rejected, boolean allGranted) {
            ScanBigFilesContract.ScanBigFilesView view = (ScanBigFilesContract.ScanBigFilesView) ScanBigFilesPresenter.this.view;
            if (view == null) {
                return;
            }
            view.onPermissionChecked(allGranted);
        }
    };

    private FileScanTask findTask;
    private final FileScanTask.ScanCallback findListener = new FileScanTask.ScanCallback() {
        @Override
        public void onScanStarted() {
            log.detail("==> onFindBigFilesStart");
            ScanBigFilesContract.ScanBigFilesView view = (ScanBigFilesContract.ScanBigFilesView) ScanBigFilesPresenter.this.view;
            if (view == null) {
                return;
            }
            view.onScanStart();
        }

        @Override
        public void onScanFinished(List<FileInfo> scanResult) {
            log.detail("==> onFindBigFilesComplete");
            ScanBigFilesContract.ScanBigFilesView view = (ScanBigFilesContract.ScanBigFilesView) ScanBigFilesPresenter.this.view;
            if (view == null) {
                return;
            }
            // Sorts the task's list in place by FileInfo's own natural ordering before the view
            // receives it.
            Collections.sort(scanResult);
            view.showBigFiles(scanResult);
        }
    };

    private DeleteFilesTask deleteTask;
    private final DeleteFilesTask.DeleteCallback deleteListener = new DeleteFilesTask.DeleteCallback() {
        @Override
        public void onDeleteFinished() {
            log.detail("==> onDeleteComplete");
            ScanBigFilesContract.ScanBigFilesView view = (ScanBigFilesContract.ScanBigFilesView) ScanBigFilesPresenter.this.view;
            if (view == null) {
                return;
            }
            view.onDeleteFinished();
        }
    };

    @Override
    public final void onViewAttached(MvpView view) {
        // Builds the permission helper from the view's context and registers it; it must be
        // registered here before checkPermissionAndScan can prompt.
        ScanBigFilesContract.ScanBigFilesView scanView = (ScanBigFilesContract.ScanBigFilesView) ScanBigFilesPresenter.this.view;
        permissionHelper = new RuntimePermissionHelper(scanView.getContext(), R.string.permission_request_title);
        permissionHelper.register();
    }

    @Override
    public final void onViewDetached() {
        permissionHelper.unregister();
        permissionHelper = null;

        if (findTask != null) {
            // The listener is cleared before cancelling, so the task keeps no reference to this
            // presenter's listener once the view is gone.
            findTask.callback = null;
            findTask.cancel(true);
            findTask = null;
        }

        if (deleteTask != null) {
            deleteTask.callback = null;
            deleteTask.cancel(true);
            deleteTask = null;
        }
    }

    @Override
    public final void checkPermissionAndScan() {
        ScanBigFilesContract.ScanBigFilesView view = (ScanBigFilesContract.ScanBigFilesView) ScanBigFilesPresenter.this.view;
        if (view == null) {
            return;
        }

        // When both permissions are already held, the view is told true at once with no prompt;
        // otherwise the answer arrives later through permissionCallback.
        boolean isAlreadyGranted =
                permissionHelper.checkPermissions(storagePermissions);
        if (isAlreadyGranted) {
            view.onPermissionChecked(true);
        } else {
            permissionHelper.requestPermissions(storagePermissions, permissionCallback);
        }
    }

    @Override
    public final void startFindBigFiles(int minSize, int fileType) {
        ScanBigFilesContract.ScanBigFilesView view = (ScanBigFilesContract.ScanBigFilesView) ScanBigFilesPresenter.this.view;
        if (view == null) {
            return;
        }

        // The field keeps only the latest scan task, which is the one onViewDetached cancels;
        // minSize and fileType pass through unchanged to the task.
        findTask = new FileScanTask(view.getContext(), minSize, fileType);
        findTask.callback = findListener;
        TaskRunner.execute(findTask, new Void[0]);
    }

    @Override
    public final void deleteFiles(Set<FileInfo> fileInfoSet) {
        ScanBigFilesContract.ScanBigFilesView view = (ScanBigFilesContract.ScanBigFilesView) ScanBigFilesPresenter.this.view;
        if (view == null) {
            return;
        }

        // As with scanning, only the latest delete task is kept for cancellation on detach.
        deleteTask = new DeleteFilesTask(fileInfoSet);
        deleteTask.callback = deleteListener;
        TaskRunner.execute(deleteTask, new Void[0]);
    }
}
