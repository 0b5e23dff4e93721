package com.alsato.boost;

import com.alsato.boost.appmanager.business.AppStorageSizeCache;
import com.alsato.boost.appmanager.ui.fragment.AppListFragment;
import com.alsato.boost.applock.business.event.LockEnabledChangedEvent;
import com.alsato.boost.applock.business.event.UnlockAppSucceedEvent;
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
import com.alsato.boost.gameboost.model.NewGameInstallEvent;
import com.alsato.boost.gameboost.model.NewGameRemoveEvent;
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
import com.alsato.boost.notificationclean.model.event.NotificationCleanTaskCompleteEvent;
import com.alsato.boost.notificationclean.service.NotificationCleanService;
import com.alsato.boost.notificationclean.ui.presenter.NotificationCleanMainPresenter;
import com.alsato.boost.phoneboost.model.MemoryInfoHolder;
import com.alsato.boost.toolbar.service.ToolbarService;
import com.welvelix.license.billing.LicenseManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.a.c_2;
import org.greenrobot.eventbus.a.d_2;
import org.greenrobot.eventbus.a.e_2;

/**
 * Maps each subscriber class to its subscription entries, so lookup is one map read per class.
 */
public final class EventBusIndex implements d_2 {
    private static final Map<Class<?>, c_2> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<>();
        // Each entry names a subscriber method and the event class it takes. If a method is
        // renamed or its parameter type changes, the entry here must change too.
        register(new org.greenrobot.eventbus.a.b_2(AppListFragment.class, new e_2[]{
                new e_2("onEvent", AppStorageSizeCache.AppSizeChangedEvent.class, ThreadMode.MAIN, (byte) 0),
                new e_2("onEvent", AppStorageSizeCache.CacheStateChangedEvent.class, ThreadMode.MAIN, (byte) 0)}));
        // Entries without a ThreadMode take whatever default the two-argument constructor sets,
        // unlike the MAIN entries around them.
        register(new org.greenrobot.eventbus.a.b_2(AppLockMonitorService.class, new e_2[]{
                new e_2("onUnlockAppSucceed", UnlockAppSucceedEvent.class)}));
        register(new org.greenrobot.eventbus.a.b_2(CpuCoolerPresenter.class, new e_2[]{
                new e_2("onCpuTemperatureUpdateEvent", TemperatureEvent.class, ThreadMode.MAIN, (byte) 0)}));
        // ColorChangedEvent has four listeners: MainPresenter, EntryPresenter, AdvancedPresenter
        // and MorePresenter.
        register(new org.greenrobot.eventbus.a.b_2(MainPresenter.class, new e_2[]{
                new e_2("onIndexColorsUpdateEvent", ThemeColorManager.ColorChangedEvent.class, ThreadMode.MAIN, (byte) 0)}));
        register(new org.greenrobot.eventbus.a.b_2(NotificationCleanMainPresenter.class, new e_2[]{
                new e_2("onNotificationCleanComplete", NotificationCleanTaskCompleteEvent.class, ThreadMode.MAIN, (byte) 0)}));
        register(new org.greenrobot.eventbus.a.b_2(NetworkAnalysisMainActivity.class, new e_2[]{
                new e_2("onNetworkStateUpdate", TrafficInfo.class, ThreadMode.MAIN, (byte) 0)}));
        register(new org.greenrobot.eventbus.a.b_2(AppLockingActivity.class, new e_2[]{
                new e_2("onDismissLockingScreenEvent", LockingScreenImpl.DismissLockingScreenEvent.class, ThreadMode.MAIN, (byte) 0),
                new e_2("onReInitFingerprintEvent", LockingScreenImpl.ReInitFingerprintEvent.class, ThreadMode.MAIN, (byte) 0)}));
        // MemoryInfoHolder goes to this class, ThemeColorManager and ToolbarService.
        register(new org.greenrobot.eventbus.a.b_2(EntryPresenter.class, new e_2[]{
                new e_2("onMemoryUsageUpdateEvent", MemoryInfoHolder.class, ThreadMode.MAIN, (byte) 0),
                new e_2("onIndexColorsUpdateEvent", ThemeColorManager.ColorChangedEvent.class, ThreadMode.MAIN, (byte) 0)}));
        register(new org.greenrobot.eventbus.a.b_2(ClipboardManagerPresenter.class, new e_2[]{
                new e_2("onClipContentChangedEvent", ClipContentBase.class, ThreadMode.MAIN, (byte) 0)}));
        register(new org.greenrobot.eventbus.a.b_2(ThemeColorManager.class, new e_2[]{
                new e_2("onMemoryUsageUpdateEvent", MemoryInfoHolder.class)}));
        // Shares TrafficInfo with NetworkAnalysisMainActivity and TemperatureEvent with
        // CpuCoolerPresenter.
        register(new org.greenrobot.eventbus.a.b_2(ToolbarService.class, new e_2[]{
                new e_2("onNetworkStateUpdate", TrafficInfo.class, ThreadMode.MAIN, (byte) 0),
                new e_2("onCpuTemperatureUpdate", TemperatureEvent.class, ThreadMode.MAIN, (byte) 0),
                new e_2("onRamUsageStateUpdate", MemoryInfoHolder.class, ThreadMode.MAIN, (byte) 0)}));
        register(new org.greenrobot.eventbus.a.b_2(AppLockAppListPresenter.class, new e_2[]{
                new e_2("onLockEnabledChangedEvent", LockEnabledChangedEvent.class),
                new e_2("onRemoveApplockEvent", RemoveAppLockEvent.class)}));
        register(new org.greenrobot.eventbus.a.b_2(LicenseController.class, new e_2[]{
                new e_2("onLicenseStatusChangedEvent", LicenseManager.LicenseChangeEvent.class, ThreadMode.MAIN, (byte) 0)}));
        register(new org.greenrobot.eventbus.a.b_2(NotificationCleanService.class, new e_2[]{
                new e_2("onNotificationCleanComplete", NotificationCleanCompleteEvent.class, ThreadMode.MAIN, (byte) 0),
                new e_2("onNotificationCleanAllComplete", NotificationCleanAllCompleteEvent.class, ThreadMode.MAIN, (byte) 0),
                new e_2("onNotificationCleanEnabled", NotificationCleanEnabledEvent.class, ThreadMode.MAIN, (byte) 0),
                new e_2("onNotificationCleanDisabled", NotificationCleanDisabledEvent.class, ThreadMode.MAIN, (byte) 0)}));
        register(new org.greenrobot.eventbus.a.b_2(AdvancedPresenter.class, new e_2[]{
                new e_2("onIndexColorsUpdateEvent", ThemeColorManager.ColorChangedEvent.class, ThreadMode.MAIN, (byte) 0),
                new e_2("onNewGameInstallEvent", NewGameInstallEvent.class, ThreadMode.MAIN, (byte) 0),
                new e_2("onNewGameRemoveEvent", NewGameRemoveEvent.class, ThreadMode.MAIN, (byte) 0)}));
        register(new org.greenrobot.eventbus.a.b_2(MorePresenter.class, new e_2[]{
                new e_2("onIndexColorsUpdateEvent", ThemeColorManager.ColorChangedEvent.class, ThreadMode.MAIN, (byte) 0)}));
    }

    /**
     * Keyed by the class info.a() returns. Registering the same class twice keeps only the later
     * entry.
     */
    private static void register(c_2 info) {
        SUBSCRIBER_INDEX.put(info.a(), info);
    }

    @Override
    public final c_2 a(Class<?> cls) {
        // Matches the exact class only. A subclass or any unlisted class gets null.
        c_2 info = SUBSCRIBER_INDEX.get(cls);
        if (info != null) {
            return info;
        }
        return null;
    }
}
