/*
 * Presents the installed-app list. startScan loads the apps on a background task, shows them, and
 * then computes their storage sizes on a second task. Cache-clear and uninstall requests check the
 * storage read/write permissions through the runtime permission helper, then run a ClearCacheTask
 * whose progress, per-app cache sizes and selection state are passed to the view. A queue of
 * pending package names lets the view show one cleaned app at a time; stopScan moves through that
 * queue and reloads the list once it is empty. onViewAttached must run before the request methods
 * because it creates AppManager and the permission helper, and onViewDetached cancels every task
 * and drops its listener.
 */
package com.alsato.boost.appmanager.ui.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alsato.boost.appmanager.business.AppManager;
import com.alsato.boost.appmanager.business.AppStorageSizeCache;
import com.alsato.boost.appmanager.business.task.ClearCacheTask;
import com.alsato.boost.appmanager.model.AppItem;
import com.alsato.boost.appmanager.ui.contract.AppManagerContract;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppManagerPresenter extends BasePresenter<AppManagerContract.View2> implements AppManagerContract.Presenter {

    private static final ThinkLog logger = ThinkLog.getLogger(AppManagerPresenter.class);

    /**
     * Last list delivered by LoadAppsTask; it stays null until the first load finishes, and while
     * it is null loadAppsSize does nothing.
     */
    private List<AppItem> apps;
    /**
     * Package names waiting to be shown one by one through showNextPendingPackage; clearAppsCache
     * replaces the list and startScan empties it.
     */
    private List<String> pendingPackages;
    private AppManager appManager;

    // AsyncTasks
    private LoadAppsTask loadAppsTask;
    private LoadAppsSizeTask loadSizeTask;
    private ClearCacheTask scanTask;

    // Permission
    private boolean needsPermission = false;
    private RuntimePermissionHelper permissionHelper;
    /**
     * Set by uninstallApps so that the next selection-state callback from the clear-cache task
     * starts one fresh app load; the callback resets it after use.
     */
    private boolean reloadAfterScan = false;
    /**
     * Storage permissions checked before every ClearCacheTask run started from
     * requestPermissionAndScan.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public void onViewAttached(AppManagerContract.View2 view) {
        logger.detail("==>  onTakeView");
        appManager = AppManager.getInstance(view.getContext());
        // Empties the shared size cache on every attach, so sizes come from the size task started
        // after the list loads.
        AppStorageSizeCache.getInstance().clear();
        // Records whether AppManager lacks its permission at attach time; onResume compares
        // against this flag to notice a grant made while the screen was away.
        needsPermission = !AppManager.getInstance(view.getContext()).hasPermission();
        permissionHelper = new RuntimePermissionHelper(view.getContext(), R.string.b2);
        // Registered here and unregistered in onViewDetached, so the helper lives for exactly one
        // attach.
        permissionHelper.register();
    }

    @Override
    public void onViewDetached() {
        // Each task is cancelled and its listener nulled so that a late callback cannot reach the
        // detached view; the field is reset so that a later attach starts fresh.
        if (loadAppsTask != null) {
            loadAppsTask.cancel(true);
            loadAppsTask.listener = null;
            loadAppsTask = null;
        }
        if (loadSizeTask != null) {
            loadSizeTask.cancel(true);
            loadSizeTask.listener = null;
            loadSizeTask = null;
        }
        if (scanTask != null) {
            scanTask.cancel(true);
            scanTask.listener = null;
            scanTask = null;
        }
        if (permissionHelper != null) {
            permissionHelper.unregister();
        }
    }

    @Override
    public void startScan() {
        // Empties the pending queue before reloading, so names from an earlier clear are not shown
        // against the new list.
        if (pendingPackages != null) {
            pendingPackages.clear();
        }

        // The view is read once into a local, so the null check and the later use see the same
        // reference.
        AppManagerContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        loadAppsTask = new LoadAppsTask(view.getContext());
        loadAppsTask.listener = loadAppsListener;
        BaseAsyncTask.runTask(loadAppsTask);
    }

    private void loadAppsSize() {
        AppManagerContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        // Sizes can only be computed after a list has loaded; before that the call does nothing.
        if (apps != null) {
            loadSizeTask = new LoadAppsSizeTask(view.getContext(), apps);
            loadSizeTask.listener = loadSizeListener;
            BaseAsyncTask.runTask(loadSizeTask);
        }
    }

    @Override
    public void clearAppsCache(Set<String> packageNames) {
        if (packageNames != null) {
            // Copies the set into a list so names can be taken from the head in order, then shows
            // the first one at once; a null set leaves the previous queue untouched.
            pendingPackages = new ArrayList<>(packageNames);
            showNextPendingPackage();
        }
    }

    @Override
    public void uninstallApps(Set<String> packageNames) {
        if (view == null) {
            return;
        }
        // Uses the same permission check and ClearCacheTask run as a single cache clear; the
        // reload itself happens later in scanListener.onSelectionState.
        reloadAfterScan = true;
        requestPermissionAndScan(packageNames);
    }

    @Override
    public void uninstallApp(String packageName) {

        // Null or empty names are ignored; otherwise the app's name is looked up and passed to
        // view.showError.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        String appName = AppManager.getAppName(packageName);
        if (view != null) {
            view.showError(appName);
        }
    }

    @Override
    public void clearAppCache(String packageName) {
        // Wraps the single name in a set so it can go through requestPermissionAndScan, the same
        // path uninstallApps uses.
        HashSet<String> packageNames = new HashSet<>();
        packageNames.add(packageName);
        requestPermissionAndScan(packageNames);
    }

    private void requestPermissionAndScan(final Set<String> packageNames) {
        if (view == null) {
            return;
        }

        // When the permissions are missing, the scan starts only from the result callback and only
        // if the request was granted; a denial ends the request with nothing shown.
        if (!permissionHelper.checkPermissions(permissions)) {
            permissionHelper.requestPermissions(permissions, new RuntimePermissionHelper.PermissionResultListener() {
                @Override
                public void onPermissionsRequestResults(List<String> grantedPermissions, List<String> deniedPermissions, boolean granted) {
                    if (granted) {
                        startScan(packageNames);
                    }
                }
            });
        } else {
            startScan(packageNames);
        }
    }

    private void startScan(Set<String> packageNames) {
        AppManagerContract.View2 view = this.view;
        if (view == null) {
            return;
        }

        scanTask =  new ClearCacheTask(view.getContext(), packageNames);
        scanTask.listener = scanListener;
        BaseAsyncTask.runTask(scanTask);
    }

    @Override
    public void stopScan() {
        // Shows the next queued app if there is one, and reloads only when the queue is empty.
        // Example: clearAppsCache with a and b shows a; the first stopScan shows b; the second
        // finds the queue empty and calls startScan.
        if (!showNextPendingPackage()) {
            startScan();
        }
    }

    private boolean showNextPendingPackage() {
        // The head is removed only while a view is attached, but true is still returned; without a
        // view the name stays queued and stopScan does not reload.
        if (pendingPackages != null && pendingPackages.size() > 0) {
            String packageName = pendingPackages.get(0);
            if (view != null) {
                pendingPackages.remove(packageName);
                view.showCleanedApp(packageName);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppManagerContract.View2 view = this.view;
        if (view == null) {
            return;
        }
        // Only a change from missing to granted clears needsPermission and starts size loading;
        // the flag is set to true only in onViewAttached.
        boolean oldNeedsPermission = needsPermission;
        boolean newNeedsPermission = !AppManager.getInstance(view.getContext()).hasPermission();
        if (oldNeedsPermission && !newNeedsPermission) {
            // Get permission
            needsPermission = false;
            loadAppsSize();
        }

        // The empty view stays up for as long as the permission is still recorded as missing.
        if (needsPermission) {
            view.showEmptyView();
        } else {
            view.hideEmptyView();
        }
    }

    /**
     * onCancelled is invoked from LoadAppsTask.onStart, so it puts up the loading state as the
     * load begins.
     */
    private final LoadAppsTask.AppsLoadListener loadAppsListener = new LoadAppsTask.AppsLoadListener() {

        @Override
        public void onCancelled() {
            AppManagerContract.View2 view = AppManagerPresenter.this.view;
            if (view != null) {
                view.showLoading2();
            }
        }

        @Override
        public void onAppsLoaded(List<AppItem> items) {
            // Stored before loadAppsSize runs, because that method reads apps.
            apps = items;
            AppManagerContract.View2 view = AppManagerPresenter.this.view;
            if (view != null) {
                view.hideLoading();
                view.showAppList(items);
            }
            loadAppsSize();
        }
    };


    private final LoadAppsSizeTask.SizeLoadListener loadSizeListener = new LoadAppsSizeTask.SizeLoadListener() {
        @Override
        public void onComplete() {
            logger.detail("LoadAllAppsSize Completed");
        }
    };

    private final ClearCacheTask.ProgressListener scanListener = new ClearCacheTask.ProgressListener() {

        @Override
        public void onProgress(int progress, int total) {
            AppManagerContract.View2 view = AppManagerPresenter.this.view;
            if (view == null) {
                return;
            }
            view.showProgress(progress, total);
        }

        @Override
        public void onAppCacheSize(String packageName, int cacheSize) {
            AppManagerContract.View2 view = AppManagerPresenter.this.view;
            if (view == null) {
                return;
            }
            view.showAppCacheSize(packageName, cacheSize);
        }

        @Override
        public void onSelectionState(boolean allSelected, int selectedCount, int totalSize) {
            AppManagerContract.View2 view = AppManagerPresenter.this.view;
            if (view == null) {
                return;
            }
            view.showSelectionState(allSelected, selectedCount, totalSize);

            if (reloadAfterScan) {
                // Reload from system
                reloadAfterScan = false;

                // new Handler() posts to the looper of the thread running this callback, so
                // startScan runs after the callback has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        startScan();
                    }
                });
            }
        }
    };

    /**
     * Runs AppManager.calculateAppsSize on the list it was given; the Boolean result is not passed
     * on, and onComplete fires whatever it is.
     */
    public static final class LoadAppsSizeTask extends BaseAsyncTask<Void, Void, Boolean> {

        public interface SizeLoadListener {
            /**
             * Called when loaded complete successfully or failed.
             */
            void onComplete();
        }

        @SuppressLint("StaticFieldLeak")
        private Context appContext;
        private List<AppItem> apps;

        SizeLoadListener listener;

        LoadAppsSizeTask(Context context, List<AppItem> apps) {
            // Keeps only the application context, so the background task does not hold on to the
            // view's context.
            this.appContext = context.getApplicationContext();
            this.apps = apps;
        }

        @Override
        public Boolean runTask(Void... params) {
            AppManager appManager = AppManager.getInstance(appContext);
            return appManager.calculateAppsSize(apps);
        }

        @Override
        public void onFinish(Boolean result) {
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    /**
     * Loads the app list through AppManager.loadApps off the main thread and hands it to its
     * listener in onFinish.
     */
    public static final class LoadAppsTask extends BaseAsyncTask<Void, Void, List<AppItem>> {

        public interface AppsLoadListener {


            /**
             * Called when loading starts.
             */
            void onCancelled();

            /**
             * Called when loaded complete successfully.
             *
             * @param items the loaded {@link AppItem} list
             */
            void onAppsLoaded(List<AppItem> items);
        }

        @SuppressLint("StaticFieldLeak")
        private Context appContext;

        AppsLoadListener listener;

        LoadAppsTask(Context context) {
            this.appContext = context.getApplicationContext();
        }

        @Override
        public List<AppItem> runTask(Void[] params) {
            return AppManager.getInstance(appContext).loadApps();
        }

        @Override
        public void onStart() {
            if (listener != null) {
                listener.onCancelled();
            }
        }

        @Override
        public void onFinish(List<AppItem> result) {
            if (listener != null) {
                listener.onAppsLoaded(result);
            }
        }
    }
}
