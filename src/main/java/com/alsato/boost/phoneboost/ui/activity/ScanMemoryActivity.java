/*
 * Scans running apps for memory that can be freed, lists them with check marks, and hands the
 * chosen set to the cleaning screen. ScanMemoryPresenter runs the scan. startScan is called on
 * create, on return from the white-list screen, and in onStart after the usage-access dialog asked
 * for permission. Results come back through showScanProgress and finally showScanResult. That
 * either shows the list, the clean button and an ad header, or, when no apps are found, jumps
 * straight to the cleaning screen. Whether usage access is granted decides if rows are selectable
 * and which figures the header shows.
 */
package com.alsato.boost.phoneboost.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.taskresult.model.ResultAdInfo;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.adapter.RunningAppAdapter;
import com.alsato.boost.phoneboost.ui.contract.ScanMemoryContract;
import com.alsato.boost.phoneboost.ui.presenter.ScanMemoryPresenter;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.AdPresenter2;
import com.welvelix.common.ad.presenter.listener.NativeListenerAdapter;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.DensityUtils;
import com.welvelix.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * page indicating scanning results of running apps.
 */
@ProvidedBy(ScanMemoryPresenter.class)
public class ScanMemoryActivity extends BaseActivity<ScanMemoryContract.ScanMemoryPresenterActions> implements ScanMemoryContract.ScanMemoryView {

    static final ThinkLog LOG = ThinkLog.getLogger(ScanMemoryActivity.class);

    RunningAppAdapter mAdapter;
    AdPresenter2 mAdPresenter;

    private Button mCleanButton;
    private TextView mAppCountText;
    private TextView mSizeText;
    private TextView mCountText;
    private View mUsageAccessView;
    /**
     * Its text is the placement key preloaded at the start of onCreate.
     */
    private ResultAdInfo mTaskResultHolder = new ResultAdInfo("NB_MemoryBoostTaskResult");
    /**
     * Guards showScanResult so the ad container and presenter are built only on the first
     * non-empty result.
     */
    private boolean mLoaded = false;

    /**
     * Set by the dialog's allow button and consumed in onStart, so exactly one rescan runs after
     * the user returns.
     */
    boolean mIsNeedRefresh = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the permission check, so the ad is requested even when this screen closes at
        // once.
        AdManager.getInstance().preloadNativeBannerAd(this, mTaskResultHolder.text);

        // Without access permission the scan is skipped and the cleaning screen opens directly;
        // the return stops layout setup on a finishing activity.
        if (!PhoneBoostManager.getInstance(this).storage.isHasAccessPermission()) {
            CleanMemoryActivity.launchWithoutClean(this);
            finish();
            return;
        }

        PhoneBoostManager.getInstance(this);

        setContentView(R.layout.cd);
        TitleBar titleBar = findViewById(R.id.w7);

        List<TitleBar.TitleButton> leftButtonList = new ArrayList<>();
        TitleBar.TitleButton settingIcon = new TitleBar.TitleButton(new TitleBar.ButtonIcon(),
                new TitleBar.ButtonText(R.string.hn), new TitleBar.OnTitleButtonClickListener<TitleBar.TitleButton>() {
            @Override
            public void onTitleButtonClick(View view, TitleBar.TitleButton titleButton, int titleButtonType) {
                Intent intent = new Intent(ScanMemoryActivity.this, PhoneBoostWhiteListMainActivity.class);
                // Request code 110 is matched in onActivityResult to rescan after the white list
                // may have changed, whatever the result code.
                ScanMemoryActivity.this.startActivityForResult(intent, 110);
            }
        });
        leftButtonList.add(settingIcon);

        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a4c)
                .setButtons(leftButtonList)
                .setTitleMode(TitleBar.TitleMode.View)
                .setOnBackClickListener(view -> finish())
                .apply();


        mAppCountText = findViewById(R.id.a21);
        mSizeText = findViewById(R.id.a1h);
        mUsageAccessView = findViewById(R.id.a3o);
        mUsageAccessView.setOnClickListener(view -> AskForUsageAccessDialog.newInstance().showWithTag(ScanMemoryActivity.this,
                "AskForUsageAccessDialogFragment"));
        mCountText = findViewById(R.id.xq);

        // Init ScanMemoryResult
        ThinkRecyclerView recyclerView = findViewById(R.id.sa);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Init Adapter
        mAdapter = new RunningAppAdapter(this);
        // Selection mode is on from the start, so each row shows a check state.
        mAdapter.enterSelectionMode();
        mAdapter.onAppClickListener = mAppItemClickListener;
        mAdapter.selectionListener = mSelectionListener;

        recyclerView.setAdapter(mAdapter);

        mCleanButton = findViewById(R.id.c3);
        // Passes a new HashSet built from the current selection, plus whether rows were
        // selectable, then finishes this screen.
        mCleanButton.setOnClickListener(view -> {
            CleanMemoryActivity.launchWithSelection(ScanMemoryActivity.this,
                    new HashSet<>(mAdapter.selectedApps), mAdapter.selectable);
            finish();
        });

        presenterHolder.getPresenter().startScan();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag is cleared before scanning so a later onStart does not rescan again.
        if (mIsNeedRefresh) {
            mIsNeedRefresh = false;
            presenterHolder.getPresenter().startScan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        PermissionHelper.showPermissionGuide(this);
    }

    @Override
    public void onDestroy() {
        PermissionHelper.showPermissionGuide(this);
        if (mAdPresenter != null) {
            mAdPresenter.destroy(this);
            mAdPresenter = null;
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the white-list screen triggers a rescan unless this activity is closing;
        // other codes go to the base class.
        if (requestCode == 110) {
            if (!isFinishing()) {
                presenterHolder.getPresenter().startScan();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private final SelectableAdapter.SelectionListener mSelectionListener =
            new SelectableAdapter.SelectionListener() {
                @Override
                public void onSelectModified(SelectableAdapter adapter) {
                    // Sums memoryUsage over runningApps that are in the selection, so selected
                    // apps missing from runningApps add nothing. Two selected apps using 100 MB
                    // and 50 MB give 150 MB to formatFileSize.
                    final int selectedCount = mAdapter.selectedApps.size();
                    long sizeSelected = 0L;
                    if (mAdapter.runningApps != null) {
                        for (RunningApp app : mAdapter.runningApps) {
                            if (mAdapter.selectedApps.contains(app)) {
                                sizeSelected += app.memoryUsage;
                            }
                        }
                    }
                    // With something selected, the button is enabled. Selectable rows show a
                    // plural count. Otherwise the button shows the freed size, or a fixed label if
                    // the sum is zero. With nothing selected the button is disabled.
                    if (selectedCount > 0) {
                        mCleanButton.setEnabled(true);
                        if (mAdapter.selectable) {
                            mCleanButton.setText(getResources().getQuantityString(
                                    R.plurals.b, selectedCount, selectedCount));
                        } else {
                            if (sizeSelected > 0) {
                                mCleanButton.setText(getString(R.string.bs,
                                        AndroidUtils.formatFileSize(sizeSelected)));
                            } else {
                                mCleanButton.setText(R.string.bd);
                            }
                        }
                    } else {
                        mCleanButton.setEnabled(false);
                        mCleanButton.setText(R.string.bd);
                    }
                }
            };

    private final RunningAppAdapter.OnAppClickListener mAppItemClickListener =
            new RunningAppAdapter.OnAppClickListener() {

                @Override
                public void onAppClick(RunningAppAdapter adapter, int position, RunningApp item) {
                    // Debug builds also toast the package name; the click itself only toggles that
                    // row's selection.
                    LOG.detail("==> onFileItemClicked, packageName: " + item.packageName);
                    if (AppPrefs.isDebugEnabled(ScanMemoryActivity.this)) {
                        Toast.makeText(ScanMemoryActivity.this, item.packageName, Toast.LENGTH_SHORT).show();
                    }
                    adapter.notifyItemSelectionChanged(position);
                }
            };

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showScanProgress(long memoryMayRelease, boolean isHasAccessPermission, List<RunningApp> appList) {
        // With permission, the main figure is the app count under a fixed label and the separate
        // count is hidden. For five apps the main figure reads "5".
        if (isHasAccessPermission) {
            if (appList == null || appList.isEmpty()) {
                mAppCountText.setText("0");
            } else {
                mAppCountText.setText(String.valueOf(appList.size()));
            }

            mSizeText.setText(R.string.aq);
            mCountText.setVisibility(View.GONE);
        } else {
            // Without permission, the main figure becomes the size split into number and unit by
            // FormatUtils, and the app count moves to mCountText.
            Pair<String, String> sizeAndUnit = FormatUtils.formatFileSize(memoryMayRelease);
            mAppCountText.setText(sizeAndUnit.first);
            mSizeText.setText(sizeAndUnit.second);

            mCountText.setVisibility(View.VISIBLE);
            if (appList == null || appList.isEmpty()) {
                mCountText.setText("0");
            } else {
                mCountText.setText(String.valueOf(appList.size()));
            }
        }

        // Every report replaces the list and clears the selection, so any picks made during an
        // earlier report are discarded.
        mAdapter.runningApps = appList;
        mAdapter.selectable = isHasAccessPermission;
        mAdapter.selectedApps.clear();
        mAdapter.notifyAllSelectionChanged();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showScanResult(long memoryMayRelease, boolean isHasAccessPermission, List<RunningApp> appList) {
        // An empty result means nothing to clean, so the cleaning screen opens without cleaning
        // and this one closes.
        if (appList == null || appList.isEmpty()) {
            CleanMemoryActivity.launchWithoutClean(this);
            finish();
            return;
        }

        showScanProgress(memoryMayRelease, isHasAccessPermission, appList);
        // The clean button is shown only for a final, non-empty result, not during progress
        // updates.
        mCleanButton.setVisibility(View.VISIBLE);

        if (!mLoaded) {
            mLoaded = true;

            if (mAdPresenter != null) {
                mAdPresenter.destroy(this);
            }

            // Container with 4 dp margins and padding that becomes the adapter header once an ad
            // loads.
            LinearLayout adLayout = new LinearLayout(this);
            adLayout.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            int padding = DensityUtils.dpToPx(this, 4.0F);
            layoutParams.setMargins(padding, padding, padding, padding);
            adLayout.setPadding(padding, padding, padding, padding);
            adLayout.setLayoutParams(layoutParams);

            // A null presenter is only logged; the list then has no header.
            mAdPresenter = AdManager.getInstance().createNativeAndBannerPresenter(this, "NB_MemoryBoost");
            if (mAdPresenter == null) {
                LOG.debug("Create AdPresenter from AD_PRESENTER_MEMORY_BOOST_TOP_CARD is null");
            } else {
                mAdPresenter.mAdListener = new NativeListenerAdapter() {
                    @Override
                    public void onAdLoaded(String type) {
                        // Callbacks arriving after the activity started finishing are ignored.
                        if (isFinishing()) {
                            return;
                        }

                        if (mAdPresenter != null) {
                            // Only the "Native" ad type gets a white background.
                            if ("Native".equals(type)) {
                                adLayout.setBackgroundColor(Color.WHITE);
                            }
                            // Installs the container as the list header, refreshes the rows, then
                            // has the presenter render the ad into it.
                            mAdapter.hasHeader = true;
                            mAdapter.headerView = adLayout;
                            mAdapter.notifyDataSetChanged();
                            mAdPresenter.showAd(ScanMemoryActivity.this, adLayout);
                        } else {
                            LOG.detail("mAdPresenter is null");
                        }
                    }

                    @Override
                    public void onAdError() {
                        LOG.debug("onAdError");
                    }

                    @Override
                    public void onAdClosed() {
                        // Closing the ad removes the header row again.
                        mAdapter.hasHeader = false;
                        mAdapter.headerView = null;
                        mAdapter.notifyDataSetChanged();
                    }
                };
                mAdPresenter.loadAd(this);
            }
        }

        // Sent on every non-empty result, rescans included.
        AnalyticsManager.getInstance().sendEvent("scan_memory", null);
    }

    @Override
    public void showPermissionRequest() {
        mUsageAccessView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showScanComplete() {
        mUsageAccessView.setVisibility(View.GONE);
    }

    /**
     * Explains usage access. Allow requests the permission and marks the host to rescan on its
     * next onStart; the other button only dismisses.
     */
    public static final class AskForUsageAccessDialog extends BaseDialogFragment<ScanMemoryActivity> {
        public static AskForUsageAccessDialog newInstance() {
            return new AskForUsageAccessDialog();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            View customView = View.inflate(getActivity(), R.layout.dr, null);
            customView.findViewById(R.id.a2x).setVisibility(View.GONE);
            ImageView newFeatureIcon = customView.findViewById(R.id.lm);
            newFeatureIcon.setImageResource(R.drawable.k0);
            customView.findViewById(R.id.iy).setVisibility(View.GONE);
            TextView textView = customView.findViewById(R.id.ys);
            textView.setText(R.string.ka);

            Button doNotAllow = customView.findViewById(R.id.cs);
            doNotAllow.setText(R.string.td);
            doNotAllow.setOnClickListener(v -> dismissInHost(getHostActivity()));

            Button allow = customView.findViewById(R.id.cw);
            allow.setText(R.string.ny);
            allow.setOnClickListener(v -> {
                // The host may be gone; then only the dismiss runs.
                ScanMemoryActivity taskManageActivity = (ScanMemoryActivity) getHostActivity();
                if (taskManageActivity != null) {
                    PermissionHelper.requestUsagePermission(taskManageActivity);
                    taskManageActivity.mIsNeedRefresh = true;
                }
                dismissInHost(taskManageActivity);
            });

            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.titleVisibility = View.GONE;
            builder.customView = customView;
            return builder.create();
        }
    }
}
