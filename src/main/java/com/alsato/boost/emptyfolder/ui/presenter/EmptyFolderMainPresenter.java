/*
 * Drives the empty-folder main screen. Before cleaning, it checks for or requests the storage read
 * and write permissions. It also runs a background scan for empty folders and passes the scan's
 * progress and results to the view. Attaching creates and registers a permission helper; detaching
 * unregisters it and cancels any running scan, so the request methods rely on an attach having
 * happened first. The view-facing callbacks re-read the view field and return early when it is
 * null.
 */
package com.alsato.boost.emptyfolder.ui.presenter;

import android.Manifest;

import com.alsato.boost.emptyfolder.scanner.task.ScanEmptyFoldersTask;
import com.alsato.boost.emptyfolder.model.EmptyFolderItem;
import com.alsato.boost.emptyfolder.ui.contract.EmptyFolderMainContract;
import com.alsato.boost.prime.R;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;

public class EmptyFolderMainPresenter extends BasePresenter<EmptyFolderMainContract.EmptyFolderMainView>
        implements EmptyFolderMainContract.Presenter {

    private static final ThinkLog LOG = ThinkLog.getLogger(EmptyFolderMainPresenter.class);

    /**
     * Both storage permissions are checked and requested together as one set.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Holds the most recently started scan task; this is the task that is cancelled on detach.
     */
    private ScanEmptyFoldersTask cleanTask;

    private RuntimePermissionHelper permissionHelper;

    /**
     * Adapts the helper's listener to onPermissionResult; only the overall granted flag reaches
     * the view, and the granted and denied lists are not used.
     */
    private final RuntimePermissionHelper.PermissionResultListener permissionCallback
            = (grantedPermissions, deniedPermissions, hasAllPermissionsGranted) ->
            EmptyFolderMainPresenter.this.onPermissionResult(grantedPermissions, deniedPermissions, hasAllPermissionsGranted);

    private final ScanEmptyFoldersTask.ScanCallback cleanCallback
            = new ScanEmptyFoldersTask.ScanCallback() {

        @Override
        public final void onScanStart(String taskId) {
            LOG.detail("onFindEmptyFolderStart, taskId: " + taskId);
        }

        @Override
        public final void onScanProgress(int progress) {
            EmptyFolderMainContract.EmptyFolderMainView view = EmptyFolderMainPresenter.this.view;
            if (view == null) {
                return;
            }
            view.showScanProgress(progress);
        }

        @Override
        public final void onScanComplete(List<EmptyFolderItem> emptyFolderList) {
            EmptyFolderMainContract.EmptyFolderMainView view = EmptyFolderMainPresenter.this.view;
            if (view == null) {
                return;
            }
            view.showEmptyFolders(emptyFolderList);
        }
    };

    @Override
    public final void onViewAttached(EmptyFolderMainContract.EmptyFolderMainView view) {
        // permissionHelper exists only between attach and detach, so it may be used only after the
        // view check.
        permissionHelper = new RuntimePermissionHelper(view.getContext(), R.string.a3u);
        permissionHelper.register();
    }

    @Override
    public final void onViewDetached() {
        // Requires a prior onViewAttached, because permissionHelper is created there.
        permissionHelper.unregister();
        permissionHelper = null;

        if (null != cleanTask) {
            // The callback is cleared before cancelling, so a scan that finishes late cannot touch
            // the view.
            cleanTask.callback = null;
            cleanTask.cancel(true);
            cleanTask = null;
        }
    }

    @Override
    public final void onStartCleanRequested() {
        EmptyFolderMainContract.EmptyFolderMainView view = this.view;
        if (view == null) {
            return;
        }
        // If the permissions are already held, the view is told true immediately; otherwise the
        // answer arrives later through permissionCallback.
        if (permissionHelper.checkPermissions(PERMISSIONS)) {
            view.showPermissionResult(true);
        } else {
            permissionHelper.requestPermissions(PERMISSIONS, permissionCallback);
        }
    }

    @Override
    public final void onScanRequested() {
        EmptyFolderMainContract.EmptyFolderMainView mainView = view;
        if (mainView == null) {
            return;
        }
        // Each request builds a new task from the view's context and replaces the previous
        // reference without cancelling the earlier task.
        cleanTask = new ScanEmptyFoldersTask(mainView.getContext());
        cleanTask.callback = cleanCallback;
        TaskRunner.execute(cleanTask, new Void[0]);
    }

    private void onPermissionResult(List<String> grantedList, List<String> deniedList, boolean isGranted) {
        EmptyFolderMainContract.EmptyFolderMainView view = this.view;
        if (view == null) {
            return;
        }
        view.showPermissionResult(isGranted);
    }
}
