/*
 * Runs an on-device scan screen and its results. On creation it either jumps straight to a
 * finished page, when threats were cleared within a remotely configured interval, or asks the
 * presenter to start a scan. The presenter then drives the view callbacks in order:
 * showScanStarted starts an endless icon rotation, progress callbacks fill three step views and a
 * percentage, and showScanResult builds three result sections and flips to the result list after
 * one second. Item taps and the action button go back to the presenter, which may open the system
 * uninstall screen. Removals arrive in showThreatUninstallDone, and once no risk or junk remains,
 * showResult leads to an animated done page and the task-result ad flow, while the isScanning and
 * isExitBlocked flags control leaving the screen.
 */
package com.alsato.boost.antivirus.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alsato.boost.antivirus.model.ApkScanItem;
import com.alsato.boost.antivirus.model.JunkScanItem;
import com.alsato.boost.antivirus.model.OtherThreatItem;
import com.alsato.boost.antivirus.model.RiskThreatItem;
import com.alsato.boost.antivirus.model.ScanResult2;
import com.alsato.boost.antivirus.model.ThreatItem;
import com.alsato.boost.antivirus.protection.AntivirusPrefs;
import com.alsato.boost.antivirus.ui.contract.MainContract;
import com.alsato.boost.antivirus.ui.presenter.AntivirusMainPresenter;
import com.alsato.boost.antivirus.ui.result.JunkResultGroup;
import com.alsato.boost.antivirus.ui.result.OtherThreatSection;
import com.alsato.boost.antivirus.ui.result.RiskThreatSection;
import com.alsato.boost.antivirus.ui.result.ScanResultAdapter;
import com.alsato.boost.antivirus.ui.result.ScanResultGroup;
import com.alsato.boost.antivirus.ui.view.PreserverAnimationLinearLayoutManager;
import com.alsato.boost.antivirus.ui.view.ProgressLineView;
import com.alsato.boost.antivirus.ui.view.ScanStepView;
import com.alsato.boost.antivirus.ui.view.ScanView;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.taskresult.model.ResultAdInfo;
import com.alsato.boost.common.taskresult.model.TaskResultType;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.activity.BaseTaskResultActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.config.RemoteConfigKey;
import com.welvelix.common.config.RemoteConfigManager;
import com.welvelix.common.ui.ActionPopup;
import com.welvelix.common.ui.dialog.BaseDialogFragment;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The presenter comes from the ProvidedBy annotation and is reached through
 * presenterHolder.getPresenter() in the view callbacks below.
 */
@ProvidedBy(AntivirusMainPresenter.class)
public class AntivirusMainActivity extends BaseTaskResultActivity<MainContract.MainPresenter2> implements MainContract.MainView {
    private static final ThinkLog LOG = ThinkLog.getLogger(AntivirusMainActivity.class);

    /**
     * onActivityResult tells these two codes apart: the batch code triggers both
     * checkUninstallResult and onUninstallFinished, and the single code triggers only
     * checkUninstallResult; showThreat uses the batch code and showThreatUninstalling uses the
     * single one.
     */
    private static final int REQUEST_BATCH_UNINSTALL = 1;
    private static final int REQUEST_SINGLE_UNINSTALL = 0;

    // loading/scanning
    private ViewFlipper viewFlipper;
    /**
     * Rotated by rotateAnimator for as long as the scan runs.
     */
    private ImageView scanIconView;
    private RelativeLayout scanBackgroundLayout;
    /**
     * The three step views are items 0, 1 and 2 of the ScanView; each has its own spinner and
     * number, and setProgressNumColor always recolours all three together.
     */
    private ScanStepView virusStepView;
    private ScanStepView fileStepView;
    private ScanStepView phaseStepView;
    private TextView scanPathText;
    /**
     * The line and the number text always show the same value, since both are written only in
     * setProgressPercent.
     */
    private ProgressLineView progressLineView;
    private TextView progressNumText;
    private TextView progressSubText;
    /**
     * Only updateStatusBarColor colours this header; showProgressCount leaves it alone.
     */
    private LinearLayout headerLayout;

    // After scanning
    private TextView statusText;
    private TextView resultTitleText;
    private TextView resultSummaryText;
    private Button actionButton;
    /**
     * Sections hold the risk group at index 0, junk at 1 and other threats at 2, in the order
     * built by showScanResult; showThreatUninstallDone casts them by these indexes.
     */
    ScanResultAdapter resultAdapter;

    /**
     * Created in onCreate on the main thread, so every delayed step posted through it touches
     * views on that thread.
     */
    private Handler uiHandler;

    /**
     * Shown by showResultPage in place of the view flipper, together with the done icon and text.
     */
    private LinearLayout resultLayout;
    private ImageView doneIconView;
    private TextView doneText;

    /**
     * Created only in showScanFinished; showCleanProgress cancels it if it has started.
     */
    private ValueAnimator progressAnimator;
    /**
     * Null whenever no rotation is running; cancelRotation and showScanStarted reset it to null
     * after cancelling.
     */
    private ObjectAnimator rotateAnimator;

    /**
     * Null until showResultPage builds it; onAdClosedOnResume passes it on to showTaskResult.
     */
    private TaskResultType taskResult;
    private ResultAdInfo resultAdInfo = new ResultAdInfo("NB_AntivirusTaskResult");

    /**
     * True from the start of the done-icon animation until one second after it ends; while true,
     * onBackPressed does nothing.
     */
    private boolean isExitBlocked = false;
    /**
     * True from showScanStarted until showScanResult; while true, back presses open the exit
     * confirmation dialog instead of leaving.
     */
    private boolean isScanning = false;
    /**
     * Maps each adapter callback onto a presenter call, so this class holds no threat-handling
     * logic itself.
     */
    private final ScanResultAdapter.ItemClickListener itemActionListener = new ScanResultAdapter.ItemClickListener() {

        @Override
        public final void onItemMenuClick(View view, final ThreatItem threatItem) {
            // on three dots click
            if (threatItem instanceof ApkScanItem) {
                // Only ApkScanItem entries get the second menu entry: id 1 calls showThreat and id
                // 2 calls ignoreThreat.
                List<ActionPopup.ActionItem> items = new ArrayList<>(2);
                items.add(new ActionPopup.ActionItem(1, getString(R.string.a05)));
                items.add(new ActionPopup.ActionItem(2, getString(R.string.yp)));

                ActionPopup actionPopup = new ActionPopup(AntivirusMainActivity.this, view);
                actionPopup.usePopupMenu = true;
                actionPopup.items = items;
                actionPopup.itemSelectedListener = new ActionPopup.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(ActionPopup.ActionItem item) {
                        if (item.id == 1) {
                            presenterHolder.getPresenter().showThreat(threatItem);

                        } else if (item.id == 2) {
                            presenterHolder.getPresenter().ignoreThreat(threatItem);
                        }
                    }
                };
                actionPopup.show();

            } else {
                // Every other item type gets a one-entry menu whose id 1 calls showThreat.
                List<ActionPopup.ActionItem> items = new ArrayList<>(2);
                items.add(new ActionPopup.ActionItem(1, getString(R.string.a05)));

                ActionPopup actionPopup = new ActionPopup(AntivirusMainActivity.this, view);
                actionPopup.usePopupMenu = true;
                actionPopup.items = items;
                actionPopup.itemSelectedListener = new ActionPopup.ItemSelectedListener() {
                    @Override
                    public void onItemSelected(ActionPopup.ActionItem item) {
                        if (item.id == 1) {
                            presenterHolder.getPresenter().showThreat(threatItem);
                        }
                    }
                };
                actionPopup.show();
            }
        }

        @Override
        public void onItemClick(ThreatItem threatItem) {
            // on the list item clicked
            int type = threatItem.type;
            // Dispatch is on the item's numeric type: 0 trusts, 1 clears clipboard content and 2
            // uninstalls; any other value is ignored.
            if (type == 0) {
                presenterHolder.getPresenter().trustRealTimeMonitorThreat(threatItem);

            } else if (type == 1) {
                presenterHolder.getPresenter().clearClipboardThreat(threatItem);

            } else if (type == 2) {
                presenterHolder.getPresenter().uninstallThreat(threatItem);
            }
        }

        @Override
        public void onItemRemove(ThreatItem threatItem) {
            // A removal from the list is treated the same as the ignore action in the menu.
            presenterHolder.getPresenter().ignoreThreat(threatItem);
        }
    };
    private TitleBar titleBar;
    private TitleBar.TitleButton titleBarButton;

    @Override
    public final void onAdClosedOnResume() {
        // Also called directly from showResultPage when no interstitial ad is shown, so the task
        // result appears on both paths.
        showTaskResult(taskResult, resultAdInfo, doneIconView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a8);

        uiHandler = new Handler();

        // Requests the interstitial ad early so it has a chance to be ready by the time the done
        // page finishes animating.
        showInterstitialAd("I_AntivirusTaskResult");

        // setStatusBarColor exists only from API 21, hence the version check here and in the other
        // status bar updates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.a1));
        }

        titleBar = findViewById(R.id.w7);
        List<TitleBar.TitleButton> titleButtonList = new ArrayList<>();

        // The settings button is built here but hidden a few lines below; showScanResult shows it
        // only when the result list appears.
        titleBarButton = new TitleBar.TitleButton(
                new TitleBar.ButtonIcon(R.drawable.io),
                new TitleBar.ButtonText(R.string.x1),
                new TitleBar.OnTitleButtonClickListener<TitleBar.TitleButton>() {
                    @Override
                    public void onTitleButtonClick(View view, TitleBar.TitleButton button, int position) {
                        Intent intent = new Intent(AntivirusMainActivity.this, AntivirusSettingsActivity.class);
                        startActivity(intent);
                    }
                }
        );
        titleButtonList.add(titleBarButton);
        TitleBar.Configure configure = titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a33);

        // The back arrow goes through confirmExitIfScanning, so it behaves like the system back
        // key during a scan.
        configure.setTitleBackgroundColor(ContextCompat.getColor(titleBar.getContext(), R.color.k_))
                .showBackButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!confirmExitIfScanning()) {
                            finish();
                        }
                    }
                })
                .setRightButtons(titleButtonList)
                .apply();
        // Hidden while scanning and made visible in the delayed step of showScanResult; the title
        // bar must be updated for the change to appear.
        titleBarButton.visible = false;
        titleBar.update();

        // The flipper's first child is the scanning view; showNext in showScanResult moves to the
        // result list using these in and out animations.
        viewFlipper = findViewById(R.id.hj);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.am));
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.an));

        ScanView scanView = findViewById(R.id.a4m);
        scanBackgroundLayout = findViewById(R.id.nx);

        //init scanView
        virusStepView = scanView.getItemView(0);
        fileStepView = scanView.getItemView(1);
        phaseStepView = scanView.getItemView(2);

        scanPathText = findViewById(R.id.yx);
        progressLineView = findViewById(R.id.a4h);
        progressNumText = findViewById(R.id.a0v);
        progressSubText = findViewById(R.id.a0m);
        scanIconView = findViewById(R.id.lb);
        statusText = findViewById(R.id.a1_);
        resultTitleText = findViewById(R.id.a1w);
        resultSummaryText = findViewById(R.id.a1x);
        actionButton = findViewById(R.id.d0);

        // Hands every current section of the adapter to the presenter to act on all listed threats
        // at once.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenterHolder.getPresenter().handleThreatGroups(resultAdapter.sections);
            }
        });

        ThinkRecyclerView recyclerView = findViewById(R.id.sc);
        resultAdapter = new ScanResultAdapter(this);
        resultAdapter.itemClickListener = itemActionListener;
        recyclerView.setAdapter(resultAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new PreserverAnimationLinearLayoutManager(this));

        headerLayout = findViewById(R.id.nh);
        resultLayout = findViewById(R.id.ng);
        doneIconView = findViewById(R.id.kx);
        doneText = findViewById(R.id.a16);

        // A missing intent or missing extra counts as not from a notification.
        boolean isFromNotification;
        Intent intent = getIntent();
        if (intent != null) {
            isFromNotification = intent.getBooleanExtra("from_notification", false);
        } else {
            isFromNotification = false;
        }

        // Resets the counter to zero on each entry to this screen.
        AntivirusPrefs.setUpgradedNonScannedAppsCount(this, 0);

        // Worked example: a clean-up 60000 ms ago against the default 180000 ms interval gives
        // scannedRecently true, so the scan is skipped. It is forced false when launched from a
        // notification or when the clock is not past the stored time, and a stored time of 0 makes
        // the difference exceed the interval.
        long currentTime = System.currentTimeMillis();
        long lastScanTime = AntivirusPrefs.getLastCleanThreatsTime(this);
        boolean scannedRecently;
        if (!isFromNotification && currentTime > lastScanTime) {
            RemoteConfigKey key = RemoteConfig.buildConfigParam(this, "ScanVirusInEntryInterval");
            scannedRecently = currentTime - lastScanTime < RemoteConfigManager.getInstance().getLong(key, 180000L);
        } else {
            scannedRecently = false;
        }

        // Even a recent clean-up does not skip the scan when the always-optimize preference is on.
        if (scannedRecently && !AppPrefs.isAlwaysOptimizeEnabled(this)) {
            showResultPage(false);

        } else {
            // show the tips if first entry
            if (!AntivirusPrefs.hasEnteredAntivirus(this)) {
                // Shown once; marking the entry afterwards keeps the toast from appearing on later
                // visits.
                Toast.makeText(this, R.string.a59, Toast.LENGTH_LONG).show();
                AntivirusPrefs.markEnteredAntivirus(this);
            }
            // start scan
            presenterHolder.getPresenter().startScan();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the infinitely repeating rotation before teardown so it does not keep running
        // against this activity's views.
        cancelRotation();
        super.onDestroy();
    }

    /**
     * Calling it again after the field is null does nothing, so onDestroy and the delayed result
     * step can both call it.
     */
    private void cancelRotation() {
        if (null != rotateAnimator) {
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes other than the two uninstall codes are passed to the base class.
        if (REQUEST_BATCH_UNINSTALL == requestCode) {
            LOG.detail("==> onActivityResult: REQUEST_BATCH_UNINSTALL");
            presenterHolder.getPresenter().checkUninstallResult();
            presenterHolder.getPresenter().onUninstallFinished();

        } else if (requestCode == REQUEST_SINGLE_UNINSTALL) {
            LOG.detail("==> onActivityResult: REQUEST_SINGLE_UNINSTALL");

            presenterHolder.getPresenter().checkUninstallResult();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void showScanStarted() {
        // Set first, so a back press at any point of the scan asks for confirmation.
        isScanning = true;
        // reset the status
        if (null != rotateAnimator) {
            // Stops an animator left from an earlier scan, so two rotations never drive the same
            // view.
            rotateAnimator.removeAllListeners();
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        //behavior scan icon animation
        rotateAnimator = ObjectAnimator.ofFloat(scanIconView, View.ROTATION, 0f, 360f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        // One full turn every 800 ms at constant speed.
        rotateAnimator.setDuration(800L);
        // Repeats forever. It stops when cancelled in the delayed step after the scan result
        // arrives, or when the activity is destroyed.
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();

        // mark virus status step started
        virusStepView.startSpinning();
    }

    @Override
    public final void showScanningApp(String appName) {
        scanPathText.setText(appName);
    }

    @Override
    public final void showProgressCount(int virusCount, int appCount) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color;
            if (virusCount > 0) {
                color = R.color.z;
            } else if (appCount > 0) {
                color = R.color.a3;
            } else {
                color = R.color.a1;
            }
            getWindow().setStatusBarColor(getResources().getColor(color));
        }

        // The same choice also sets the background drawable, both progress texts and the numbers
        // of all three step views.
        if (virusCount > 0) {
            scanBackgroundLayout.setBackgroundResource(R.drawable.bb);
            progressNumText.setTextColor(ContextCompat.getColor(this, R.color.z));
            progressSubText.setTextColor(ContextCompat.getColor(this, R.color.z));
            setProgressNumColor(ContextCompat.getColor(this, R.color.z));
        } else if (appCount > 0) {
            scanBackgroundLayout.setBackgroundResource(R.drawable.bd);
            progressNumText.setTextColor(ContextCompat.getColor(this, R.color.a3));
            progressSubText.setTextColor(ContextCompat.getColor(this, R.color.a3));
            setProgressNumColor(ContextCompat.getColor(this, R.color.a3));
        } else {
            scanBackgroundLayout.setBackgroundResource(R.drawable.bc);
            progressNumText.setTextColor(ContextCompat.getColor(this, R.color.a1));
            progressSubText.setTextColor(ContextCompat.getColor(this, R.color.a1));
            setProgressNumColor(ContextCompat.getColor(this, R.color.a1));
        }
    }

    /**
     * Same colour choice as showProgressCount plus the header background; called with the
     * adapter's counts once results are shown and after each removal.
     */
    public final void updateStatusBarColor(int virusCount, int appCount) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color;
            if (virusCount > 0) {
                color = R.color.z;
            } else if (appCount > 0) {
                color = R.color.a3;
            } else {
                color = R.color.a1;
            }
            getWindow().setStatusBarColor(getResources().getColor(color));
        }

        if (virusCount > 0) {
            scanBackgroundLayout.setBackgroundResource(R.drawable.bb);
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.z));
            progressNumText.setTextColor(ContextCompat.getColor(this, R.color.z));
            progressSubText.setTextColor(ContextCompat.getColor(this, R.color.z));
            setProgressNumColor(ContextCompat.getColor(this, R.color.z));
        } else if (appCount > 0) {
            scanBackgroundLayout.setBackgroundResource(R.drawable.bd);
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.a3));
            progressNumText.setTextColor(ContextCompat.getColor(this, R.color.a3));
            progressSubText.setTextColor(ContextCompat.getColor(this, R.color.a3));
            setProgressNumColor(ContextCompat.getColor(this, R.color.a3));
        } else {
            scanBackgroundLayout.setBackgroundResource(R.drawable.bc);
            headerLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.a1));
            progressNumText.setTextColor(ContextCompat.getColor(this, R.color.a1));
            progressSubText.setTextColor(ContextCompat.getColor(this, R.color.a1));
            setProgressNumColor(ContextCompat.getColor(this, R.color.a1));
        }
    }

    private void setProgressNumColor(int color) {
        virusStepView.setProgressNumColor(color);
        fileStepView.setProgressNumColor(color);
        phaseStepView.setProgressNumColor(color);
    }

    @Override
    public final void showCleanProgress(int total) {
        if (null != progressAnimator) {
            if (progressAnimator.isStarted()) {
                progressAnimator.removeAllListeners();
                progressAnimator.cancel();
            }
        }
        virusStepView.setProgressNum(total);
        virusStepView.stopSpinning();
    }

    @Override
    public final void showProgress(int current) {
        // Writes the running count to the first step view.
        virusStepView.setProgressNum(current);
    }

    @Override
    public final void showScanFinished() {
        // Counts 0 to 10 over 2000 ms at constant speed, about one step every 200 ms; each value
        // goes to setProgressPercent.
        progressAnimator = ValueAnimator.ofInt(0, 10);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration(2000L);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // ofInt delivers boxed Integer values, hence the cast.
                int value = (Integer) valueAnimator.getAnimatedValue();
                setProgressPercent(value);
            }
        });
        progressAnimator.start();
    }

    @Override
    public final void setProgressPercent(int percent) {
        progressNumText.setText(String.valueOf(percent));
        progressLineView.setProgress(percent);
    }

    @Override
    public final void showScanCancelled() {
        // Sets the status text and starts the second step's spinner.
        statusText.setText(R.string.hu);
        fileStepView.startSpinning();
    }

    @Override
    public final void showVirusProgress(int current) {
        // The running count goes to the second step view, fileStepView.
        fileStepView.setProgressNum(current);
    }

    @Override
    public final void showFileProgress(int total) {
        // Puts the final total on the second step and stops its spinner.
        fileStepView.setProgressNum(total);
        fileStepView.stopSpinning();
    }

    @Override
    public final void showScanAborted() {
        // Sets the status text before the third step starts spinning; showPhaseProgress and
        // showPhaseDone then fill its number.
        statusText.setText(R.string.hs);
        // mark scan status, phase part
        phaseStepView.startSpinning();
    }

    @Override
    public final void showPhaseProgress(int current) {
        phaseStepView.setProgressNum(current);
    }

    @Override
    public final void showPhaseDone(int total) {
        // Writes the final count to the third step.
        phaseStepView.setProgressNum(total);
    }

    private void updateResultText(int virusCount, int appCount) {
        // A positive virus count picks the first title and a summary with markup; otherwise the
        // second title is used, and the summary shows the app count or is hidden when that is zero
        // too.
        if (virusCount > 0) {
            resultTitleText.setText(R.string.a1t);
            // The count serves as both the plural selector and the format argument, and
            // Html.fromHtml renders markup inside the plural text.
            CharSequence sequence = Html.fromHtml(getResources().getQuantityString(R.plurals.d, virusCount, virusCount));
            resultSummaryText.setText(sequence);
        } else {
            resultTitleText.setText(R.string.a1u);
            if (appCount > 0) {
                resultSummaryText.setText(getResources().getQuantityString(R.plurals.l, appCount, appCount));
            } else {
                resultSummaryText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void showScanResult(final ScanResult2 result) {
        // Cleared first, so back presses from here on leave the screen without the dialog.
        isScanning = false;

        // Dismiss the exit confirmation dialog if it is still showing
        FormatUtils.dismissDialogByTag(this, "ConfirmExitScanDialogFragment");

        // These counts come from the result object and only set the first summary; the delayed
        // step below recounts from the adapter.
        final int threatCount = result.getAppAndCacheCount();
        final int otherThreatCount = result.getEmptyCount();

        updateResultText(threatCount, otherThreatCount);
        List<RiskThreatItem> appRiskThreatItems;
        // Sections are added in a fixed order, risk, junk, other, which showThreatUninstallDone
        // depends on when it casts by index.
        List<ScanResultGroup> groupList = new ArrayList<>(3);

        // The risk section merges virus, suspicious and risk threats in that order.
        appRiskThreatItems = new ArrayList<>();
        appRiskThreatItems.addAll(result.virusThreats);
        appRiskThreatItems.addAll(result.suspiciousThreats);
        appRiskThreatItems.addAll(result.riskThreats);

        RiskThreatSection risksSection = new RiskThreatSection();
        risksSection.title = getString(R.string.zz);
        risksSection.iconResId = R.drawable.j2;
        risksSection.threats = appRiskThreatItems;
        groupList.add(risksSection);

        List<JunkScanItem> appJunks = result.junkItems;
        JunkResultGroup junksSection = new JunkResultGroup();
        junksSection.title = getString(R.string.a01);
        junksSection.iconResId = R.drawable.ix;
        junksSection.threats = appJunks;
        groupList.add(junksSection);

        List<OtherThreatItem> otherCaches = result.otherThreats;
        OtherThreatSection otherSection = new OtherThreatSection();
        otherSection.title = getString(R.string.a00);
        otherSection.iconResId = R.drawable.ig;
        otherSection.threats = otherCaches;
        groupList.add(otherSection);

        resultAdapter.addItems(groupList);
        resultAdapter.notifyDataSetChanged();

        // The one-second delay keeps the scanning page up briefly with the first summary; it is
        // skipped when the activity is already finishing.
        if (!isFinishing()) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The rotation is stopped here rather than when the scan finished, so the icon
                    // keeps turning until the page flips.
                    cancelRotation();

                    // Moves the percentage text from the centre to a 170 dp start margin for the
                    // result layout.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressNumText.getLayoutParams();
                    layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
                    layoutParams.setMarginStart(DensityUtils.dpToPx(AntivirusMainActivity.this, 170.0F));
                    progressNumText.setLayoutParams(layoutParams);

                    scanBackgroundLayout.setBackgroundResource(R.color.k_);

                    // Switches to the result list with the flipper animations and reveals the
                    // settings button.
                    viewFlipper.showNext();
                    titleBarButton.visible = true;
                    titleBar.update();

                    // The adapter's counts drive the colours and texts from here on, in place of
                    // the counts taken from the result.
                    int riskCount = resultAdapter.hasRisk();
                    int otherRiskCount = resultAdapter.hasJunk();

                    updateStatusBarColor(riskCount, otherRiskCount);
                    updateResultText(riskCount, otherRiskCount);

                    // With nothing to act on, the time is recorded so an entry within the
                    // configured interval skips the scan, then the done page follows.
                    if (riskCount == 0 && otherRiskCount == 0) {
                        AntivirusPrefs.setLastCleanThreatsTime(AntivirusMainActivity.this, System.currentTimeMillis());
                        showResult(false);
                    }
                }
            }, 1000L);
        }
    }

    @Override
    public void onBackPressed() {
        // During a scan the dialog replaces leaving; while isExitBlocked is set the press is
        // swallowed.
        if (confirmExitIfScanning()) {
            return;
        }

        if (!isExitBlocked) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true when it showed the dialog, telling callers not to finish; the tag matches the
     * one showScanResult uses to dismiss it.
     */
    final boolean confirmExitIfScanning() {
        if (isScanning) {
            ConfirmExitScanDialogFragment dialogFragment = ConfirmExitScanDialogFragment.newInstance();
            dialogFragment.showWithTag(this, "ConfirmExitScanDialogFragment");
            return true;
        }
        return false;
    }

    @Override
    public final void showResult(final boolean cleanedThreats) {
        // Hides the action button at once and opens the done page 1800 ms later.
        actionButton.setVisibility(View.GONE);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showResultPage(cleanedThreats);
            }
        }, 1800L);
    }

    /**
     * Reached directly from onCreate after a recent clean-up, or through showResult's delay. It
     * recolours, swaps the flipper for the result layout, builds the task result, optionally
     * records the time, empties the adapter and, 500 ms later, animates the done icon.
     */
    private void showResultPage(boolean cleanedThreats) {
        scanBackgroundLayout.setBackgroundColor(ContextCompat.getColor(AntivirusMainActivity.this, R.color.br));
        // Change status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.br));
        }

        viewFlipper.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);

        taskResult = new TaskResultType(getString(R.string.a33), getString(R.string.a1v));
        doneText.setText(R.string.a1v);

        // Only the cleaned path records the time here; showScanResult records it itself before
        // calling showResult(false).
        if (cleanedThreats) {
            AntivirusPrefs.setLastCleanThreatsTime(AntivirusMainActivity.this, System.currentTimeMillis());
        }

        resultAdapter.addItems(null);
        resultAdapter.notifyDataSetChanged();

        // scaleUp doneIconImage
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scales the done icon from 0 to 1 over 700 ms, easing in and out.
                ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float currentValue = (Float) animation.getAnimatedValue();
                        doneIconView.setScaleX(currentValue);
                        doneIconView.setScaleY(currentValue);
                    }
                });

                doneIconView.setVisibility(View.VISIBLE);
                doneText.setVisibility(View.VISIBLE);

                animator.setDuration(700L);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Block back press while the animation runs
                        isExitBlocked = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // After one more second the back key works again; if no interstitial is
                        // shown, onAdClosedOnResume is called directly to show the task result.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Allow back press again
                                isExitBlocked = false;

                                // Exit is allowed again before this check, so a finishing activity
                                // never stays blocked.
                                if (isFinishing()) {
                                    return;
                                }

                                boolean showInterstitialAd = showInterstitialAdInTaskResult();
                                if (!showInterstitialAd) {
                                    onAdClosedOnResume();
                                }
                            }
                        }, 1000L);
                    }
                });

                animator.start();
            }
        }, 500L);
    }

    @Override
    public final void showThreat(ThreatItem threatItem) {
        // A null item or empty package name opens nothing.
        if (null == threatItem || TextUtils.isEmpty(threatItem.packageName)) {
            return;
        }

        // ACTION_DELETE with a package URI opens the system uninstall screen; its result comes
        // back under the batch code.
        Uri uri = Uri.parse("package:" + threatItem.packageName);
        Intent uninstallIntent = new Intent("android.intent.action.DELETE", uri);
        startActivityForResult(uninstallIntent, REQUEST_BATCH_UNINSTALL);
    }

    @Override
    public final void showThreatUninstalling(ThreatItem threatItem) {
        // Same uninstall screen, but its result comes back under the single code, so only
        // checkUninstallResult runs.
        Uri uri = Uri.parse("package:" + threatItem.packageName);
        Intent intent = new Intent("android.intent.action.DELETE", uri);
        startActivityForResult(intent, REQUEST_SINGLE_UNINSTALL);
    }

    @Override
    public final void showThreatUninstallDone(ThreatItem threat) {
        // Removes the item from the section matching its type, at the fixed indexes 0, 1 and 2;
        // every entry equal to it is dropped, not just the first.
        ScanResultAdapter scanResultAdapter = this.resultAdapter;
        if (null != scanResultAdapter.sections) {
            if (threat instanceof RiskThreatItem) {
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the list.
                for (Iterator<RiskThreatItem> iterator = ((RiskThreatSection) scanResultAdapter.sections.get(0)).threats.iterator(); iterator.hasNext(); ) {
                    if (iterator.next().equals(threat)) {
                        iterator.remove();
                    }
                }
            } else if (threat instanceof JunkScanItem) {
                for (Iterator<JunkScanItem> iterator = ((JunkResultGroup) scanResultAdapter.sections.get(1)).threats.iterator(); iterator.hasNext(); ) {
                    if (iterator.next().equals(threat)) {
                        iterator.remove();
                    }
                }
            } else if (threat instanceof OtherThreatItem) {
                for (Iterator<OtherThreatItem> iterator = ((OtherThreatSection) scanResultAdapter.sections.get(2)).threats.iterator(); iterator.hasNext(); ) {
                    if (iterator.next().equals(threat)) {
                        iterator.remove();
                    }
                }
            }
            // Rebuilt from scratch, so emptied sections disappear; if junk is emptied, only the
            // risk and other sections remain.
            scanResultAdapter.displayedItems = new ArrayList<>();
            // Keep only the non-empty sections
            for (int i = 0; i < 3; i++) {
                if (scanResultAdapter.sections.get(i).getItemCount() != 0) {
                    scanResultAdapter.displayedItems.add(scanResultAdapter.sections.get(i));
                }
            }
            scanResultAdapter.setItems(scanResultAdapter.displayedItems);
        }
        // Refreshes the list even when the adapter has no sections.
        resultAdapter.notifyDataSetChanged();
        int virusCount = resultAdapter.hasRisk();
        int appCount = resultAdapter.hasJunk();
        updateStatusBarColor(virusCount, appCount);
        updateResultText(virusCount, appCount);

        // Passing true makes showResultPage record the clean-up time.
        if (virusCount == 0 && appCount == 0) {
            showResult(true);
        }
    }

    @Override
    public final Context getContext() {
        // The activity itself serves as the context the presenter asks for.
        return this;
    }

    /**
     * Static and built through newInstance, so the framework can recreate it; it reaches its host
     * through getActivity.
     */
    public static final class ConfirmExitScanDialogFragment extends BaseDialogFragment<AntivirusMainActivity> {

        public static ConfirmExitScanDialogFragment newInstance() {
            return new ConfirmExitScanDialogFragment();
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {

            BaseDialogFragment.DialogBuilder builder = new BaseDialogFragment.DialogBuilder(getActivity())
                    .setTitle(R.string.f_);
            builder.messageResId = R.string.ik;
            // The positive button has no listener, so it only closes the dialog and the scan
            // continues; the negative button finishes the host activity.
            return builder.setPositiveButton(R.string.a2a, (DialogInterface.OnClickListener) null)
                    .setNegativeButton(R.string.m0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AntivirusMainActivity activity = (AntivirusMainActivity) getActivity();
                            activity.finish();
                        }
                    })
                    .create();
        }

        @Override
        public final void onStart() {
            super.onStart();
            Context context = getContext();
            // The button colour is applied after super.onStart(), and only when a context is present.
            if (null != context) {
                // AlertDialog buttons exist only after the dialog is shown, which super.onStart
                // does; this is why the colour is set here.
                AlertDialog dialog = (AlertDialog) getDialog();
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, R.color.jl));
            }
        }

    }
}
