/*
 * Precomputed EventBus subscriber index that maps each subscriber class to the handler method
 * names, event types and delivery threads it declares, so handler lookup for these classes does
 * not need a reflective scan. The static initializer fills one shared map through register before
 * any instance exists, and getSubscriberInfo only reads from it. Each entry passes true for
 * checking superclasses, so the library also walks up each subscriber's class hierarchy and looks
 * up every parent class here. Classes with no entry get null, and the library then falls back to
 * reflection for them.
 */
package com.alsato.boost;

import com.alsato.boost.appmanager.business.AppStorageSizeCache;
import com.alsato.boost.appmanager.ui.fragment.AppListFragment;
import com.alsato.boost.applock.business.event.AppLockStateEvent;
import com.alsato.boost.applock.business.event.PackageEvent;
import com.alsato.boost.applock.business.lockingscreen.AppLockingActivity;
import com.alsato.boost.applock.business.lockingscreen.LockingScreenImpl;
import com.alsato.boost.applock.model.RemoveAppLockEvent;
import com.alsato.boost.applock.service.AppLockMonitorService;
import com.alsato.boost.applock.ui.presenter.AppLockAppListPresenter;
import com.alsato.boost.clipboardmanager.model.ClipContentBase;
import com.alsato.boost.clipboardmanager.ui.presenter.ClipboardManagerPresenter;
import com.alsato.boost.common.LicenseController;
import com.alsato.boost.common.ThemeColorManager;
import com.alsato.boost.cpucooler.event.TemperatureEvent;
import com.alsato.boost.cpucooler.ui.presenter.CpuCoolerPresenter;
import com.alsato.boost.gameboost.model.GameBoostEmptyModel;
import com.alsato.boost.gameboost.model.GameBoostOtherModel;
import com.alsato.boost.main.ui.presenter.AdvancedPresenter;
import com.alsato.boost.main.ui.presenter.EntryPresenter;
import com.alsato.boost.main.ui.presenter.MainPresenter;
import com.alsato.boost.main.ui.presenter.MorePresenter;
import com.alsato.boost.networkanalysis.model.TrafficInfo;
import com.alsato.boost.networkanalysis.ui.activity.NetworkAnalysisMainActivity;
import com.alsato.boost.notificationclean.model.event.NotificationCleanAllCompleteEvent;
import com.alsato.boost.notificationclean.model.event.NotificationCleanCompleteEvent;
import com.alsato.boost.notificationclean.model.event.NotificationCleanDisabledEvent;
import com.alsato.boost.notificationclean.model.event.NotificationCleanEnabledEvent;
import com.alsato.boost.notificationclean.service.NotificationCleanService;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanMainPresenter;
import com.alsato.boost.phoneboost.model.MemoryInfoHolder;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.welvelix.license.billing.LicenseManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Holds no instance state: every instance answers from the same static map, so creating several is
 * harmless.
 */
public final class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Written only during class initialization and read-only afterwards; the JVM makes those
     * writes visible to every thread that later uses the class, which is why a plain HashMap is
     * enough.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<>();
        // Each method name string must match a method on the subscriber that takes exactly the
        // listed event type; if it does not, the library fails when that subscriber registers
        // rather than silently skipping the handler.
        register(new SimpleSubscriberInfo(AppListFragment.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onEvent", AppStorageSizeCache.AppSizeChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", AppStorageSizeCache.CacheStateChangedEvent.class, ThreadMode.MAIN)}));
        // With no thread mode given, the library's default POSTING mode applies, so this handler
        // runs on whichever thread posted PackageEvent.
        register(new SimpleSubscriberInfo(AppLockMonitorService.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onUnlockAppSucceed", PackageEvent.class)}));
        register(new SimpleSubscriberInfo(CpuCoolerPresenter.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onCpuTemperatureUpdateEvent", TemperatureEvent.class, ThreadMode.MAIN)}));
        register(new SimpleSubscriberInfo(MainPresenter.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onIndexColorsUpdateEvent", ThemeColorManager.ColorChangedEvent.class, ThreadMode.MAIN)}));
        // NotificationCleanCompleteEvent is also listed for NotificationCleanService below, so one
        // post reaches both, each on the main thread.
        register(new SimpleSubscriberInfo(NotificationCleanMainPresenter.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onNotificationCleanComplete", NotificationCleanCompleteEvent.class, ThreadMode.MAIN)}));
        register(new SimpleSubscriberInfo(NetworkAnalysisMainActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onNetworkStateUpdate", TrafficInfo.class, ThreadMode.MAIN)}));
        register(new SimpleSubscriberInfo(AppLockingActivity.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onDismissLockingScreenEvent", LockingScreenImpl.DismissLockingScreenEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onReInitFingerprintEvent", LockingScreenImpl.ReInitFingerprintEvent.class, ThreadMode.MAIN)}));
        // ColorChangedEvent has four subscribers in this index (MainPresenter, EntryPresenter,
        // AdvancedPresenter, MorePresenter), all on the main thread.
        register(new SimpleSubscriberInfo(EntryPresenter.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMemoryUsageUpdateEvent", MemoryInfoHolder.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onIndexColorsUpdateEvent", ThemeColorManager.ColorChangedEvent.class, ThreadMode.MAIN)}));
        register(new SimpleSubscriberInfo(ClipboardManagerPresenter.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onClipContentChangedEvent", ClipContentBase.class, ThreadMode.MAIN)}));
        // Unlike EntryPresenter and ToolbarService, which take MemoryInfoHolder on the main
        // thread, this subscriber gets it on the posting thread.
        register(new SimpleSubscriberInfo(ThemeColorManager.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onMemoryUsageUpdateEvent", MemoryInfoHolder.class)}));
        register(new SimpleSubscriberInfo(ToolbarService.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onNetworkStateUpdate", TrafficInfo.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onCpuTemperatureUpdate", TemperatureEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onRamUsageStateUpdate", MemoryInfoHolder.class, ThreadMode.MAIN)}));
        // Both handlers use the default posting thread, so they must not touch views unless the
        // poster is already on the main thread.
        register(new SimpleSubscriberInfo(AppLockAppListPresenter.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onLockEnabledChangedEvent", AppLockStateEvent.class),
                new SubscriberMethodInfo("onRemoveApplockEvent", RemoveAppLockEvent.class)}));
        register(new SimpleSubscriberInfo(LicenseController.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onLicenseStatusChangedEvent", LicenseManager.LicenseChangeEvent.class, ThreadMode.MAIN)}));
        register(new SimpleSubscriberInfo(NotificationCleanService.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onNotificationCleanComplete", NotificationCleanCompleteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNotificationCleanAllComplete", NotificationCleanAllCompleteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNotificationCleanEnabled", NotificationCleanEnabledEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNotificationCleanDisabled", NotificationCleanDisabledEvent.class, ThreadMode.MAIN)}));
        // Game install and removal are signalled by the model type alone: GameBoostEmptyModel
        // selects one handler and GameBoostOtherModel selects the other.
        register(new SimpleSubscriberInfo(AdvancedPresenter.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onIndexColorsUpdateEvent", ThemeColorManager.ColorChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNewGameInstallEvent", GameBoostEmptyModel.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onNewGameRemoveEvent", GameBoostOtherModel.class, ThreadMode.MAIN)}));
        register(new SimpleSubscriberInfo(MorePresenter.class, true, new SubscriberMethodInfo[]{
                new SubscriberMethodInfo("onIndexColorsUpdateEvent", ThemeColorManager.ColorChangedEvent.class, ThreadMode.MAIN)}));
    }

    /**
     * Keyed by the class info.getSubscriberClass() returns. Registering the same class twice keeps only the later
     * entry.
     */
    private static void register(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public final SubscriberInfo getSubscriberInfo(Class<?> cls) {
        // A missing key yields null, which lets the library fall back to reflection for that
        // class; both branches return exactly what the map holds.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(cls);
        if (info != null) {
            return info;
        }
        return null;
    }
}
