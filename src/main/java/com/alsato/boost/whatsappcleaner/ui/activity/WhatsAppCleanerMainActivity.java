/*
 * Main screen of the cleaner: it checks permissions, runs a junk scan behind an animation, then
 * lists the junk categories with their total size. A granted permission starts the scan and
 * records its start time; the first scan result is held back until the animation has run for at
 * least 4 seconds. setState moves through scanning, result shown with the list hidden, and result
 * shown with the list visible. Tapping a category opens WhatsAppCleanerJunkMessageActivity for it,
 * and its action button asks the presenter to clean it directly.
 */
package com.alsato.boost.whatsappcleaner.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alsato.boost.common.ui.activity.BaseTaskResultActivity;
import com.alsato.boost.common.ui.view.ScanAnimationView;
import com.alsato.boost.prime.R;
import com.alsato.boost.whatsappcleaner.WhatsAppCleanerSettings;
import com.alsato.boost.whatsappcleaner.model.JunkCategory2;
import com.alsato.boost.whatsappcleaner.model.JunkScanResult;
import com.alsato.boost.whatsappcleaner.ui.adapter.WhatsAppCleanerAdapter;
import com.alsato.boost.whatsappcleaner.ui.contract.WhatsAppCleanerMainContract;
import com.alsato.boost.whatsappcleaner.ui.presenter.WhatsAppCleanerMainPresenter;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.ThinkRecyclerView;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.FileSizeUtils;

import java.util.ArrayList;
import java.util.List;

@ProvidedBy(WhatsAppCleanerMainPresenter.class)
public class WhatsAppCleanerMainActivity extends BaseTaskResultActivity<WhatsAppCleanerMainContract.Presenter>
        implements WhatsAppCleanerMainContract.View2 {

    private static final ThinkLog log = ThinkLog.getLogger(WhatsAppCleanerMainActivity.class);

    private WhatsAppCleanerAdapter junkAdapter;
    private View scanLayout;
    private ScanAnimationView scanAnimationView;
    private View resultLayout;
    private TextView sizeValueText;
    private TextView sizeUnitText;
    private ThinkRecyclerView recyclerView;
    private Handler handler4;
    /**
     * Only the first scan runs the timed animation sequence; later results just refresh the size
     * text and the list.
     */
    private boolean firstScan = true;
    private long scanStartTime;
    /**
     * Starts at 0, which matches none of the STATE constants, so the first setState call always
     * applies.
     */
    private int state;
    private final WhatsAppCleanerAdapter.ItemActionListener itemListener = new WhatsAppCleanerAdapter.ItemActionListener() {
        @Override
        public void onItemClick(int itemPosition, JunkCategory2 data) {
            log.detail("==> onItemClicked " + itemPosition);
            // Only categories with some junk open the detail screen, and type 6 never opens it.
            if (data.totalSize > 0 && data.type != 6) {
                WhatsAppCleanerJunkMessageActivity.start(WhatsAppCleanerMainActivity.this, data);
            }

        }

        @Override
        public void onActionClick(JunkCategory2 data) {
            if (data != null) {
                presenterHolder.getPresenter().startClean(data);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cv);
        List<TitleBar.TitleButton> titleButtons = new ArrayList<>();
        titleButtons.add(new TitleBar.TitleButton(
                new TitleBar.ButtonIcon(R.drawable.ib),
                new TitleBar.ButtonText(R.string.vl),
                this::onRecycleBinClick));

        TitleBar titleBar = findViewById(R.id.w7);
        titleBar.getConfigure()
                .setTitle(TitleBar.TitleMode.View, R.string.a4x)
                .setRightButtons(titleButtons)
                .setBackClickListener(this::onBackClick)
                .apply();

        scanLayout = findViewById(R.id.rc);
        resultLayout = findViewById(R.id.a4m);

        scanAnimationView = findViewById(R.id.q3);
        sizeValueText = findViewById(R.id.a26);
        sizeUnitText = findViewById(R.id.a1h);
        recyclerView = findViewById(R.id.s1);
        junkAdapter = new WhatsAppCleanerAdapter(this);
        recyclerView.setAdapter(junkAdapter);

        junkAdapter.listener = itemListener;
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        handler4 = new Handler();

        // Marks the feature as entered, then starts the permission check, whose answer arrives in
        // showPermissionResult.
        WhatsAppCleanerSettings.setHasEnteredWhatsAppCleaner(this);
        presenterHolder.getPresenter().checkPermissions();

        AdManager.getInstance().loadInterstitialAd(WhatsAppCleanerMainActivity.this, "I_WhatsAppCleanerMain");

    }

    @Override
    public void onDestroy() {

        // The interstitial loaded in onCreate is shown as the screen closes.
        AdManager.getInstance().showInterstitialAd(this, "I_WhatsAppCleanerMain");

        // Removing every pending callback stops onScanFinished and onResultShown from changing
        // views after the activity is destroyed.
        handler4.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    private void onRecycleBinClick(View view, TitleBar.TitleButton item, int itemPosition) {
        startActivity(new Intent(this, FileRecycleBinActivity.class));
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onScanStart() {
        // Later scans skip the scanning state, so the result layout stays up while they run.
        if (isFinishing()) {
            return;
        }

        if (!firstScan) {
            return;
        }

        setState(STATE_SHOW_SCANNING);
    }

    @Override
    public void showScanResult(JunkScanResult scanResult) {
        if (firstScan) {
            // Keep the scan animation on screen for at least 4 seconds
            long scanTime = SystemClock.elapsedRealtime() - scanStartTime;
            // Example: a scan that took 1500 ms gives a delay of 2500, so both callbacks run 2500
            // ms later. A scan of 5000 ms gives -1000: the result shows at once and onResultShown
            // runs on the next handler pass.
            long delay = 4000 - scanTime;
            if (delay <= 0) {
                setState(STATE_SHOW_RESULT);
            } else {
                handler4.postDelayed(this::onScanFinished, delay);
            }
            // Posted after onScanFinished with the same delay, so the handler runs it second. The
            // list stays invisible during the first step and becomes visible in the second.
            handler4.postDelayed(this::onResultShown, delay);
            firstScan = false;
        }

        String totalJunkSizeString = FileSizeUtils.formatFileSize(scanResult.totalSize);
        // The formatted size is split at its last space into a number and a unit, e.g. "12.5 MB"
        // gives "12.5" and "MB". A size of 0 is formatted as "0", with no unit.
        int index = totalJunkSizeString.lastIndexOf(" ");
        sizeValueText.setText(index < 0 ? totalJunkSizeString : totalJunkSizeString.substring(0, index));
        sizeUnitText.setText(index < 0 ? "" : totalJunkSizeString.substring(index + 1));
        // The category list is replaced on every result, including the first while the animation
        // is still running.
        junkAdapter.items = scanResult.categories;
        junkAdapter.notifyDataSetChanged();
    }

    private void onScanFinished() {
        setState(STATE_SHOW_RESULT);
    }

    private void onResultShown() {
        setState(STATE_RESULT_SHOWN);
    }

    @Override
    public void showPermissionResult(boolean granted) {
        if (granted) {
            // The start time is recorded here and read by showScanResult to stretch the animation;
            // a denied permission closes the screen.
            presenterHolder.getPresenter().scanJunk();
            scanStartTime = SystemClock.elapsedRealtime();
        } else {
            finish();
        }
    }

    private static final int STATE_SHOW_SCANNING = 1;
    private static final int STATE_SHOW_RESULT = 2;
    private static final int STATE_RESULT_SHOWN = 3;

    /**
     * Repeated calls with the current state return early, so the scan animation is not restarted.
     */
    private void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;

        if (this.state == STATE_SHOW_SCANNING) {
            scanLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            scanAnimationView.startScanAnimation();
        } else if (this.state == STATE_SHOW_RESULT) {
            scanAnimationView.stopScanAnimation();
            scanLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);

        } else {
            // Covers STATE_RESULT_SHOWN and any other value: the result layout and the list are
            // both visible.
            scanLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No action is taken when an ad closes on resume.
     */
    @Override
    public void onAdClosedOnResume() {

    }

    @Override
    public Context getContext() {
        return this;
    }
}
