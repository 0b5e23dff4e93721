/*
 * Drives a two-phase junk scan and handles storage permission. startScan replaces any JunkScanner
 * and runs its startScan on a worker thread, then posts showScanFinished. resumeScan either starts
 * that phase or runs runScanTasks on one thread while a ProgressPoller thread posts the scanner's
 * categoryResults every 200 ms until the shared volatile scanning flag is cleared. The buckets
 * become JunkCategory objects plus a set of selected items, delivered through the Handler that
 * onViewAttached creates. onViewDetached unregisters the permission helper and cancels the
 * scanner.
 */
package com.alsato.boost.junkclean.ui.presenter;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.junkclean.cleaner.JunkScanner;
import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.junkclean.model.JunkCategory;
import com.alsato.boost.junkclean.model.junkItem.JunkItem;
import com.alsato.boost.junkclean.ui.contract.ScanJunkContract;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScanJunkPresenter extends BasePresenter implements ScanJunkContract.Presenter {

    private static final ThinkLog logger = ThinkLog.getLogger(ScanJunkPresenter.class);

    private Handler handler;

    /**
     * It starts true and resumeScan sets it true again. Only the collecting thread clears it, on
     * each of its paths, which is what ends the ProgressPoller loop.
     */
    private volatile boolean scanning = true;
    private JunkScanner scanner;

    /**
     * Both storage permissions are checked and requested together, and the view hears only whether
     * all were granted.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    private RuntimePermissionHelper permissionHelper;

    @Override
    public void onViewAttached(MvpView view) {
        ScanJunkContract.View2 inst = (ScanJunkContract.View2) view;
        handler = new Handler();
        // Registered here to pair with unregister in onViewDetached.
        permissionHelper = new RuntimePermissionHelper(inst.getContext(), R.string.a41);
        permissionHelper.register();
    }

    @Override
    public void onViewDetached() {
        permissionHelper.unregister();

        // Cancel scanners
        if (scanner != null) {
            scanner.cancel();
            scanner = null;
        }

        // Passing null removes every pending post and message on this Handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void startScan() {
        // Cancel existing scanner
        if (scanner != null) {
            scanner.cancel();
            scanner = null;
        }

        ScanJunkContract.View2 view = (ScanJunkContract.View2) this.view;
        if (view == null) {
            return;
        }
        // The scanner is assigned before the thread starts, so a later resumeScan finds it and
        // runs the second phase instead of starting over.
        scanner = new JunkScanner(view.getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Scan
                scanner.startScan(true);

                // Scan done
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ScanJunkContract.View2 view = (ScanJunkContract.View2) ScanJunkPresenter.this.view;
                        if (view == null) {
                            return;
                        }
                        view.showScanFinished();
                    }
                });
            }
        }).start();
    }

    @Override
    public void resumeScan() {
        if (scanner == null) {
            // Current no ongoing scan, start a new one
            startScan();
            return;
        }

        // Set before the collecting thread starts so it cannot be overwritten after that thread clears it
        scanning = true;

        // Collect and display the scan results
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both early returns clear scanning so that the poller started alongside stops.
                final ScanJunkContract.View2 view = (ScanJunkContract.View2) ScanJunkPresenter.this.view;
                if (view == null) {
                    scanning = false;
                    return;
                }

                // Copied to a local so that a concurrent detach or startScan nulling the field
                // cannot affect this collection.
                final JunkScanner scanner2 = scanner;
                if (scanner2 == null) {
                    scanning = false;
                    return;
                }

                // scanning stays true for the whole call, so the poller keeps posting progress
                // while it runs.
                SparseArray<JunkBucket> results = scanner2.runScanTasks();

                scanning = false;

                // Display scan results
                final List<JunkCategory> categories = new ArrayList<>();
                final Set<JunkItem> selectedItems = new HashSet<>();

                // Each bucket becomes one category, in SparseArray key order. For example, a type
                // 2 bucket holding three items, one of them selected, adds one category titled by
                // getCategoryTitle and puts one item in selectedItems.
                int size = results.size();
                for (int i = 0; i < size; i++) {
                    JunkBucket bucket = results.valueAt(i);
                    JunkCategory category = new JunkCategory(bucket.type, getCategoryTitle(view.getContext(), bucket.type), bucket.items);
                    category.totalSize = bucket.totalSize.get();
                    categories.add(category);

                    if (!CollectionUtils.isEmpty(bucket.items)) {
                        for (JunkItem item : bucket.items) {
                            if (item.selected) {
                                selectedItems.add(item);
                            }
                        }
                    }
                }

                // The results are built off the main thread and handed over through the Handler,
                // where the view is checked again in case it detached meanwhile.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        final ScanJunkContract.View2 view = (ScanJunkContract.View2) ScanJunkPresenter.this.view;
                        if (view == null) {
                            return;
                        }
                        view.showScanResult(categories, selectedItems);
                    }
                });
            }
        }).start();

        // Poll the scan progress until the results are collected
        // The poller posts progress every 200 ms until the collecting thread clears scanning.
        new Thread(new ProgressPoller()).start();
    }

    @Override
    public void checkStoragePermission() {
        ScanJunkContract.View2 view = (ScanJunkContract.View2) this.view;
        if (view == null) {
            return;
        }

        // If the permissions are already held, the view gets true at once; otherwise the result
        // arrives through permissionListener.
        if (permissionHelper.checkPermissions(permissions)) {
            view.onStoragePermissionResult(true);
        } else {
            permissionHelper.requestPermissions(permissions, permissionListener);
        }
    }

    /**
     * Only the all-granted flag is forwarded; the granted and denied lists are ignored.
     */
    private final RuntimePermissionHelper.PermissionResultListener permissionListener = new RuntimePermissionHelper.PermissionResultListener() {

        @Override
        public void onPermissionsRequestResults(List<String> permissionsGranted,
                                                List<String> permissionsDenied,
                                                boolean isAllGranted) {
            ScanJunkContract.View2 view = (ScanJunkContract.View2) ScanJunkPresenter.this.view;
            if (view == null) {
                return;
            }

            view.onStoragePermissionResult(isAllGranted);
        }
    };

    // Runnable to poll ScanProgress and post to View
    final class ProgressPoller implements Runnable {
        @Override
        public void run() {
            // Each pass queues a post and then sleeps 200 ms, so a 2-second collection yields
            // about ten updates; each post reads scanner.categoryResults when it runs, not when it
            // was queued.
            while (scanning) {
                // Update to main thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ScanJunkContract.View2 view = (ScanJunkContract.View2) ScanJunkPresenter.this.view;
                        if (view == null) {
                            return;
                        }
                        view.showScanProgress(scanner.categoryResults);
                    }
                });

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    logger.error(e);
                }
            }
        }
    }

    /**
     * Maps bucket types 0 to 5 to string resources; any other type, such as 6, gets a fallback
     * title and a debug log line with the number.
     */
    private static String getCategoryTitle(Context context, int category) {
        switch (category) {
            case 0:
                return context.getString(R.string.pe);
            case 1:
                return context.getString(R.string.pd);
            case 2:
                return context.getString(R.string.pn);
            case 3:
                return context.getString(R.string.pm);
            case 4:
                return context.getString(R.string.pf);
            case 5:
                return context.getString(R.string.pp);
            default:
                String title = context.getString(R.string.a64);
                logger.debug("Unknown JunkCategoryItem category: " + category);
                return title;
        }
    }
}
