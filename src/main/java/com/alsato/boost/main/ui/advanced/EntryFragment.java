/*
 * Drives the home tab screen. It builds the views, decides whether a premium upsell banner shows,
 * and routes taps on the primary button, title-bar icons and feature grid to scan or upgrade
 * screens. The presenter feeds it memory, theme colors, battery level, scan progress and a title
 * through the View callbacks, and each callback repaints the primary button, title bar,
 * background, grid or status bar. The first memory reading above 60 percent plays a two-second
 * count-up and color fade. While it runs, isAnimating, set by MemoryAnimatorListener, makes memory
 * and color updates return early. onStop cancels the animations that onCreateView and onStart
 * start.
 */
package com.alsato.boost.main.ui.advanced;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import com.alsato.boost.applock.AppLockManager;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.common.AppPrefs;
import com.alsato.boost.common.EventLogger;
import com.alsato.boost.common.LicenseController;
import com.alsato.boost.common.RemoteConfig;
import com.alsato.boost.common.ThemeColorManager;
import com.alsato.boost.common.config.BatteryHelper;
import com.alsato.boost.common.config.CountryCodeProvider;
import com.alsato.boost.common.taskresult.view.TaskResultView;
import com.alsato.boost.common.ui.presenter.BasePresenterActivity;
import com.alsato.boost.common.ui.view.ColorfulBgView;
import com.alsato.boost.junkclean.ui.activity.ScanJunkActivity;
import com.alsato.boost.main.ui.activity.FCLicenseUpgradeActivity;
import com.alsato.boost.main.ui.contract.CleanResultContract;
import com.alsato.boost.main.ui.presenter.EntryPresenter;
import com.alsato.boost.main.ui.view.FeaturesGridView;
import com.alsato.boost.main.ui.view.FullSizeScrollView;
import com.alsato.boost.main.ui.view.PrimaryButton;
import com.alsato.boost.main.ui.view.PulseStartRunnable;
import com.alsato.boost.phoneboost.PhoneBoostManager;
import com.alsato.boost.phoneboost.model.MemoryInfo;
import com.alsato.boost.phoneboost.ui.activity.ScanMemoryActivity;
import com.alsato.boost.prime.R;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.analytics.AnalyticsManager;
import com.welvelix.common.config.RemoteConfigKey;
import com.welvelix.common.config.RemoteConfigManager;
import com.welvelix.common.ui.activity.tabactivity.TabManager;
import com.welvelix.common.ui.presenter.manager.ProvidedBy;
import com.welvelix.common.ui.view.TitleBar;
import com.welvelix.common.util.DensityUtils;
import com.welvelix.common.util.FileSizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen: the primary button, feature grid, title bar and premium banner. It receives
 * memory, color, battery and scan updates from the presenter through View.
 */
@ProvidedBy(EntryPresenter.class)
public class EntryFragment extends BasePresenterActivity<CleanResultContract.Presenter>
        implements CleanResultContract.View
{
    private static final ThinkLog LOG = ThinkLog.forTag(EntryFragment.class.getSimpleName());
    private ColorfulBgView colorfulBgView;
    private TitleBar titleBar;
    private PrimaryButton primaryButton;
    private FeaturesGridView featuresGridView;
    private TaskResultView taskResultView;
    private View premiumBannerView;
    /**
     * True until the first showItem call, so only that first reading can start the entry
     * animation.
     */
    private boolean isFirstMemoryUpdate = true;
    /**
     * Package-private so MemoryAnimatorListener can set it for the length of the entry animation;
     * while true, showItem and showResult ignore presenter updates.
     */
    boolean isAnimating = false;
    private FullSizeScrollView scrollView;
    /**
     * Endless up-and-down bob of the scroll-down hint, started in onCreateView and again in
     * onStart, and cancelled in onStop.
     */
    private ObjectAnimator iconAnimator;

    /**
     * Tab description for the tab host; getUnselectedIconRes and getSelectedIconRes each return
     * one drawable on Lollipop and later and another on older releases.
     */
    public static TabManager.TabAppearance createTabInfo()
    {
        return new TabManager.TabAppearance()
        {
            @Override
            public String getTitle()
            {
                return "Entry";
            }

            @Override
            public int getUnselectedIconRes()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    return R.drawable.gm;
                }
                else
                {
                    return R.drawable.po;
                }
            }

            @Override
            public int getSelectedIconRes()
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    return R.drawable.gn;
                }
                else
                {
                    return R.drawable.pp;
                }
            }
        };
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = layoutInflater.inflate(R.layout.et, viewGroup, false);
        // Views are kept in fields because the presenter callbacks and click handlers use them
        // long after inflation.
        scrollView = view.findViewById(R.id.a4o);
        colorfulBgView = view.findViewById(R.id.bg);
        titleBar = view.findViewById(R.id.w7);
        primaryButton = view.findViewById(R.id.q4);
        featuresGridView = view.findViewById(R.id.go);
        taskResultView = view.findViewById(R.id.un);
        premiumBannerView = view.findViewById(R.id.a4e);
        // The close control hides the banner and stores the close time, which the interval check
        // below reads on later launches; the banner itself and one more control both open the
        // upgrade screen.
        view.findViewById(R.id.jf).setOnClickListener((this::onBannerCloseClick));
        View.OnClickListener bannerClickListener = this::onBannerClick;
        view.findViewById(R.id.d9).setOnClickListener(bannerClickListener);
        premiumBannerView.setOnClickListener(bannerClickListener);
        // Posted, so it runs on the view's queue after this method returns; it can hide a banner
        // that the block below made visible, so a short background never shows it.
        colorfulBgView.post(this::updateBannerVisibility);

        // The banner is hidden in the China region, when the remote flag is off, when remove-ads
        // is disabled, or when a license or trial is active; otherwise its visibility depends on
        // when it was last closed.
        if (!CountryCodeProvider.isChinaRegion(getContext()))
        {
            RemoteConfigKey configKey = RemoteConfig.buildConfigParam(getContext(), "ShouldShowPremiumBannerInEntry");
            boolean shouldShow = RemoteConfigManager.getInstance().getBoolean(configKey, true);
            if (!shouldShow || !RemoteConfig.isRemoveAdsEnabled(getContext()) || LicenseController.isLicensedOrInTrial(getActivity()))
            {
                premiumBannerView.setVisibility(View.GONE);
            }
            else
            {
                long now = System.currentTimeMillis();
                long closeTime = AppPrefs.getClosePremiumBannerTime(getContext());
                // A stored close time later than now shows the banner at once. Otherwise it stays
                // hidden until the remote interval, one day by default, has passed: closed at T
                // and reopened at T plus 3 hours gives 10,800,000 ms, which is under 86,400,000,
                // so the banner stays hidden.
                if (now > closeTime)
                {
                    configKey = RemoteConfig.buildConfigParam(getContext(), "ShowPremiumBannerInEntryInterval");
                    long interval = RemoteConfigManager.getInstance().getLong(configKey, 86_400_000L);
                    if (now - closeTime < interval)
                    {
                        LOG.detail("Not the time to show premium banner in entry");
                        premiumBannerView.setVisibility(View.GONE);
                    }
                    else
                    {
                        premiumBannerView.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    premiumBannerView.setVisibility(View.VISIBLE);
                }
            }
        }
        else
        {
            premiumBannerView.setVisibility(View.GONE);
        }
        
        View scrollDownView = view.findViewById(R.id.li);
        scrollDownView.setOnClickListener((this::onScrollDownClick));
        Context context = getContext();
        assert context != null;
        // Moves the hint from 5 dp below its rest position to 5 dp above, one second each way,
        // reversing without end.
        iconAnimator = ObjectAnimator.ofFloat(scrollDownView, View.TRANSLATION_Y, DensityUtils.dpToPx(context, 5.0F),
                -DensityUtils.dpToPx(context, 5.0F));
        iconAnimator.setDuration(1000);
        iconAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        iconAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        iconAnimator.start();
        
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The app lock item is always added, and its action button is replaced by an empty action
        // when locking is not enabled; the Pro item is added only outside the China region with
        // remove-ads enabled.
        List<TitleBar.Item> items = new ArrayList<>();
        // App Lock
        TitleBar.Item appLockItem = new TitleBar.Item(
                new TitleBar.ImageIcon(R.drawable.hj),
                new TitleBar.TextTitle(R.string.a36),
                this::onAppLockIconClick);
        if (!LockConfig.isLockEnabled(getActivity()))
        {
            appLockItem.actionButton = new TitleBar.EmptyAction();
        }
        items.add(appLockItem);
        if (!CountryCodeProvider.isChinaRegion(getContext()) && RemoteConfig.isRemoveAdsEnabled(getContext()))
        {
            // Pro
            items.add(new TitleBar.Item(new TitleBar.ImageIcon(R.drawable.i5), new TitleBar.TextTitle(getString(R.string.a6c)), this::onProIconClick));
        }

        titleBar.getConfigure().setItems(items).setViewMode(TitleBar.ViewMode.View, 2).apply();

        // The grid listener holds this fragment so it can reach its context and start activities
        // from it.
        primaryButton.setPrimaryButtonListener(this::startCleanActivity);
        featuresGridView.setFeaturesGridViewListener(new FeatureGridListener(this));
        if (RemoteConfig.shouldShowCleanInEntry(getContext()))
        {
            presenterHolder.getPresenter().dismiss();
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // Restarts the button pulse and the hint bob that onStop cancels.
        primaryButton.post(new PulseStartRunnable(primaryButton));
        iconAnimator.start();
        taskResultView.populate(4, null);
    }

    @Override
    public final void onStop()
    {
        // Stop the primary button animations
        if (primaryButton.pulseAnimator != null)
        {
            primaryButton.pulseAnimator.cancel();
            // Each animator field is nulled after cancel, so the null checks here skip it on a
            // later stop until a new animator is assigned.
            primaryButton.pulseAnimator = null;
        }
        // Drops the button's queued startPulseRunnable, if any, so it cannot run after the screen
        // has stopped.
        primaryButton.removeCallbacks(primaryButton.startPulseRunnable);
        if (primaryButton.ripple1Animator != null)
        {
            primaryButton.ripple1Animator.cancel();
            primaryButton.ripple1Animator = null;
        }
        if (primaryButton.ripple2Animator != null)
        {
            primaryButton.ripple2Animator.cancel();
            primaryButton.ripple2Animator = null;
        }
        iconAnimator.cancel();
        if (taskResultView != null)
        {
            taskResultView.refresh();
        }
        super.onStop();
    }

    /**
     * Hiding the banner and storing the timestamp keeps it away for the remote interval that
     * onCreateView checks on later launches.
     */
    private void onBannerCloseClick(View view)
    {
        premiumBannerView.setVisibility(View.GONE);
        AppPrefs.setClosePremiumBannerTime(getContext(), System.currentTimeMillis());
    }

    private void onBannerClick(View view)
    {
        FCLicenseUpgradeActivity.launch(getContext(), "EntryBanner");
    }

    /**
     * Hides the banner when the colored background is shorter than 275 dp. It returns early when
     * getContext is null, as it is once the fragment is detached.
     */
    private void updateBannerVisibility()
    {
        Context context = getContext();
        if (context == null)
        {
            return;
        }

        if (colorfulBgView.getHeight() < DensityUtils.dpToPx(context, 275.0F))
        {
            premiumBannerView.setVisibility(View.GONE);
        }
    }

    private void onScrollDownClick(View view)
    {
        AnalyticsManager.getInstance().sendEvent("click_slide_in_main", null);
        // The scroll is posted rather than run directly, so it uses the heights the views report
        // when the queue reaches it.
        scrollView.post(this::scrollToFeatures);
    }

    /**
     * The target y is the combined height of the background and the grid: 900 px plus 600 px
     * scrolls to 1500, just past the grid.
     */
    private void scrollToFeatures()
    {
        scrollView.smoothScrollTo(0, colorfulBgView.getHeight() + featuresGridView.getHeight());
    }

    /**
     * Opens the app lock flow and logs the entry with the title bar as its source.
     */
    private void onAppLockIconClick(View view, TitleBar.Item item, int tag)
    {
        AppLockManager.getInstance(getContext());
        AppLockManager.startAppLock(getActivity());
        EventLogger.logEnter("app_lock", "TitleBar");
    }

    /**
     * The upgrade screen opens only while the fragment is attached to an activity.
     */
    private void onProIconClick(View view, TitleBar.Item item, int tag)
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            FCLicenseUpgradeActivity.launch(getContext(), "EntryProIcon");
        }
    }

    /**
     * The same shouldShowCleanInEntry flag also decides the color source in showProgress. Here it
     * sends the button to the junk scan when true and to the memory scan otherwise.
     */
    private void startCleanActivity()
    {
        if (RemoteConfig.shouldShowCleanInEntry(getContext()))
        {
            Intent intent = new Intent(getContext(), ScanJunkActivity.class);
            startActivity(intent);
            EventLogger.logEnter("junk_clean", "EntryPrimaryButton");
        }
        else
        {
            Intent intent = new Intent(getContext(), ScanMemoryActivity.class);
            startActivity(intent);
            EventLogger.logEnter("memory_boost", "EntryPrimaryButton");
        }
    }

    @Override
    public final void showItem(MemoryInfo memoryInfo)
    {
        if (isAnimating)
        {
            // 动画播放时不更新内存显示
            return;
        }

        // After the first reading, or when coloring by memory is off, the button is updated
        // directly with no animation, and the title bar, background and grid keep their colors.
        if (!isFirstMemoryUpdate || !RemoteConfig.shouldReflectColorWithMem(getContext()))
        {
            isFirstMemoryUpdate = false;
            primaryButton.setIsInHealthPeriod(memoryInfo.lowMemory);
            primaryButton.setMemoryUsagePercentage(memoryInfo.getUsedPercent());
            ThemeColorManager.ColorTriple secondColors = ThemeColorManager.getInstance(getContext()).getColorsForModel(memoryInfo);
            primaryButton.setPrimaryColor(secondColors.secondColor);
            return;
        }

        isFirstMemoryUpdate = false;

        ThemeColorManager.ColorTriple secondColors = ThemeColorManager.getInstance(getContext()).getColorsForModel(memoryInfo);
        ThemeColorManager.getSafeThreshold();
        // At 60 percent or below, the first reading sets its final values and theme at once. Above
        // it, say at 75 percent, the percentage counts from 0 to 75 over 2000 ms while the colors
        // fade from those for a score of 60 to the ones for this reading.
        if (memoryInfo.getUsedPercent() <= 60)
        {
            // 安全值以下，使用计算过后的颜色，不播放动画
            primaryButton.setMemoryUsagePercentage(memoryInfo.getUsedPercent());
            primaryButton.setPrimaryColor(secondColors.secondColor);
            applyTheme(secondColors);
            return;
        }

        // 安全值阈值
        ThemeColorManager.ColorTriple defaultColors = ThemeColorManager.getInstance(getContext()).getColorsForScore(60);
        // 播放进入Entry时的动画，首次更新内存显示时
        ValueAnimator memoryAnimator = ValueAnimator.ofInt(0, memoryInfo.getUsedPercent());
        memoryAnimator.setInterpolator(new LinearInterpolator());
        memoryAnimator.addUpdateListener(this::onMemoryAnimationUpdate);
        ValueAnimator colorAnimator = ValueAnimator.ofObject(new ThemeColorManager.ColorTripleEvaluator(), defaultColors, secondColors);
        colorAnimator.setInterpolator(new LinearInterpolator());
        colorAnimator.addUpdateListener(this::onColorAnimationUpdate);
        // Both animators take the set's 2000 ms duration and a linear pace, so number and color
        // move in step; the listener keeps isAnimating true while the set runs.
        AnimatorSet animatorSet=new AnimatorSet();
        animatorSet.playTogether(memoryAnimator, colorAnimator);
        animatorSet.setDuration(2000);
        animatorSet.addListener(new MemoryAnimatorListener(this));
        animatorSet.start();
    }

    /**
     * Each frame writes the current whole percent to the button.
     */
    private void onMemoryAnimationUpdate(ValueAnimator valueAnimator)
    {
        int memoryPercentage = (int) valueAnimator.getAnimatedValue();
        primaryButton.setMemoryUsagePercentage(memoryPercentage);
    }

    /**
     * Each frame applies the interpolated color triple to the whole theme and to the button.
     */
    private void onColorAnimationUpdate(ValueAnimator valueAnimator)
    {
        ThemeColorManager.ColorTriple colors = (ThemeColorManager.ColorTriple) valueAnimator.getAnimatedValue();
        applyTheme(colors);
        primaryButton.setPrimaryColor(colors.secondColor);
    }

    @Override
    public final void showResult(ThemeColorManager.ColorTriple colors)
    {
        if (isAnimating)
        {
            // 动画播放时不更新主题颜色
            return;
        }

        // 更新UI颜色等
        applyTheme(colors);
    }

    /**
     * The first color goes to the title bar, the status bar and the start of the background; the
     * third to the background end; the second to the grid and the button circle.
     */
    private void applyTheme(ThemeColorManager.ColorTriple colors)
    {
        titleBar.getConfigure().setBackgroundColor(colors.firstColor);
        titleBar.update();
        colorfulBgView.setColors(colors.firstColor, colors.thirdColor);
        featuresGridView.setPrimaryColor(colors.secondColor);
        primaryButton.setCircleColor(colors.secondColor);
        setStatusBarColor2(colors.firstColor);
    }

    /**
     * Shows the battery level as a tinted badge on the grid view stored under 4. For example, 80
     * gives the text "80%" with BatteryHelper's color for 80. Nothing happens when no view is
     * stored there.
     */
    @Override
    public final void showCount(int count)
    {
        String value = String.valueOf(count) + "%";
        int color = BatteryHelper.getBatteryColor(count);
        // Badge of the battery saver item
        View itemView = featuresGridView.featureViews.get(4);
        if (itemView != null)
        {
            FeaturesGridView.FeatureTag holder = (FeaturesGridView.FeatureTag) itemView.getTag();
            if (TextUtils.isEmpty(value))
            {
                holder.valueView.setVisibility(View.GONE);
                return;
            }
            holder.valueView.setVisibility(View.VISIBLE);
            holder.valueView.setText(value);
            // Before Lollipop the platform background tint setter is unavailable, so the AppCompat
            // setter is used; this cast needs valueView to be an AppCompatTextView.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                ((AppCompatTextView) holder.valueView).setSupportBackgroundTintList(ColorStateList.valueOf(color));
                return;
            }
            holder.valueView.setBackgroundTintList(ColorStateList.valueOf(color));
        }
    }

    @Override
    public final void showProgress(int scanAction, long cleanSize)
    {
        ThemeColorManager colorManager = ThemeColorManager.getInstance(getContext());
        // When junk clean is the entry action, the button takes the current theme's second color;
        // otherwise the color is derived from the storage usage percent through getColorsForScore.
        if(RemoteConfig.shouldShowCleanInEntry(colorManager.appContext))
        {
            primaryButton.setPrimaryColor(colorManager.getCurrentColors().secondColor);
        }
        else
        {
            ThemeColorManager.ColorTriple colors = colorManager.getColorsForScore(PhoneBoostManager .getInstance(colorManager.appContext).storage.getUsedPercent());
            primaryButton.setPrimaryColor(colors.secondColor);
        }
        // Action 2 shows the formatted clean size, actions 1 and 0 show fixed strings, and any
        // other value leaves the message unchanged.
        switch (scanAction)
        {
            case 2:
                primaryButton.setJunkInfoMsg(getString(R.string.a07, FileSizeUtils.formatSize(cleanSize)));
                break;
            case 1:
                primaryButton.setJunkInfoMsg(getString(R.string.a1o));
                break;
            case 0:
                primaryButton.setJunkInfoMsg(getString(R.string.a22));
                break;
        }
    }

    @Override
    public final void showTitle(String title)
    {
        primaryButton.setPrimaryTitle(title);
    }

    /**
     * Colors the status bar only on Lollipop and later, and only while the fragment is attached to
     * an activity.
     */
    private void setStatusBarColor2(int color)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Activity callerActivity = getActivity();
            if (callerActivity != null)
            {
                callerActivity.getWindow().setStatusBarColor(color);
            }
        }
    }
}
