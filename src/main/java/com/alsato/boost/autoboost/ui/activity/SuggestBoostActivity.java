/*
 * Shows a slide-in prompt that counts down about five seconds and then opens AutoBoostActivity
 * unless the user acts first. launch puts the memory size and mode into intent extras and parks
 * the running-app list in TransientDataStore. onCreate reads both, fills either a per-app title
 * with a horizontal list or a memory summary, and starts countDownTimer. After that, the timer's
 * onFinish, a click, or a scroll decides the outcome, and counting tells the scroll listener
 * whether a countdown was started. onStop finishes the activity, and onDestroy cancels the timer
 * so it cannot fire later.
 */
package com.alsato.boost.autoboost.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsato.boost.autoboost.ui.adapter.RunningAppsAdapter;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.ui.activity.BaseActivity;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.activity.CleanMemoryActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.config.RemoteConfigKey;
import com.welvelix.common.config.RemoteConfigManager;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.TransientDataStore;
import com.welvelix.common.ui.view.ThinkRecyclerView;

import java.util.List;

public class SuggestBoostActivity extends BaseActivity implements View.OnClickListener {
    static final ThinkLog logger = ThinkLog.getLogger(SuggestBoostActivity.class);
    /**
     * Created in onCreate and set to null by onDestroy and by both click cases, which is why those
     * paths check for null before cancelling.
     */
    CountDownTimer countDownTimer;
    List<RunningApp> runningApps;
    long memorySize;
    boolean appMode;
    Button actionButton;
    /**
     * Set true right after the timer starts and false when onClick or onDestroy cancels it;
     * volatile makes each write visible to reads on other threads.
     */
    volatile boolean counting = false;

    public static void launch(Context context, long memory, boolean appModel, List<RunningApp> apps) {
        Intent intent = new Intent(context, com.alsato.boost.autoboost.ui.activity.SuggestBoostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("remind_boost://memory", memory);
        intent.putExtra("remind_boost://is_app_mode", appModel);
        TransientDataStore.getInstance().put("remind_boost://apps", apps);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aj);
        Intent intent = getIntent();
        // With no intent there are no extras to read, so the activity closes; the return is needed
        // because finish does not stop the rest of onCreate from running.
        if (intent == null) {
            finish();
            return;
        }
        // A missing memory extra becomes 0, which later makes showStopApps false and selects the
        // summary branch.
        memorySize = intent.getLongExtra("remind_boost://memory", 0);
        appMode = intent.getBooleanExtra("remind_boost://is_app_mode", false);
        // init button
        actionButton = findViewById(R.id.c3);
        ImageView closeButton = findViewById(R.id.c9);

        final TextView titleView = findViewById(R.id.yt);
        final TextView summaryView = findViewById(R.id.yu);
        ThinkRecyclerView recyclerView = findViewById(R.id.s7);

        actionButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        final RunningAppsAdapter adapter = new RunningAppsAdapter(this);
        recyclerView.setAdapter(adapter);

        // Any scroll state change while counting cancels the countdown and swaps the seconds label
        // for the fixed text of the current mode, so scrolling the list stops the automatic
        // launch.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                if (counting) {
                    countDownTimer.cancel();
                    if (appMode) {
                        actionButton.setText(R.string.bd);
                    } else {
                        actionButton.setText(getString(R.string.bs,
                            AndroidUtils.formatFileSize(memorySize)));
                    }
                }
            }
        });
        // Unchecked cast of the list stored by launch; the null and empty checks on the next line
        // cover a missing list.
        runningApps = (List<RunningApp>) TransientDataStore.getInstance().pop("remind_boost://apps");

        // Both a positive memory size and a non-empty list are needed for the per-app title;
        // memory 0 with 3 apps still takes the summary branch.
        boolean showStopApps = memorySize > 0 && runningApps != null && !runningApps.isEmpty();

        // 5050 ms with a 1000 ms interval: a first tick near 5050 shows 5050/1000 = 5, later ticks
        // count down by integer division, and onFinish then opens AutoBoostActivity.
        countDownTimer = new CountDownTimer(5050, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                logger.detail("==> onTick, " + millisUntilFinished);
                if (appMode) {
                    actionButton.setText(getString(R.string.br, millisUntilFinished / 1000));
                } else {
                    actionButton.setText(getString(R.string.bt,
                        AndroidUtils.formatFileSize(memorySize), (millisUntilFinished / 1000)));
                }
            }

            @Override
            public void onFinish() {
                logger.detail("==> Count down finished");
                // Reads appMode and runningApps at firing time, then finishes this activity
                // through openAutoBoost.
                openAutoBoost(appMode, runningApps);

            }
        };

        if (showStopApps) {
            titleView.setVisibility(View.VISIBLE);
            summaryView.setVisibility(View.GONE);
            // counting is set only after start, so the scroll listener cancels only a timer that
            // is running.
            countDownTimer.start();
            counting = true;
            String template = this.getString(R.string.g2, runningApps.size());
            titleView.setText(template);
            int stopColor = 0xFFEF6C60;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(stopColor);
            SpannableStringBuilder text = new SpannableStringBuilder(titleView.getText().toString());
            // Digit width of the app count, e.g. 12 apps gives 2, so the spans below cover
            // characters 0 up to 2 of the title.
            int stopLength = String.valueOf(runningApps.size()).length();
            // 33 is the value of Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, the flag written by name
            // further down.
            text.setSpan(colorSpan, 0, stopLength, 33);
            // true makes 20 a size in dip rather than pixels.
            AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(20, true);
            text.setSpan(textSizeSpan, 0, stopLength, 33);
            titleView.setText(text);
            // The adapter gets the popped list directly and rebinds every row.
            adapter.apps = runningApps;
            adapter.notifyDataSetChanged();
        } else {
            // The summary branch hides the list and title but still starts the countdown, so both
            // layouts launch automatically.
            recyclerView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            summaryView.setVisibility(View.VISIBLE);
            countDownTimer.start();
            counting = true;
            String memorySizeStr = AndroidUtils.formatFileSize(memorySize);
            String summary = this.getString(R.string.g5, memorySizeStr);
            summaryView.setText(summary);
            int stopColor = 0xFFEF6C60;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(stopColor);
            SpannableStringBuilder text = new SpannableStringBuilder(summaryView.getText().toString());
            // Colour, 21 dip size and bold cover as many leading characters as the formatted size
            // has; a six-character size such as "1.2 GB" styles characters 0 to 6.
            text.setSpan(colorSpan, 0, memorySizeStr.length(), 33);
            text.setSpan(new AbsoluteSizeSpan(21, true),
                0, memorySizeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, memorySizeStr.length(), 33);
            summaryView.setText(text);
        }

        // Preloads the ad only on first creation, not when the activity is rebuilt from saved
        // state.
        if (savedInstanceState == null) {
            AdManager.getInstance().preloadNativeBannerAd(this, "NB_AutoBoost");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.detail("==> showDialog");
        View partRoot = findViewById(R.id.qy);
        // The root starts shifted down by its own height and slides to 0 over 1000 ms at constant
        // speed.
        int y = partRoot.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(partRoot,
            View.TRANSLATION_Y, y, 0);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the foreground ends the prompt; onDestroy then cancels the timer.
        finish();
    }

    @Override
    public void onDestroy() {
        // Cancelling here keeps onFinish from starting AutoBoostActivity after this activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        counting = false;
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations apply to every finish call, including those from onStop, openAutoBoost
        // and onClick.
        overridePendingTransition(0, 0);
    }

    /**
     * Shared by the timer's onFinish and the action button, so both open AutoBoostActivity and
     * close this prompt the same way.
     */
    final void openAutoBoost(boolean appModel, List<RunningApp> apps) {
        logger.detail("==> openAutoBoost");
        AutoBoostActivity.start(this, appModel, apps);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The timer is cancelled first so its onFinish cannot open a second screen after this
            // click; the remote flag, false by default, then picks CleanMemoryActivity or
            // AutoBoostActivity.
            case R.id.c3:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                counting = false;
                RemoteConfigKey key = RemoteConfig.buildConfigParam(this, "ShouldInternalBoostWhenClickAutoBoost");
                boolean shouldInternalBoostWhenClickAutoBoost = RemoteConfigManager.getInstance().getBoolean(key, false);
                if (shouldInternalBoostWhenClickAutoBoost) {
                    Intent clearIntent = new Intent(this, CleanMemoryActivity.class);
                    startActivity(clearIntent);
                    finish();
                } else {
                    openAutoBoost(appMode, runningApps);
                }

                // Sent after either branch has started its activity.
                AnalyticsManager.getInstance().sendEvent("click_boost_in_auto_boost", null);
                break;
            // Stops the countdown and closes without opening any other screen.
            case R.id.c9:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                counting = false;
                finish();
                break;
        }
    }
}
