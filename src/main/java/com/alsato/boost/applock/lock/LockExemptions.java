/*
 * Shared singleton of package and activity sets that AppLockManager and DelayLockController
 * consult to decide what to lock and what to skip. The constructor fills the fixed sets once,
 * picking the system UI package and a recents activity by which ROM check matches. The two lock
 * lists are refilled at runtime by AppLockManager and are copy-on-write, so foreground checks can
 * iterate them while they change.
 */
package com.alsato.boost.applock.lock;

import com.alsato.boost.applock.business.lockingscreen.AppLockingActivity;
import com.alsato.boost.applock.business.lockingscreen.FingerprintActivity;
import com.alsato.boost.applock.c.StringPair;
import com.alsato.boost.autoboost.ui.activity.AutoBoostActivity;
import com.alsato.boost.autoboost.ui.activity.SuggestBoostActivity;
import com.alsato.boost.common.config.CollectionUtils;
import com.welvelix.common.util.rom.ColorOsRom;
import com.welvelix.common.util.rom.SeparatedRecentsRom;
import com.welvelix.common.util.rom.VivoRom;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 应用锁中的无需加锁的应用的豁免管理
 */
class LockExemptions {
    private static LockExemptions instance;

    private LockExemptions() {
        systemPackages.add("android");
        systemPackages.add("com.android.phone");
        systemPackages.add("com.android.incallui");
        // Exactly one system UI package is added, chosen by the ROM check.
        if (com.welvelix.common.util.rom.SmartisanRom.isCurrent()) {
            systemPackages.add("com.smartisanos.systemui");
        } else {
            systemPackages.add("com.android.systemui");
        }
        recentsActivities = new HashSet<>();
        // At most one ROM-specific recents activity is added, the first matching check wins; the
        // stock systemui RecentsActivity below is added on every device.
        if (com.welvelix.common.util.rom.SystemUiRecentsRom.isCurrent()) {
            recentsActivities.add(new StringPair("com.android.systemui",
                    "com.android.systemui.recents.RecentsActivity"));
        } else if (com.welvelix.common.util.rom.LegacyRecentRom.isCurrent()) {
            recentsActivities.add(new StringPair("com.android.systemui",
                    "com.android.systemui.recent.RecentsActivity"));
        } else if (com.welvelix.common.util.rom.FlymeRom.isCurrent()) {
            recentsActivities.add(new StringPair("com.android.systemui",
                    "com.flyme.systemui.recents.RecentsEmptyActivity"));
        } else if (ColorOsRom.isCurrent()) {
            recentsActivities.add(new StringPair("com.coloros.recents",
                    "com.coloros.recents.RecentsActivity"));
        } else if (SeparatedRecentsRom.isCurrent()) {
            recentsActivities.add(new StringPair("com.android.systemui",
                    "com.android.systemui.recents.SeparatedRecentsActivity"));
        } else if (VivoRom.isCurrent()) {
            recentsActivities.add(new StringPair("com.vivo.upslide",
                    "com.vivo.upslide.recents.RecentsActivity"));
        }
        recentsActivities.add(new StringPair("com.android.systemui", "com.android.systemui.recents.RecentsActivity"));

        trustedPackages = new HashSet<>();
        // These skip delay-lock suppression in AppLockManager, so they are locked on each entry.
        trustedPackages.add("com.recents.task.fake");
        trustedPackages.add("com.android.packageinstaller");
        trustedPackages.add("com.google.android.packageinstaller");
        trustedPackages.add("com.samsung.android.packageinstaller");
        lockingActivities = new HashSet<>();
        // Class names exempt from locking when shown under the hard-coded package checked in
        // AppLockManager.
        lockingActivities.add(AppLockingActivity.class.getName());
        lockingActivities.add(FingerprintActivity.class.getName());
        lockingActivities.add(SuggestBoostActivity.class.getName());
        lockingActivities.add(AutoBoostActivity.class.getName());
        packageInstallers = new HashSet<>();
        // Locked only while installer locking is enabled.
        packageInstallers.add("com.android.packageinstaller");
        packageInstallers.add("com.google.android.packageinstaller");
        packageInstallers.add("com.samsung.android.packageinstaller");
    }

    /**
     * 共享实例
     */
    static LockExemptions getInstance() {
        // Double-checked lazy creation; both lock classes share this one instance.
        if (instance == null) {
            synchronized (LockExemptions.class) {
                if (instance == null) {
                    instance = new LockExemptions();
                }
            }
        }
        return instance;
    }

    /**
     * Refilled by clear then addAll, so a reader between the two calls sees an empty set.
     */
    final Set<String> lockedApps = new CopyOnWriteArraySet<>();
    final Set<String> lockByAppList = new CopyOnWriteArraySet<>();
    /**
     * Packages that are never locked when on top.
     */
    Set<String> systemPackages = new HashSet<>();
    Set<StringPair> recentsActivities;
    Set<String> trustedPackages;
    Set<String> lockingActivities;
    Set<String> packageInstallers;

    /**
     * 判断应用是否为被锁定的应用
     */
    final boolean isAppLocked(String packageName) {
        // An empty set means nothing is locked.
        return !CollectionUtils.isEmpty(lockedApps)
                && lockedApps.contains(packageName);
    }
}
