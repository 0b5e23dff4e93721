/*
 * Decides, for each foreground-app change reported by the monitor, whether to show, switch or skip
 * the locking screen. Setters fill the shared LockExemptions sets and flags, then updateMonitor
 * starts or stops the monitor in lock modes 1 and 3, depending on whether anything is lockable.
 * onTopPackageChanged filters out exempt packages and dismisses a locking screen that was not
 * passed. It then honours a one-shot temporary unlock and, outside a one-second window after the
 * last resume, shows the locking screen, consulting DelayLockController entries when delay lock is
 * on. Callbacks dereference lockingScreen, so it must be set before the monitor or phone receiver
 * fire.
 */
package com.alsato.boost.applock.lock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.monitor.ForegroundAppMonitor;
import com.alsato.boost.applock.monitor.TaskInfo;
import com.alsato.boost.applock.c.StringPair;
import com.alsato.boost.common.config.CollectionUtils;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ThreadHelper;

import java.util.List;
import java.util.Set;

/**
 * 应用锁中的锁策略管理类
 */
public class AppLockManager implements ForegroundAppMonitor.TopPackageListener {
    public static final ThinkLog logger = ThinkLog.getLogger(AppLockManager.class);
    @SuppressLint("StaticFieldLeak")
    private static AppLockManager instance;
    private Context appContext;
    public ForegroundAppMonitor monitor;
    /**
     * elapsedRealtime stamp of the last onPackageResumed; lock decisions within 1000 ms of it are
     * skipped.
     */
    private long lastPackageChangeTime = 0;
    private boolean delayLockEnabled = false;
    private boolean recentsLockEnabled = false;
    public boolean lockByAppList = false;
    private boolean phoneCallLockEnabled = false;
    private boolean packageInstallerLockEnabled = false;
    private boolean inIncomingCall = false;
    /**
     * True once the lock for latestActivePackage has been passed or was not needed; while false,
     * moving to another package switches the locking screen. Volatile because the UI runnable and
     * callbacks read it.
     */
    public volatile boolean lockingScreenDismissed = false;
    /**
     * Package allowed in once without a lock; any later decision clears it.
     */
    public volatile String temporarilyUnlockedPackage = "";
    /**
     * Last non-exempt foreground package; null until the first such change.
     */
    public volatile String latestActivePackage;

    /**
     * Only values 1 and 3 let updateMonitor start or stop the monitor; other values leave it as it
     * is.
     */
    public int lockMode = 0;
    private LockExemptions exemptions;
    public DelayLockController delayLockController;
    public LockingScreenCallback lockingScreen;

    /**
     * 设置所有需要锁定的app，并对信息改变后进行分发处理
     *
     * @param lockedApps 所有需要锁的apps的包名
     */
    public final void setLockedApps(List<String> lockedApps) {
        // Replaced in place in the shared set; a null list leaves it empty.
        exemptions.lockedApps.clear();
        if (lockedApps != null) {
            exemptions.lockedApps.addAll(lockedApps);
        }
        // 只有在锁所有app的模式下，才需要event控制器进行特殊处理
        if (delayLockController.settings.lockAllApps
                && !CollectionUtils.isEmpty(delayLockController.entries)) {
            //分发重置event事件
            Set<String> lockedApps2 = delayLockController.exemptions.lockedApps;
            // delayLockController.exemptions is the same singleton, so this is the list just
            // stored above.
            if (!CollectionUtils.isEmpty(lockedApps2)) {
                for (String packageName : lockedApps2) {
                    // 重置所有应用的状态
                    DelayLockController.DelayEntry entry = delayLockController.new DelayEntry(packageName);
                    // put overwrites any existing entry, resetting its count to zero.
                    delayLockController.entries.put(packageName, entry);
                }
            }
        }
        // The locked list feeds hasLockedApps, so the monitor may start or stop here.
        updateMonitor();
    }

    /**
     * 设置app列表策略中的App的包名
     *
     * @param lockByAppList app列表策略中的应用
     */
    public final void setLockByAppList(List<String> lockByAppList) {
        // Only stored; read when a lock is shown to compute isAppInListLocks together with the
        // lockByAppList flag.
        exemptions.lockByAppList.clear();
        if (lockByAppList != null) {
            exemptions.lockByAppList.addAll(lockByAppList);
        }
    }

    /**
     * 记录应用的解锁时间并更新延时锁状态
     *
     * @param packageName 解锁的应用
     */
    public final synchronized void onPackageResumed(String packageName) {
        // Resuming the package whose lock was shown marks that lock as passed, so it is not shown
        // again for it.
        if (packageName != null && packageName.equals(latestActivePackage)) {
            lockingScreenDismissed = true;
        }
        // 只有在DelayLockEnabled时才需要event controller进行特殊处理
        if (delayLockEnabled) {
            // An empty name adds no entries but still refreshes the timestamp below.
            if (!TextUtils.isEmpty(packageName)) {
                if (delayLockController.settings.lockAllApps) {
                    //锁定所有的app的情况下初始化
                    Set<String> lockedAppSet = delayLockController.exemptions.lockedApps;
                    if (!CollectionUtils.isEmpty(lockedAppSet)) {
                        // Lock-all-apps mode: unlocking any app gives every locked app a fresh
                        // entry, and with entries present canLock stays false for all of them.
                        for (String lockedPackage : lockedAppSet) {
                            DelayLockController.DelayEntry entry = delayLockController.new DelayEntry(lockedPackage);
                            delayLockController.entries.put(lockedPackage, entry);
                        }
                    }
                } else {
                    //不是锁定所有应用，初始化当前的包名的实体类，无需重置，直接添加map
                    DelayLockController.DelayEntry entry = delayLockController.new DelayEntry(packageName);
                    // Per-app mode: only the unlocked package gets an entry, which canLock then
                    // treats as still unlocked.
                    delayLockController.entries.put(packageName, entry);
                }
            }
        }
        // Opens the 1000 ms window: a resume at 5000 ms and a change at 5800 ms gives 800, not
        // over 1000, so no lock is shown.
        lastPackageChangeTime = SystemClock.elapsedRealtime();
    }

    /**
     * 设置Delay Lock 兼容策略
     */
    public final void setDelayLockEnabled(boolean enabled) {
        delayLockEnabled = enabled;
        // Entries are dropped on every toggle, so the map starts empty and canLock starts true.
        delayLockController.clearEntries();
    }


    public final void setDelayLockSettings(LockSettings settings) {
        // Replaces the settings object that DelayLockController and this class read on each
        // decision.
        delayLockController.settings = settings;
    }


    public final void setRecentsLockEnabled(boolean enabled) {
        recentsLockEnabled = enabled;
        updateMonitor();
    }


    public final void setPhoneCallLockEnabled(boolean enabled) {
        phoneCallLockEnabled = enabled;
        updateMonitor();
    }


    public final void setPackageInstallerLockEnabled(boolean enabled) {
        packageInstallerLockEnabled = enabled;
        updateMonitor();
    }

    /**
     * 判断是否有需要锁定的内容
     */
    public final boolean hasLockedApps() {
        // Phone-call, installer or recents locking each count as something to lock even with no
        // locked apps.
        return !CollectionUtils.isEmpty(exemptions.lockedApps) || phoneCallLockEnabled || packageInstallerLockEnabled || recentsLockEnabled;
    }

    /**
     * 仅在锁模式为1或3时，根据是否有需要锁定的内容启动或停止监听器
     */
    private void updateMonitor() {
        if (lockMode != 3 && lockMode != 1) {
            return;
        }
        if (hasLockedApps()) {
            logger.detail("onDataChanged, has something to lock, start monitor");
            monitor.start();
        } else {
            logger.detail("onDataChanged, has nothing to lock, stop monitor");
            monitor.stop();
        }
    }

    @Override
    public final boolean onTopPackageChanged(TaskInfo taskInfo) {
        // While ringing with phone-call lock on, foreground changes are ignored and false is
        // returned.
        if (inIncomingCall && phoneCallLockEnabled) {
            logger.detail("in incoming call state");
            return false;
        }
        if (taskInfo == null || TextUtils.isEmpty(taskInfo.topPackageName)) {
            return false;
        }
        final String topPackageName;
        String basePackageName = taskInfo.basePackageName;
        // Before Lollipop, or with recents locking off in LockConfig, the real package is used;
        // otherwise a known recents activity is renamed to the recents marker package so it can be
        // locked like an app.
        if (!isLollipopOrLater() || !LockConfig.isLockRecentTasksEnabled(appContext)) {
            topPackageName = taskInfo.topPackageName;
        } else {
            StringPair sp = new StringPair(taskInfo.topPackageName, taskInfo.topClassName);
            topPackageName = exemptions.recentsActivities.contains(sp) ? "com.recents.task.fake" : taskInfo.topPackageName;
        }
        logger.detail("topPackageName: " + topPackageName);
        logger.detail("latestActivePackage: " + latestActivePackage);
        boolean isExempt;
        // Exempt when a task rooted at settings shows another package while settings is locked,
        // when the task is rooted at this app's own package (case-insensitive), or when a system
        // package is on top.
        if ((basePackageName != null && basePackageName.equals("com.android.settings")
                && !topPackageName.equals("com.android.settings")
                && exemptions.isAppLocked("com.android.settings"))
                || (basePackageName != null && basePackageName.equalsIgnoreCase(appContext.getPackageName()))
                || exemptions.systemPackages.contains(topPackageName)) {
            isExempt = true;
        } else {
            // 本应用自身的锁屏等界面不需要加锁
            isExempt = "com.alsato.boost.prime".equals(topPackageName)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && exemptions.lockingActivities.contains(taskInfo.topClassName);
        }
        // Exempt changes return true without touching latestActivePackage or the dismissed flag.
        if (isExempt) {
            return true;
        }
        // A lock not yet passed is still up for the previous app; a different package switches it
        // on the UI thread. The runnable reads latestActivePackage when it runs, not now.
        boolean isShouldDismiss = !topPackageName.equals(latestActivePackage)
                && !lockingScreenDismissed && latestActivePackage != null;
        if (isShouldDismiss) {
            logger.detail("dismissLockingScreen");
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.detail("ui do dismissLockingScreen");
                    lockingScreen.switchLockingScreen(latestActivePackage, topPackageName);
                }
            });
        }
        // While the locking screen is showing, no decision is made and false is returned.
        if (lockingScreen.isLockingScreenShowing()) {
            logger.detail("isLockingScreenShowing");
            return false;
        }
        // One-shot pass: the package becomes active without a lock and the pass is consumed.
        if (!TextUtils.isEmpty(temporarilyUnlockedPackage) && temporarilyUnlockedPackage.equals(topPackageName)) {
            temporarilyUnlockedPackage = "";
            latestActivePackage = topPackageName;
            return true;
        }
        // Re-evaluate only on a package change, or when the same package's lock was not passed.
        if (!topPackageName.equals(latestActivePackage) || !lockingScreenDismissed) {
            temporarilyUnlockedPackage = "";
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // The second clause counts a clock reading below the stamp as elapsed. Example: stamp
            // 10000, now 11500 gives 1500 > 1000, so a lock may be shown.
            boolean packageChanged = elapsedRealtime - lastPackageChangeTime > 1000 || elapsedRealtime < lastPackageChangeTime;
            // Locked when in the locked list, when it is the recents marker with recents lock on,
            // or an installer with installer lock on.
            boolean lockState = exemptions.isAppLocked(topPackageName)
                    || (recentsLockEnabled && "com.recents.task.fake".equals(topPackageName))
                    || (packageInstallerLockEnabled && exemptions.packageInstallers.contains(topPackageName));
            if (lockState && packageChanged) {
                logger.detail("==> lockAppAndChangePackageUnlockedState");
                // Forwarded to showLockingScreen; true only with list mode on and the package in
                // lockByAppList.
                boolean isAppInListLocks = lockByAppList && !CollectionUtils.isEmpty(exemptions.lockByAppList)
                        && exemptions.lockByAppList.contains(topPackageName);
                if (delayLockEnabled) {
                    boolean canLock;
                    // Trusted packages (recents marker and installers) skip the delay logic and
                    // are always locked.
                    if (delayLockController.exemptions.trustedPackages.contains(topPackageName)) {
                        canLock = true;
                    } else {
                        DelayLockController.DelayEntry entry = delayLockController.entries.get(topPackageName);
                        if (entry != null) {
                            // Counts a return to a package that has an entry.
                            entry.count++;
                        }
                        if (delayLockController.settings.lockAllApps) {
                            // Any entry suppresses the lock for every app; the map empties only
                            // through clearEntries.
                            canLock = CollectionUtils.isEmpty(delayLockController.entries);
                        } else {
                            // Only packages with an entry skip the lock here.
                            canLock = CollectionUtils.isEmpty(delayLockController.entries)
                                    || !delayLockController.entries.containsKey(topPackageName);
                        }
                        // The hint fires once per entry, on the first return (count becomes 1),
                        // when hints are enabled.
                        if (entry != null && entry.count == 1 && delayLockController.settings.showReLockingHints
                                && delayLockController.listener != null) {
                            delayLockController.listener.onDelayLockExpired();
                        }
                    }
                    if (!canLock) {
                        logger.detail("DelayLockController do not show locking screen, topPackageName: " + topPackageName);
                    } else {
                        lockingScreen.showLockingScreen(topPackageName, isAppInListLocks);
                        // Stays false until onPackageResumed for this package or a later no-lock
                        // decision sets it.
                        lockingScreenDismissed = false;
                    }
                } else {
                    lockingScreen.showLockingScreen(topPackageName, isAppInListLocks);
                    lockingScreenDismissed = false;
                }
            } else {
                // Nothing to lock, so leaving this app will not switch a locking screen.
                lockingScreenDismissed = true;
            }
            // Recorded whether or not a lock was shown.
            latestActivePackage = topPackageName;
        }
        return true;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * UI side driven by this manager: show for a package, query visibility, switch from one
     * package to another (empty target after a call), and show the re-lock hint.
     */
    public interface LockingScreenCallback {
        boolean showLockingScreen(String packageName, boolean isAppInListLocks);

        boolean isLockingScreenShowing();

        void switchLockingScreen(String fromPackageName, String toPackageName);

        void showReLockingHints();
    }

    private AppLockManager(Context context) {
        appContext = context.getApplicationContext();
        monitor = ForegroundAppMonitor.getInstance(context);
        // Registers this manager as the monitor's single listener, replacing any earlier one.
        monitor.listener = this;

        // Same shared instance that DelayLockController uses, so both see one lockedApps set.
        exemptions = LockExemptions.getInstance();
        delayLockController = new DelayLockController();
        delayLockController.listener = new DelayLockController.DelayLockListener() {
            @Override
            public void onDelayLockExpired() {
                logger.detail("showReLockingHints");
                lockingScreen.showReLockingHints();
            }
        };

        PhoneStateReceiver receiver = new PhoneStateReceiver();
        receiver.listener = new PhoneStateReceiver.CallStateListener() {
            @Override
            public void onIncomingCall() {
                // Incoming call: blocks foreground handling and shows a lock under the
                // incoming-call marker package.
                if (phoneCallLockEnabled) {
                    inIncomingCall = true;
                    lockingScreen.showLockingScreen("com.welvelix.incomingcall.fake", false);
                }
            }

            @Override
            public void onCallEnded() {
                if (phoneCallLockEnabled) {
                    inIncomingCall = false;
                    // Switches away from the call marker to an empty package and resumes
                    // foreground handling.
                    lockingScreen.switchLockingScreen("com.welvelix.incomingcall.fake", "");
                }
            }
        };
        IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
        appContext.registerReceiver(receiver, filter);
    }

    /**
     * Double-checked lazy creation; only the first caller's context is used, later contexts are
     * ignored.
     */
    public static AppLockManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppLockManager.class) {
                if (instance == null) {
                    instance = new AppLockManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 应用锁的锁屏策略的设置
     */
    public static final class LockSettings {
        public boolean showReLockingHints = false;//是否显示快速再锁的界面提示
        public boolean lockAllApps = false;//是否锁定所有应用
    }
}
