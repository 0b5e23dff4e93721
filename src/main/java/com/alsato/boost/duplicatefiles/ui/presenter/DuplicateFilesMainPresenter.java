/*
 * Drives the duplicate-file screen by requesting storage permission, running a find task and a
 * delete task through TaskRunner, and forwarding their callbacks to the attached view. The groups
 * from the last finished scan are kept in duplicateFiles and handed to the delete task, so a
 * deletion works on whatever a scan stored before it. After a deletion the list is replaced by the
 * groups the task reports. Each callback drops its event when no view is attached. Detaching
 * unregisters the permission helper and cancels any running task after clearing its callback.
 */
package com.alsato.boost.duplicatefiles.ui.presenter;

import com.alsato.boost.bigfiles.model.FileInfo;
import com.alsato.boost.duplicatefiles.model.DuplicateGroup;
import com.alsato.boost.duplicatefiles.model.ScanResult2;
import com.alsato.boost.duplicatefiles.scanner.task.DeleteDuplicateFilesTask;
import com.alsato.boost.duplicatefiles.scanner.task.FindDuplicatesTask;
import com.alsato.boost.duplicatefiles.ui.contract.DuplicateFilesContract;
import com.alsato.boost.prime.R;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.List;
import java.util.Set;

public class DuplicateFilesMainPresenter extends BasePresenter implements DuplicateFilesContract.Presenter {

    /**
     * Passed as one array to both the check and the request in checkPermission, so both
     * permissions are handled together.
     */
    private static final String[] PERMISSIONS = new String[]{
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    private RuntimePermissionHelper permissionHelper;
    private FindDuplicatesTask findTask;
    private DeleteDuplicateFilesTask deleteTask;
    /**
     * Groups from the last finished scan, later replaced by the result of each deletion; it stays
     * null until onFinished stores a result.
     */
    private List<DuplicateGroup> duplicateFiles;

    /**
     * Only the allGranted flag reaches the view; the granted and denied lists are ignored.
     */
    private final RuntimePermissionHelper.PermissionResultListener permissionCallback = (grantedPermissions, deniedPermissions, allGranted) -> {
        DuplicateFilesContract.View view = (DuplicateFilesContract.View) this.view;
        if (view == null) {
            return;
        }

        view.setPermissionGranted(allGranted);
    };
    private final FindDuplicatesTask.FindCallback findCallback = new FindDuplicatesTask.FindCallback() {
        @Override
        public void onFindStart(String taskId) {
            LOG.detail("==> onFindDuplicateFilesStart " + taskId);
            DuplicateFilesContract.View view = (DuplicateFilesContract.View) DuplicateFilesMainPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showFindStarted();
        }

        @Override
        public void onProgress(int progress, long size) {
            DuplicateFilesContract.View view = (DuplicateFilesContract.View) DuplicateFilesMainPresenter.this.view;
            if (view == null) {
                return;
            }

            view.updateProgress(progress, size);
        }

        @Override
        public void onFinished(ScanResult2 scanResult) {
            DuplicateFilesContract.View view = (DuplicateFilesContract.View) DuplicateFilesMainPresenter.this.view;
            if (view == null) {
                return;
            }
            // Stored only while a view is attached, because the early return above skips this
            // assignment otherwise.
            duplicateFiles = scanResult.groups;
            view.showFindResult(scanResult);
        }
    };
    private final DeleteDuplicateFilesTask.DeleteCallback deleteCallback = new DeleteDuplicateFilesTask.DeleteCallback() {
        @Override
        public void onCleanStart(String taskId) {
            LOG.detail("==> onCleanStart, taskId: " + taskId);
        }

        @Override
        public void onFilesDeleted(List<DuplicateGroup> file) {
            DuplicateFilesContract.View view = (DuplicateFilesContract.View) DuplicateFilesMainPresenter.this.view;
            if (view == null) {
                return;
            }

            // files have deleted in scanned list, need to update view
            duplicateFiles = file;
            view.showDeleteResult(duplicateFiles);
        }
    };

    @Override
    public void onViewAttached(MvpView mvpView) {
        DuplicateFilesContract.View view = (DuplicateFilesContract.View) mvpView;
        super.onViewAttached(view);

        // A fresh helper is built and registered on every attach, and onViewDetached unregisters
        // it and sets it to null. checkPermission reaches it only after confirming that a view is
        // attached.
        permissionHelper = new RuntimePermissionHelper(view.getContext(), R.string.a3r);
        permissionHelper.register();
    }

    @Override
    public void onViewDetached() {
        permissionHelper.unregister();
        permissionHelper = null;
        if (findTask != null) {
            // The callback is cleared before cancelling, so the task no longer holds this
            // presenter's callback after detach.
            findTask.callback = null;
            findTask.cancel(true);
            findTask = null;
        }
        if (deleteTask != null) {
            deleteTask.callback = null;
            deleteTask.cancel(true);
            deleteTask = null;
        }

        super.onViewDetached();
    }

    @Override
    public void checkPermission() {
        DuplicateFilesContract.View view = (DuplicateFilesContract.View) this.view;
        if (view == null) {
            return;
        }

        if (permissionHelper.checkPermissions(PERMISSIONS)) {
            view.setPermissionGranted(true);
        } else {
            permissionHelper.requestPermissions(PERMISSIONS, permissionCallback);
        }
    }

    @Override
    public void findDuplicateFiles() {
        DuplicateFilesContract.View view = (DuplicateFilesContract.View) this.view;
        if (view == null) {
            return;
        }

        // Only the most recently started task is kept in this field, so only that task is
        // cancelled on detach.
        findTask = new FindDuplicatesTask(view.getContext());
        findTask.callback = findCallback;
        TaskRunner.execute(findTask, new Void[0]);
    }

    @Override
    public void deleteDuplicateFiles(Set<FileInfo> files) {
        DuplicateFilesContract.View view = (DuplicateFilesContract.View) this.view;
        if (view == null) {
            return;
        }

        // Combines the groups from the last scan with the user's checked files; the task's
        // reported groups replace duplicateFiles in onFilesDeleted.
        deleteTask = new DeleteDuplicateFilesTask(duplicateFiles, files);
        deleteTask.callback = deleteCallback;
        TaskRunner.execute(deleteTask, new Void[0]);
    }

    private static final ThinkLog LOG = ThinkLog.getLogger(DuplicateFilesMainPresenter.class);
}
