/*
 * Shows per-app network usage with live download and upload speeds, and lets the user pick apps to
 * pass on to HibernateAppActivity. onCreate wires the views and, on a fresh start only, asks the
 * presenter to check permissions; the presenter answers through setScanning, which either plays a
 * one-time 4-second scanning overlay or closes the screen. onStart takes one of two paths. If
 * usage access is missing, it shows the permission panel and subscribes to TrafficInfo events.
 * Otherwise it starts an analysis, after which the presenter delivers repeated showNetworkInfo
 * calls. mPendingRefresh links onStart to clearAdapter, so the list is emptied on pause only after
 * an analysis was started.
 */
package com.alsato.boost.networkanalysis.ui.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.batterysaver.ui.activity.HibernateAppActivity;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.common.ui.adapter.SelectableAdapter;
import com.alsato.boost.networkanalysis.NetworkNameProvider;
import com.alsato.boost.networkanalysis.model.AppInfo;
import com.alsato.boost.networkanalysis.model.NetworkSpeedStat;
import com.alsato.boost.networkanalysis.model.TrafficInfo;
import com.alsato.boost.networkanalysis.ui.adapter.AppListAdapter;
import com.alsato.boost.networkanalysis.ui.contract.NetworkAnalysisMainContract;
import com.alsato.boost.networkanalysis.ui.presenter.NetworkAnalysisMainPresenter;
import com.alsato.boost.networkanalysis.ui.view.CircleGradientView;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.permissionguide.PermissionGuideHelper;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.FileSizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity implements View2 so the presenter can drive it, and View.OnClickListener only for
 * mActionButton.
 */
@ProvidedBy(NetworkAnalysisMainPresenter.class)
public class NetworkAnalysisMainActivity extends BaseActivity<NetworkAnalysisMainContract.Presenter>
        implements View.OnClickListener, NetworkAnalysisMainContract.View2 {

    private static final ThinkLog log = ThinkLog.getLogger(NetworkAnalysisMainActivity.class);

    private AppListAdapter mAdapter;
    private TextView mStatusText;
    private TextView mDownloadSpeedText;
    private TextView mUploadSpeedText;
    private View mLoadingView;
    private Button mActionButton;
    private View mPermissionView;

    /**
     * Set to true each time onStart starts an analysis and reset by clearAdapter, so pausing
     * without a started analysis keeps the list.
     */
    private boolean mPendingRefresh = false;
    View scanningView;
    CircleGradientView gradientView;
    private ImageView animationImage;
    /**
     * Limits the scanning overlay to the first setScanning(true) call per activity instance; later
     * calls do nothing.
     */
    private boolean firstRun = true;
    TextView loadingText;
    /**
     * Four frames, each five characters wide, so the label does not shift between frames;
     * dotsAnimator picks one by value modulo 4.
     */
    static final String[] loadingDots = new String[]{"     ", ".    ", ". .  ", ". . ."};
    AnimationDrawable frameAnimation;
    ValueAnimator dotsAnimator;

    /**
     * Enables the action button only while at least one app is selected and puts the count in its
     * label, e.g. 3 selected formats R.string.cc with 3.
     */
    private final SelectableAdapter.SelectionListener mSelectionListener = new SelectableAdapter.SelectionListener() {

        @Override
        public void onSelectModified(SelectableAdapter adapter) {
            int selectCount = mAdapter.selectedApps.size();
            if (selectCount > 0) {
                mActionButton.setText(getString(R.string.cc, selectCount));
                mActionButton.setEnabled(true);
            } else {
                mActionButton.setText(R.string.xr);
                mActionButton.setEnabled(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bz);

        // TitleBar
        TitleBar titleBar = findViewById(R.id.w7);
        // An empty list, so the title bar gets no extra buttons beside back.
        List<TitleBar.ButtonItem> titleModes = new ArrayList<>();
        titleBar.getConfigure()
                .setTitleText(TitleBar.TitleMode.View, R.string.a47)
                .setBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                })
                .setButtonItems(titleModes)
                .apply();

        scanningView = findViewById(R.id.a4f);

        //Animation view
        animationImage = findViewById(R.id.kv);
        loadingText = findViewById(R.id.ys);

        //CircleGradientView
        gradientView = findViewById(R.id.a3a);

        RecyclerView recyclerView = findViewById(R.id.rt);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new AppListAdapter(this);
        mAdapter.enterSelectionMode();
        mAdapter.selectionListener = mSelectionListener;
        recyclerView.setAdapter(mAdapter);

        mStatusText = findViewById(R.id.a0_);

        mDownloadSpeedText = findViewById(R.id.a2b);
        mUploadSpeedText = findViewById(R.id.z3);
        // Shows a zero rate, formatted like real samples, before the first measurement arrives.
        updateSpeed(0, 0);

        mLoadingView = findViewById(R.id.nc);
        // The loading view stays visible until showNetworkInfo hides it; the permission panel
        // stays hidden until onStart finds usage access missing.
        mLoadingView.setVisibility(View.VISIBLE);

        mPermissionView = findViewById(R.id.a3p);
        mPermissionView.setVisibility(View.GONE);

        Button button = findViewById(R.id.c1);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Usage access is only requested on API 23 and above; on older devices this button
                // does nothing.
                if (Build.VERSION.SDK_INT >= 23) {
                    PermissionHelper.requestUsagePermission(NetworkAnalysisMainActivity.this);
                }
            }
        });

        mActionButton = findViewById(R.id.d6);
        mActionButton.setOnClickListener(this);

        // Skipped when the activity is recreated from saved state, so the permission check and
        // scan overlay are not triggered again.
        if (savedInstanceState == null) {
            presenterHolder.getPresenter().checkPermissions();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        PermissionGuideHelper.onActivityStart(this);

        if (Build.VERSION.SDK_INT >= 23) {

            // Without usage access, the network name is shown and TrafficInfo events are
            // subscribed to so speeds can still update. The method returns early, so no analysis
            // starts and mPendingRefresh stays false. The isRegistered guard matters because
            // EventBus rejects registering the same subscriber twice.
            boolean isUsageGranted = PermissionHelper.isUsageGranted((Context) this);
            if (!isUsageGranted) {
                mPermissionView.setVisibility(View.VISIBLE);
                String currentNetworkName = NetworkNameProvider.getInstance(this).getNetworkName();
                mStatusText.setText(currentNetworkName);
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                return;
            }
        }

        // Reached on API below 23 or when usage access is granted; each start restarts sampling.
        presenterHolder.getPresenter().startAnalysis();
        mPendingRefresh = true;
    }

    @Override
    public void onStop() {
        // Matches the conditional registration in onStart; the guard covers the path where no
        // registration happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onStop();
    }

    @Override
    public void setScanning(boolean scanning) {
        if (scanning) {
            if (firstRun) {
                scanningView.setVisibility(View.VISIBLE);

                // Eight frames of 500 ms, cycling the four drawables twice, make 4000 ms one-shot,
                // which matches the 4000 ms delay that hides the overlay below.
                frameAnimation = new AnimationDrawable();

                frameAnimation.addFrame(getResources().getDrawable(R.drawable.r8), 500);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.r9), 500);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.r_), 500);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.ra), 500);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.r8), 500);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.r9), 500);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.r_), 500);
                frameAnimation.addFrame(getResources().getDrawable(R.drawable.ra), 500);
                frameAnimation.setOneShot(true);

                animationImage.setBackground(frameAnimation);

                frameAnimation.start();

                // Initialize an animator, the integer value selects the dots frame
                if (dotsAnimator == null) {
                    // Values 0 to 4 over 2000 ms, repeated until cancelled; the modulo maps 4 back
                    // to frame 0, so value 2 gives ". .  " after the R.string.g1 text.
                    dotsAnimator = ValueAnimator.ofInt(0, 4).setDuration(2000);
                    dotsAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    dotsAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int frameNumber = (Integer) valueAnimator.getAnimatedValue();
                            String text = getString(R.string.g1) + loadingDots[frameNumber % loadingDots.length];
                            loadingText.setText(text);
                        }
                    });
                }
                dotsAnimator.start();

                gradientView.setShudWave(true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Listeners are removed before cancel so no further label updates fire
                        // while the overlay is hidden.
                        frameAnimation.stop();
                        if (dotsAnimator != null) {
                            dotsAnimator.removeAllUpdateListeners();
                            dotsAnimator.cancel();
                        }
                        gradientView.setShudWave(false);
                        scanningView.setVisibility(View.GONE);
                    }
                }, 4000);

                firstRun = false;
            }
        } else {
            finish();
        }
    }

    @Override
    public void showEmptyState() {
        // show loading progress bar
        mPermissionView.setVisibility(View.GONE);

        mLoadingView.setVisibility(View.VISIBLE);
        mActionButton.setVisibility(View.GONE);

        String noNetworkErrorMsg = getString(R.string.gq);
        mStatusText.setText(noNetworkErrorMsg);
    }

    @Override
    public void clearAdapter() {
        if (mPendingRefresh) {
            mPendingRefresh = false;
            mAdapter.setApps(null);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showNetworkInfo(boolean inChangeNetwork, NetworkSpeedStat speedStat, Set<AppInfo> selectedApps) {
        List<AppInfo> apps = speedStat.apps;

        mLoadingView.setVisibility(View.GONE);
        mActionButton.setVisibility(View.VISIBLE);

        String currentNetworkName = NetworkNameProvider.getInstance(this).getNetworkName();
        mStatusText.setText(currentNetworkName);
        mAdapter.showTraffic = inChangeNetwork;

        final boolean isAppListEmpty = mAdapter.isListEmpty();
        if (isAppListEmpty) {
            mAdapter.setApps(apps);
            mAdapter.notifyDataSetChanged();

            mAdapter.setSelectedApps(selectedApps);
        } else {
            mAdapter.setApps(apps);
        }

        // A second notify after setSelectedApps so checked states are redrawn.
        mAdapter.notifyDataSetChanged();

        if (inChangeNetwork) {
            updateSpeed(speedStat.downloadSpeed, speedStat.uploadSpeed);
        } else {
            updateSpeed(0, 0);
        }
    }

    @Override
    public void setStatusText(String text) {
        // Ignored while the list is empty, so a connectivity broadcast does not overwrite the
        // loading message before the first results.
        if (!mAdapter.isListEmpty()) {
            mStatusText.setText(text);
        }
    }

    /**
     * Negative values are clamped to zero, so -5 shows as formatSize(0) + "/s"; each value is
     * formatted with FileSizeUtils.formatSize and "/s" is appended.
     */
    private void updateSpeed(long downloadSpeed, long uploadSpeed) {
        if (uploadSpeed < 0) {
            uploadSpeed = 0;
        }
        if (downloadSpeed < 0) {
            downloadSpeed = 0;
        }

        String downloadSpeedInString = FileSizeUtils.formatSize(downloadSpeed) + "/s";
        String uploadSpeedInString = FileSizeUtils.formatSize(uploadSpeed) + "/s";

        mDownloadSpeedText.setText(downloadSpeedInString);
        mUploadSpeedText.setText(uploadSpeedInString);
    }

    @Override
    public void onClick(View v) {
        log.detail("goto HibernateAppActivity");

        Set<AppInfo> selectedApps = mAdapter.selectedApps;
        HibernateAppActivity.startForNetworkAnalysis(this, selectedApps);

        AnalyticsManager.getInstance().sendEvent("do_battery_saver",
                AnalyticsManager.ParamsBuilder.countParams(CountryCodeProvider.toCountRange(selectedApps.size())));

        finish();
    }

    /**
     * Only received while subscribed, which happens on the usage-permission-missing path; rxBytes
     * is shown as download and txBytes as upload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStateUpdate(TrafficInfo speedEvent) {
        updateSpeed(speedEvent.rxBytes, speedEvent.txBytes);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
