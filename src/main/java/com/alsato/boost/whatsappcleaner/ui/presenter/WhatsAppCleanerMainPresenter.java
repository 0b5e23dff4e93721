/*
 * Drives the main cleaner screen. It holds a runtime permission helper registered for the attached
 * view, and scans for junk on each resume when both storage permissions are held. checkPermissions
 * reports success at once when the permissions are held and otherwise requests them, passing the
 * result to the view. startClean deletes one category's files, after which the scan runs again if
 * the permissions are still held. Detaching unregisters the helper and cancels any scan or delete
 * task.
 */
package com.alsato.boost.whatsappcleaner.ui.presenter;

import android.Manifest;

import com.alsato.boost.prime.R;
import com.alsato.boost.whatsappcleaner.tasks.DeleteJunkFilesTask;
import com.alsato.boost.whatsappcleaner.tasks.JunkScanTask;
import com.alsato.boost.whatsappcleaner.model.JunkCategory2;
import com.alsato.boost.whatsappcleaner.model.JunkScanResult;
import com.alsato.boost.whatsappcleaner.ui.contract.WhatsAppCleanerMainContract;
import com.alsato.boost.whatsappcleaner.ui.contract.WhatsAppCleanerMainContract.View2;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;

public class WhatsAppCleanerMainPresenter extends BasePresenter<WhatsAppCleanerMainContract.View2> implements WhatsAppCleanerMainContract.Presenter {

    private static final ThinkLog logger = ThinkLog.getLogger(WhatsAppCleanerMainPresenter.class);

    /**
     * Both storage permissions are always checked and requested together as one array.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    private RuntimePermissionHelper permissionHelper;

    /**
     * Only the allGranted flag reaches the view; the granted and denied lists are not used.
     */
    private final RuntimePermissionHelper.PermissionResultListener permissionCallback = new RuntimePermissionHelper.PermissionResultListener() {
        @Override
        public void onPermissionsRequestResults(List<String> grantedPermissions, List<String> deniedPermissions, boolean allGranted) {
            View2 view2 = view;
            if(view2 == null) {
                return;
            }

            view2.showPermissionResult(allGranted);
        }
    };

    private final JunkScanTask.ScanListener scanCallback = new JunkScanTask.ScanListener() {
        @Override
        public void onScanStarted() {
            View2 view2 = view;
            if(view2 == null) {
                return;
            }

            view2.onScanStart();
        }

        @Override
        public void onScanFinished(JunkScanResult result) {
            View2 view2 = view;
            if(view2 == null) {
                return;
            }

            view2.showScanResult(result);
        }
    };

    /**
     * After deletion a new scan starts under the same permission condition as onResume. scanJunk
     * itself returns early when no view is attached.
     */
    private final DeleteJunkFilesTask.DeleteFilesCallback cleanCallback = new DeleteJunkFilesTask.DeleteFilesCallback() {
        @Override
        public void onFilesDeleted() {
            if (permissionHelper.checkPermissions(permissions)) {
                scanJunk();
            }
        }
    };
    private JunkScanTask scanTask;
    private DeleteJunkFilesTask cleanTask;

    @Override
    protected void onViewAttached(View2 view) {
        // The helper needs the view's context, so it is created and registered here and
        // unregistered in onViewDetached. onResume, checkPermissions and cleanCallback all call
        // it, so they expect an attached view.
        permissionHelper = new RuntimePermissionHelper(view.getContext(), R.string.a4x);
        permissionHelper.register();
    }

    @Override
    public void onResume() {
        // Each resume with both permissions held starts a fresh scan, so returning to the screen
        // refreshes the results.
        if (permissionHelper.checkPermissions(permissions)) {
            scanJunk();
        }
    }

    @Override
    public void onViewDetached() {
        // After unregistering, the helper is set to null and is not usable again until the next
        // attach.
        permissionHelper.unregister();
        permissionHelper = null;

        if (scanTask != null) {
            scanTask.listener = null;
            scanTask.cancel(true);
            scanTask = null;
        }

        if (cleanTask != null) {
            // The callback is cleared before cancellation is requested, matching how the scan task
            // is handled above.
            cleanTask.callback = null;
            cleanTask.cancel(true);
            cleanTask = null;
        }
    }

    @Override
    public void checkPermissions() {
        View2 view2 = view;
        if(view2 == null) {
            return;
        }

        // When both permissions are already held, the view gets true directly and no request is
        // made.
        if(permissionHelper.checkPermissions(permissions)) {
            view2.showPermissionResult(true);
            return;
        }

        permissionHelper.requestPermissions(permissions, permissionCallback);
    }

    @Override
    public void scanJunk() {
        View2 view2 = view;
        if(view2 == null) {
            return;
        }
        // scanTask keeps the latest scan so that onViewDetached can cancel it.
        scanTask = new JunkScanTask(view2.getContext());
        scanTask.listener = scanCallback;
        TaskRunner.execute(scanTask, new Void[0]);
    }

    @Override
    public void startClean(JunkCategory2 junkCategory) {
        View2 view2 = view;
        if(view2 == null) {
            return;
        }

        // Only the category's file list is passed to the task; the view is checked, but its
        // context is not used here.
        cleanTask = new DeleteJunkFilesTask(junkCategory.files);
        cleanTask.callback = cleanCallback;
        TaskRunner.execute(cleanTask, new Void[0]);
    }
}
