/*
 * Presents the entry screen's summary. It shows either a junk-size gauge or memory usage, chosen
 * by remote config, plus the theme colors and battery percent. dismiss picks a gauge state:
 * recently cleaned, missing storage permission, or a fresh scan. A scan uses one worker thread and
 * a 50 ms polling monitor that posts partial and final sizes to the main thread through handler.
 * The junkCleaner field identifies the current scan, so results from a superseded scan are
 * dropped.
 */
package com.alsato.boost.main.ui.presenter;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.ThemeColorManager;
import com.alsato.boost.common.config.BatteryHelper;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.junkclean.cleaner.JunkScanner;
import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.main.ui.contract.CleanResultContract;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.phoneboost.model.MemoryInfoHolder;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.MvpView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EntryPresenter extends BasePresenter implements CleanResultContract.Presenter {

    private static final ThinkLog log = ThinkLog.getLogger(EntryPresenter.class);

    /**
     * These are the storage permissions that dismiss checks before starting a scan.
     */
    private String[] permissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };
    private RuntimePermissionHelper permissionGuide;

    private Handler handler;
    /**
     * Both fields are volatile because the worker thread and the monitor thread read them while
     * the main thread replaces them.
     */
    private volatile boolean scanning = true;
    /**
     * This field holds the most recent scanner. Threads compare their own scanner against it to
     * tell whether they are still current.
     */
    private volatile JunkScanner junkCleaner;

    @Override
    public void onViewAttached(MvpView view) {
        CleanResultContract.View view1 = (CleanResultContract.View) view;
        // The Handler binds to the looper of the thread that attaches the view, and every
        // background result is posted through it. The permission helper is registered here and
        // unregistered in onViewDetached.
        handler = new Handler();
        permissionGuide = new RuntimePermissionHelper(view1.getContext(), R.string.a41);
        permissionGuide.register();
    }

    @Override
    public void onResume() {
        CleanResultContract.View view = (CleanResultContract.View) this.view;
        if (view == null) {
            return;
        }
        Context context = view.getContext();

        // When clean mode is on, the gauge shows junk state. Otherwise the memory usage path runs,
        // and onMemoryUsageUpdateEvent keeps it current.
        final boolean showClean = RemoteConfig.shouldShowCleanInEntry(context);
        if (showClean) {
            view.showTitle(context.getString(R.string.d4));

            // show junk size
            long lastScanTime = JunkCleanSettings.getLastCleanJunkTime(context);
            long currTime = System.currentTimeMillis();
            long deltaTime = currTime - lastScanTime;
            // For example, if the interval is 600000 ms and the last clean was 120000 ms ago, then
            // 120000 < 600000, so the recently-cleaned state (level 1, size 0) is stored and
            // shown.
            if (deltaTime < RemoteConfig.getScanJunkInEntryInterval(view.getContext())) {
                ThemeColorManager.getInstance(view.getContext()).updateMemoryLevel(1, 0);
                view.showProgress(1, 0);
            } else {
                // Outside the interval, the level and size last stored in ThemeColorManager are
                // shown unchanged.
                view.showProgress(ThemeColorManager.getInstance(context).level,
                        ThemeColorManager.getInstance(context).memorySize);
            }
        } else {
            // make memory progress
            view.showTitle(context.getString(R.string.bd));
            // When no memory info is available yet, the item is left as it is.
            MemoryInfo memoryInfo = PhoneBoostManager.getInstance(context).storage.getMemoryInfo();
            if (memoryInfo != null) {
                log.detail("MemoryUsage, " + memoryInfo);
                view.showItem(memoryInfo);
            }
        }

        // color triple
        ThemeColorManager.ColorTriple colorTriple = ThemeColorManager.getInstance(context).resolveColors(view.getContext());
        if(colorTriple != null) {
            view.showResult(colorTriple);
        }

        // battery level
        view.showCount(BatteryHelper.getBatteryPercent(context));

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewDetached() {
        // The helper is nulled after unregistering. dismiss dereferences it, so dismiss must not
        // be called after detach.
        permissionGuide.unregister();
        permissionGuide = null;
        super.onViewDetached();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMemoryUsageUpdateEvent(MemoryInfoHolder holder) {
        CleanResultContract.View view = (CleanResultContract.View) this.view;
        if (view == null) {
            return;
        }
        // Memory updates reach the view only in memory mode, so they cannot overwrite the junk
        // gauge.
        boolean useMemoryProgress = RemoteConfig.shouldShowCleanInEntry(view.getContext());
        if (!useMemoryProgress) {
            view.showItem(holder.memoryInfo);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIndexColorsUpdateEvent(ThemeColorManager.ColorChangedEvent event) {
        CleanResultContract.View view = (CleanResultContract.View) this.view;
        if (view == null) {
            return;
        }
        view.showResult(event.colors);
    }

    @Override
    public void dismiss() {
        CleanResultContract.View view = (CleanResultContract.View) this.view;
        if (view == null) {
            return;
        }

        // The checks run in a fixed order: recent clean, then permissions, then a scan. Each
        // earlier state returns before any thread is started.
        long lastScanTime = JunkCleanSettings.getLastCleanJunkTime(view.getContext());
        long currTime = System.currentTimeMillis();
        long deltaTime = currTime - lastScanTime;
        if (deltaTime < RemoteConfig.getScanJunkInEntryInterval(view.getContext())) {
            ThemeColorManager.getInstance(view.getContext()).updateMemoryLevel(1, 0);
            view.showProgress(1, 0);
            ThemeColorManager.ColorTriple colorTriple = ThemeColorManager.getInstance(view.getContext()).resolveColors(view.getContext());
            if(colorTriple != null) {
                view.showResult(colorTriple);
            }
            return;
        }

        // Without storage permission, level 0 with size 0 is stored and shown instead of scanning.
        if (!permissionGuide.checkPermissions(permissions)) {
            ThemeColorManager.getInstance(view.getContext()).updateMemoryLevel(0, 0);
            view.showProgress(0, 0);
            ThemeColorManager.ColorTriple colorTriple = ThemeColorManager.getInstance(view.getContext()).resolveColors(view.getContext());
            if(colorTriple != null) {
                view.showResult(colorTriple);
            }
            return;
        }

        // A running scan is cancelled and replaced. Its threads then see junkCleaner != scanner
        // and stop publishing.
        if (junkCleaner != null) {
            junkCleaner.cancel();
            junkCleaner = null;
        }
        final JunkScanner scanner = new JunkScanner(view.getContext());
        junkCleaner = scanner;
        // The flag is set before either thread starts so that the monitor loop runs at least once.
        scanning = true;
        // The worker runs the full scan off the main thread and sums the final bucket totals.
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanner.startScan(false);
                SparseArray<JunkBucket> array = scanner.runScanTasks();
                long junkSize = 0;
                // The total is the sum of totalSize over every bucket. For example, buckets of
                // 3,000 and 7,000 bytes give 10,000.
                for (int i = 0, size = array.size(); i < size; i++) {
                    junkSize += array.valueAt(i).totalSize.get();
                }
                final long finalJunkSize = junkSize;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CleanResultContract.View view1 = (CleanResultContract.View) EntryPresenter.this.view;
                        // The final result is applied only if the view is still attached and this
                        // scan is still current. It then stores level 2 with the size, recolors,
                        // and updates the gauge.
                        if (view1 != null && junkCleaner == scanner) {
                            Context context = view1.getContext();

                            // update Theme color
                            ThemeColorManager.getInstance(view1.getContext()).updateMemoryLevel(
                                    2, finalJunkSize);
                            ThemeColorManager.ColorTriple colorTriple = ThemeColorManager.getInstance(context).resolveColors(context);
                            if(colorTriple != null) {
                                view1.showResult(colorTriple);
                            }

                            // update UI
                            view1.showProgress(2, finalJunkSize);
                        }
                    }
                });
                // Clearing the flag ends the monitor loop. Only the current scan may clear it, so
                // a stale worker cannot stop a newer scan's monitor.
                if (junkCleaner == scanner) {
                    scanning = false;
                }
            }
        }).start();

        // The monitor is constructed after junkCleaner is assigned, so its field initializer
        // captures this new scanner.
        new Thread(new JunkSizeMonitor()).start();
    }

    private class JunkSizeMonitor implements Runnable {
        /**
         * The scanner is captured at construction. This is the identity the loop compares against
         * junkCleaner.
         */
        private final JunkScanner scanner = junkCleaner;

        @Override
        public void run() {
            // The loop polls the scanner's partial category totals while the scan runs and is
            // still current. Each pass posts a level-2 update with the running size.
            while (scanning && junkCleaner == scanner) {
                long junkSize = 0;
                for (int i = 0, size = scanner.categoryResults.size(); i < size; i++) {
                    junkSize += scanner.categoryResults.valueAt(i).totalSize.get();
                }
                log.detail("====> junkSize: " + junkSize);
                final long finalJunkSize = junkSize;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CleanResultContract.View view = (CleanResultContract.View) EntryPresenter.this.view;
                        if (view == null) {
                            return;
                        }
                        // update Theme color
                        ThemeColorManager.getInstance(view.getContext()).updateMemoryLevel(2, finalJunkSize);

                        // update UI
                        view.showProgress(2, finalJunkSize);
                    }
                });
                try {
                    // Polling every 50 ms gives about 20 gauge updates per second. An interrupt is
                    // logged, and the loop keeps going.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    log.error(e);
                }
            }
        }
    }
}
