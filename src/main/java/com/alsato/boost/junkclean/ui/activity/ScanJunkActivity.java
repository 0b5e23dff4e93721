/*
 * Runs the junk scan screen, from the storage check to the scan result. onCreate builds one
 * progress row per junk category and checks when junk was last cleaned. If that was recent enough,
 * it goes straight to CleanJunkActivity's no-junk screen; otherwise it asks the presenter for
 * storage permission. Once permission is granted, the presenter starts the scan and calls back:
 * showScanProgress while the scan runs, showScanFinished when it ends, and showScanResult with the
 * categories. The single scanState field, changed only through setScanState, decides which views
 * are visible and blocks late progress updates. The clean button or auto mode hands the selected
 * items to CleanJunkActivity.
 */
package com.alsato.boost.junkclean.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.config.CollectionUtils;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.taskresult.model.ResultAdInfo;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.common.ui.view.ScanAnimationView;
import com.alsato.boost.junkclean.JunkCleanSettings;
import com.alsato.boost.junkclean.cleaner.JunkScanner;
import com.alsato.boost.junkclean.model.JunkBucket;
import com.alsato.boost.junkclean.model.JunkCategory;
import com.alsato.boost.junkclean.model.JunkItemSummary;
import com.alsato.boost.junkclean.model.junkItem.AdJunkItem;
import com.alsato.boost.junkclean.model.junkItem.ApkJunkItem;
import com.alsato.boost.junkclean.model.junkItem.CacheJunkItem;
import com.alsato.boost.junkclean.model.junkItem.GalleryThumbnailJunkItem;
import com.alsato.boost.junkclean.model.junkItem.JunkItem;
import com.alsato.boost.junkclean.model.junkItem.ResidualFilesJunkItem;
import com.alsato.boost.junkclean.ui.adapter.JunkItemAdapter;
import com.alsato.boost.junkclean.ui.contract.ScanJunkContract;
import com.alsato.boost.junkclean.ui.presenter.ScanJunkPresenter;
import com.alsato.boost.junkclean.ui.view.JunkCleaningItemView;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.SilentChangeAnimator;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.FileSizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@ProvidedBy(ScanJunkPresenter.class)
public class ScanJunkActivity extends BaseActivity<ScanJunkContract.Presenter> implements ScanJunkContract.View2 {

    private static final ThinkLog logger = ThinkLog.getLogger(ScanJunkActivity.class);

    /**
     * Screen states in the order the scan passes through them. scanState starts at 0, which
     * matches none of them, so the first setScanState call always takes effect.
     */
    private static final int SCAN_STATE_SCANNING = 1;
    private static final int SCAN_STATE_SCAN_FINISHED = 2;
    private static final int SCAN_STATE_CLEAN_FINISHED = 3;

    /**
     * Read from the launching intent. When true, the result screen forwards the preselected items
     * to cleaning without waiting for the user to tap the button.
     */
    private boolean isAutoScanClean = false;

    private ScanAnimationView scanAnimationView;
    private TextView totalSizeText;
    private TextView totalSizeUnitText;
    private ThinkRecyclerView junkRecyclerView;
    private Button cleanButton;
    /**
     * Stays null until showScanResult builds it, so every handler that reads it checks for null
     * first.
     */
    JunkItemAdapter junkAdapter;
    private LinearLayout junkCategoryContainer;
    private JunkCleaningItemView cacheJunkView;
    private JunkCleaningItemView adJunkView;
    private JunkCleaningItemView apkJunkView;
    private JunkCleaningItemView mediaJunkView;
    private JunkCleaningItemView residualJunkView;
    private JunkCleaningItemView thumbnailJunkView;
    private View scanProgressContainer;
    private View resultContainer;

    /**
     * Its text is the ad key preloaded in onCreate, so the ad can be ready when the result screen
     * shows.
     */
    private ResultAdInfo taskResult = new ResultAdInfo("NB_JunkCleanTaskResult");
    /**
     * Set from elapsedRealtime when permission is granted; showScanResult subtracts it to report
     * how long the scan took.
     */
    private long scanStartTime;
    private int scanState;
    /**
     * Carries the delayed state switch posted in showScanResult; onDestroy clears it.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cc);

        Intent intent = getIntent();
        // Defaults to false when the extra is absent, which is how a plain launch without the flag
        // behaves.
        isAutoScanClean = intent.getBooleanExtra("is_auto_scan_clean", false);

        // 预加载任务结果广告
        AdManager.getInstance().preloadNativeBannerAd(this, taskResult.text);

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure()
            .setTitle(TitleBar.CloseMode.View, R.string.a41)
            .setBackButtonOnClickListener(v -> finish())
            .apply();

        scanProgressContainer = findViewById(R.id.rc);
        resultContainer = findViewById(R.id.a4m);

        // Scan animation
        scanAnimationView = findViewById(R.id.q3);

        totalSizeText = findViewById(R.id.a1g);
        totalSizeUnitText = findViewById(R.id.a1h);

        // Result
        junkRecyclerView = findViewById(R.id.s1);
        junkRecyclerView.setHasFixedSize(true);
        junkRecyclerView.setItemAnimator(new SilentChangeAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        junkRecyclerView.setLayoutManager(layoutManager);

        cleanButton = findViewById(R.id.c5);
        cleanButton.setVisibility(View.VISIBLE);
        // Passes the adapter's current selection to CleanJunkActivity and closes this screen. A
        // tap before any result exists does nothing, because the adapter is still null.
        cleanButton.setOnClickListener(v -> {
            JunkItemAdapter currentAdapter = junkAdapter;
            if (currentAdapter == null) {
                return;
            }

            CleanJunkActivity.startWithJunk(this, new JunkItemSummary(currentAdapter.selectedItems));
            finish();
        });

        junkCategoryContainer = findViewById(R.id.nk);
        String titleCache = getString(R.string.pe);
        cacheJunkView = new JunkCleaningItemView(this);
        cacheJunkView.setTitleText(titleCache);
        cacheJunkView.setIcon(R.drawable.h_);
        junkCategoryContainer.addView(cacheJunkView);

        String titleAd = getString(R.string.pd);
        adJunkView = new JunkCleaningItemView(this);
        adJunkView.setTitleText(titleAd);
        adJunkView.setIcon(R.drawable.h8);
        junkCategoryContainer.addView(adJunkView);

        String titleApk = getString(R.string.pn);
        apkJunkView = new JunkCleaningItemView(this);
        apkJunkView.setTitleText(titleApk);
        apkJunkView.setIcon(R.drawable.h9);
        junkCategoryContainer.addView(apkJunkView);

        // The media row exists only when this check passes. Otherwise mediaJunkView stays null,
        // and showScanProgress skips that row.
        if (JunkScanner.isMemJunkSupported(this)) {
            String titleMem = getString(R.string.pm);
            mediaJunkView = new JunkCleaningItemView(this);
            mediaJunkView.setTitleText(titleMem);
            mediaJunkView.setIcon(R.drawable.ha);
            junkCategoryContainer.addView(mediaJunkView);
        }

        // The thumbnail row is added before the residual row even though its bucket key is larger,
        // so row order on screen does not follow key order.
        String titleThumbnail = getString(R.string.pp);
        thumbnailJunkView = new JunkCleaningItemView(this);
        thumbnailJunkView.setTitleText(titleThumbnail);
        thumbnailJunkView.setIcon(R.drawable.hc);
        junkCategoryContainer.addView(thumbnailJunkView);

        String titleResidual = getString(R.string.pf);
        residualJunkView = new JunkCleaningItemView(this);
        residualJunkView.setTitleText(titleResidual);
        residualJunkView.setIcon(R.drawable.hb);
        junkCategoryContainer.addView(residualJunkView);

        // 如果 JunkCleanTaskEntryInterval 间隔时间内已经清理过垃圾，则直接进入清理结果页
        long lastCleanJunkTime = JunkCleanSettings.getLastCleanJunkTime(this);
        // Elapsed time since the last clean, compared with the remote interval. For example, a
        // clean 10 minutes ago against a 30 minute interval makes notScanJunk true, so no scan
        // runs.
        long interval = System.currentTimeMillis() - lastCleanJunkTime;
        long cleanTaskInterval = RemoteConfig.getScanJunkInEntryInterval(this);
        boolean notScanJunk = interval < cleanTaskInterval;
        if (notScanJunk) {
            CleanJunkActivity.startWithoutJunk(this);
            finish();
        } else {
            // The answer comes back through onStoragePermissionResult, which starts the scan or
            // closes the screen.
            presenterHolder.getPresenter().checkStoragePermission();
        }
    }

    @Override
    public void onDestroy() {
        // Drops the pending 200 ms runnable, so it cannot change views or start CleanJunkActivity
        // after this activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 根据被勾选的筛选结果的总数据大小设置「清理」按钮的状态。
     *
     * @param totalSize 被选中的筛选结果大小。
     */
    private void updateCleanButton(long totalSize) {
        // Only a positive size enables the button and puts the formatted size in its label; zero
        // or less disables it and shows the fallback text.
        if (totalSize > 0) {
            cleanButton.setEnabled(true);
            cleanButton.setText(getString(R.string.c1, FileSizeUtils.formatSize(totalSize)));
        } else {
            cleanButton.setEnabled(false);
            cleanButton.setText(R.string.d4);
        }
    }

    @Override
    public void showScanFinished() {
        // A closing activity ignores the callback, so it neither changes views nor calls the
        // presenter again.
        if (isFinishing()) {
            return;
        }

        // Leaves the category rows showing their final sizes while the list and clean button stay
        // hidden until the result arrives.
        setScanState(SCAN_STATE_SCAN_FINISHED);

        ScanJunkContract.Presenter presenter = presenterHolder.getPresenter();
        presenter.resumeScan();
    }

    @Override
    public void showScanProgress(SparseArray<JunkBucket> junkBuckets) {
        // Once the result list is shown, progress callbacks that arrive late are dropped, so the
        // hidden category rows are not updated any further.
        if (scanState == SCAN_STATE_CLEAN_FINISHED) {
            logger.detail("Scan already finished, avoid show scan status");
            return;
        }

        // Buckets are keyed by category: residual is 4, thumbnail 5. A missing key yields null,
        // which shows as size 0 and still in progress.
        JunkBucket cacheJunk = junkBuckets.get(0);
        JunkBucket adJunk = junkBuckets.get(1);
        JunkBucket apkJunk = junkBuckets.get(2);
        JunkBucket memJunk = junkBuckets.get(3);
        JunkBucket residualJunk = junkBuckets.get(4);
        JunkBucket thumbnailJunk = junkBuckets.get(5);

        // count 2 marks a bucket whose scan is done
        long cacheJunkSize = cacheJunk != null ? cacheJunk.scannedSize.get() : 0;
        boolean isCacheJunkFinished = cacheJunk != null && cacheJunk.count == 2;
        long adJunkSize = adJunk != null ? adJunk.scannedSize.get() : 0;
        boolean isAdJunkFinished = adJunk != null && adJunk.count == 2;
        long apkJunkSize = apkJunk != null ? apkJunk.scannedSize.get() : 0;
        boolean isApkJunkFinished = apkJunk != null && apkJunk.count == 2;
        long memJunkSize = memJunk != null ? memJunk.scannedSize.get() : 0;
        boolean isMemJunkFinished = memJunk != null && memJunk.count == 2;
        long residualJunkSize = residualJunk != null ? residualJunk.scannedSize.get() : 0;
        boolean isResidualJunkFinished = residualJunk != null && residualJunk.count == 2;
        long thumbnailJunkSize = thumbnailJunk != null ? thumbnailJunk.scannedSize.get() : 0;
        boolean isThumbnailJunkFinished = thumbnailJunk != null && thumbnailJunk.count == 2;

        updateCategoryView(cacheJunkSize, cacheJunkView, isCacheJunkFinished);
        updateCategoryView(adJunkSize, adJunkView, isAdJunkFinished);
        updateCategoryView(apkJunkSize, apkJunkView, isApkJunkFinished);
        // Null when media junk is not supported, so that bucket has no row to update.
        if (mediaJunkView != null) {
            updateCategoryView(memJunkSize, mediaJunkView, isMemJunkFinished);
        }
        updateCategoryView(residualJunkSize, residualJunkView, isResidualJunkFinished);
        updateCategoryView(thumbnailJunkSize, thumbnailJunkView, isThumbnailJunkFinished);

        // 计算总的已扫描的垃圾的大小
        long scannedSize = 0;
        // Sums every bucket in the array, so the total includes the media bucket even when its row
        // is hidden.
        for (int i = 0, size = junkBuckets.size(); i < size; i++) {
            JunkBucket junkBucket = junkBuckets.valueAt(i);
            scannedSize += junkBucket.scannedSize.get();
        }

        showTotalSize(scannedSize);
    }

    /**
     * FormatUtils splits the size into a number and a unit, shown in two separate text views.
     */
    private void showTotalSize(long scannedSize) {
        Pair<String, String> sizeInfo = FormatUtils.formatFileSize(scannedSize);
        totalSizeText.setText(sizeInfo.first);
        totalSizeUnitText.setText(sizeInfo.second);
    }

    /**
     * Writes the formatted size to the row and switches it to its done or progress look from the
     * bucket's finished flag.
     */
    private static void updateCategoryView(long size, JunkCleaningItemView categoryView, boolean isFinished) {
        categoryView.setSizeText(FileSizeUtils.formatSize(size));
        if (isFinished) {
            categoryView.showDone();
        } else {
            categoryView.showProgress();
        }
    }

    @Override
    public void showScanResult(List<JunkCategory> junkCategories, Set<JunkItem> selectedItems) {
        // With no categories, there is nothing to list, so the user goes straight to the no-junk
        // result screen.
        if (CollectionUtils.isEmpty(junkCategories)) {
            CleanJunkActivity.startWithoutJunk(this);
            finish();
            return;
        }

        // 如果没有可清理的垃圾，直接进入无垃圾的清理结果界面。
        long totalJunkSize = 0;
        for (JunkCategory junkCategory : junkCategories) {
            totalJunkSize += junkCategory.totalSize;
        }
        // Categories can exist with no size. For example, two categories each of total 0 give 0
        // here and lead to the no-junk screen.
        if (totalJunkSize <= 0) {
            CleanJunkActivity.startWithoutJunk(this);
            finish();
            return;
        }

        // The adapter holds the categories and the selection set. Its listener recomputes the
        // clean button whenever the selection changes.
        junkAdapter = new JunkItemAdapter(junkCategories, selectedItems);
        junkAdapter.listener = new JunkItemAdapter.OnJunkSelectionListener() {
            @Override
            public void onSelectionChanged(Set<JunkItem> selectedItems) {
                // 根据被选中的Item更新「清理」按钮
                long selectedSize = 0;
                for (JunkItem item : selectedItems) {
                    selectedSize += item.size.get();
                }
                updateCleanButton(selectedSize);
            }

            @Override
            public boolean onItemLongClicked(JunkItem junkItem) {
                // Long press opens a dialog listing the item's file paths only when the setting is
                // on. Returning false otherwise leaves the long press unconsumed.
                if (JunkCleanSettings.isShowJunkPathsEnabled(ScanJunkActivity.this)) {
                    CheckPathsDebugDialog.createDialog(junkItem)
                        .showWithTag(ScanJunkActivity.this, "CheckPathsDebugDialogFragment");
                    return true;
                }
                return false;
            }
        };
        junkRecyclerView.setAdapter(junkAdapter);

        // The header shows the size of all junk found, not just the selected part, which the clean
        // button shows instead.
        showTotalSize(totalJunkSize);

        // Sets the button once from the initial selection; later changes come through the listener
        // above.
        long selectedSize = 0;
        for (JunkItem item : selectedItems) {
            selectedSize += item.size.get();
        }
        updateCleanButton(selectedSize);

        // After 200 ms, the screen switches from the category rows to the list and clean button.
        // In auto mode it moves on to cleaning at once with the adapter's current selection.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setScanState(SCAN_STATE_CLEAN_FINISHED);

                // 如果是自动清理模式，跳转清理结果页
                if (isAutoScanClean) {
                    JunkItemAdapter currentAdapter = junkAdapter;
                    if (currentAdapter == null) {
                        return;
                    }

                    CleanJunkActivity.startWithJunk(ScanJunkActivity.this,
                            new JunkItemSummary(currentAdapter.selectedItems));
                    finish();
                }
            }
        }, 200);

        // 打点
        AnalyticsManager.ParamsBuilder paramsBuilder = new AnalyticsManager.ParamsBuilder();
        // Scan duration runs from the permission grant to this result and is converted to seconds
        // before it is sent with the scan_junk event.
        paramsBuilder.put("scan_junk_used_time", CountryCodeProvider
                .toSeconds(SystemClock.elapsedRealtime() - scanStartTime));
        AnalyticsManager.getInstance().sendEvent("scan_junk", paramsBuilder.params);
    }

    @Override
    public void onStoragePermissionResult(boolean granted) {
        // A denied permission closes the screen, because no scan can run without it.
        if (granted) {
            // The start time is stored before the scan starts, so the duration reported later
            // covers the whole scan.
            scanStartTime = SystemClock.elapsedRealtime();
            setScanState(SCAN_STATE_SCANNING);
            ScanJunkContract.Presenter presenter = presenterHolder.getPresenter();
            presenter.startScan();
        } else {
            finish();
        }
    }

    /**
     * 切换不同状态的界面视图
     *
     * @param state 要切换的状态
     */
    private void setScanState(int state) {
        // Setting the current state again does nothing, so repeated calls do not restart the
        // animation or reset visibility.
        if (this.scanState == state) {
            return;
        }
        this.scanState = state;

        // Scanning shows only the progress area and runs the animation.
        if (scanState == SCAN_STATE_SCANNING) {
            scanProgressContainer.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
            scanAnimationView.startScanAnimation();
        } else if (scanState == SCAN_STATE_SCAN_FINISHED) {
            scanAnimationView.stopScanAnimation();

            scanProgressContainer.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
            junkCategoryContainer.setVisibility(View.VISIBLE);
            cleanButton.setVisibility(View.INVISIBLE);
            junkRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            scanProgressContainer.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
            junkCategoryContainer.setVisibility(View.INVISIBLE);
            cleanButton.setVisibility(View.VISIBLE);
            junkRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Debug dialog that lists the file paths behind one junk item, opened by a long press when
     * path display is enabled.
     */
    public static final class CheckPathsDebugDialog extends BaseDialogFragment {

        /**
         * Picks the paths by item subtype: an APK item gives its single path, and any other type
         * not handled here gives an empty list. The list is passed as a fragment argument under
         * "paths".
         */
        public static CheckPathsDebugDialog createDialog(JunkItem junkItem) {
            List<String> paths = new ArrayList<>();
            if (junkItem instanceof AdJunkItem) {
                paths = ((AdJunkItem) junkItem).paths;
            } else if (junkItem instanceof ApkJunkItem) {
                paths = new ArrayList<>();
                paths.add(((ApkJunkItem) junkItem).apkPath);
            } else if (junkItem instanceof CacheJunkItem) {
                paths = ((CacheJunkItem) junkItem).paths;
            } else if (junkItem instanceof GalleryThumbnailJunkItem) {
                paths = ((GalleryThumbnailJunkItem) junkItem).paths;
            } else if (junkItem instanceof ResidualFilesJunkItem) {
                paths = ((ResidualFilesJunkItem) junkItem).paths;
            }

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("paths", (ArrayList<String>) paths);
            CheckPathsDebugDialog dialog = new CheckPathsDebugDialog();
            dialog.setArguments(bundle);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle arguments = getArguments();
            assert arguments != null;
            List<String> paths = arguments.getStringArrayList("paths");
            String[] pathStrings;
            // An empty or missing list becomes one "Empty path" entry, so the dialog never shows
            // an empty list.
            if (CollectionUtils.isEmpty(paths)) {
                pathStrings = new String[]{"Empty path"};
            } else {
                pathStrings = new String[paths.size()];
                paths.toArray(pathStrings);
            }

            DialogBuilder dialogBuilder = new DialogBuilder(getContext());
            dialogBuilder.title = "Paths";
            return dialogBuilder.setItems(pathStrings, null).create();
        }
    }
}
