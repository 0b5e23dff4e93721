/*
 * Builds the system lock options screen and turns those options on and off. onViewAttached fetches
 * the AppLockManager and LockTypeSwitcher singletons and registers a RuntimePermissionHelper,
 * which onViewDetached unregisters. onResume builds up to two SystemLockItem rows, ids 1 and 2,
 * marks those already on in LockConfig as selected, and passes them to the view in one section.
 * lockApp applies an option through the switcher, first requesting the phone state permission for
 * item 1, and unlockApp turns the matching config flag off by item id.
 */
package com.alsato.boost.applock.ui.presenter;

import android.content.Context;
import android.os.Build;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.LockTypeSwitcher;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.ui.adapter.SystemLockItem;
import com.alsato.boost.applock.ui.adapter.SystemLockSection;
import com.alsato.boost.applock.ui.contract.AppLockSystemListContract;
import com.alsato.boost.applock.utils.AppLockUtils;
import com.alsato.boost.prime.R;
import com.welvelix.common.runtimepermissionguide.request.RuntimePermissionHelper;
import com.welvelix.common.ui.mvp.MvpView;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppLockSystemListPresenter extends BasePresenter
        implements AppLockSystemListContract.AppLockSystemListPresenter2 {

    //锁类型的切换者
    private LockTypeSwitcher lockGuideHelper;

    //运行时权限申请助手
    private RuntimePermissionHelper permissionHelper;

    private AppLockManager appLockManager;

    //需要动态申请的权限数组
    private String[] permissions = new String[]{"android.permission.READ_PHONE_STATE"};

    @Override
    public void onViewAttached(MvpView view) {
        AppLockSystemListContract.AppLockSystemListView applockView = (AppLockSystemListContract.AppLockSystemListView) view;
        // Every field used by lockApp, unlockApp and onViewDetached is set only here, so this
        // method must run first.
        appLockManager = AppLockManager.getInstance(applockView.getContext());
        lockGuideHelper = LockTypeSwitcher.getInstance(applockView.getContext());
        permissionHelper = new RuntimePermissionHelper(applockView.getContext(), R.string.p6);
        permissionHelper.register();
    }

    @Override
    public void onViewDetached() {
        // Unconditional, so onViewAttached must have run before the view detaches.
        permissionHelper.unregister();
        super.onViewDetached();
    }

    @Override
    public void onResume() {
        AppLockSystemListContract.AppLockSystemListView view = (AppLockSystemListContract.AppLockSystemListView) this.view;
        if (view == null) {
            return;
        }

        LockConfig.isLockEnabled(view.getContext());
        view = (AppLockSystemListContract.AppLockSystemListView) this.view;
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        LockTypeSwitcher switcher = LockTypeSwitcher.getInstance(context);
        LockTypeSwitcher.LockSelection selection = new LockTypeSwitcher.LockSelection();
        List<SystemLockItem> items = new ArrayList<>(2);
        Set<SystemLockItem> selectedItems = new HashSet<>(2);

        // 仅在 Android 8.0 以下显示
        if (Build.VERSION.SDK_INT < 26) {
            SystemLockItem item = new SystemLockItem(1);
            item.index = R.drawable.h5;
            item.name = switcher.context.getString(R.string.p6);
            if (LockConfig.isLockIncomingCallEnabled(switcher.context)) {
                selectedItems.add(item);
            }
            items.add(item);
        }

        // Item 2 appears only where AppLockUtils.isExtraLockSupported returns true. Selection is
        // read from LockConfig on each resume, so the selected state follows the stored flags.
        if (AppLockUtils.isExtraLockSupported()) {
            SystemLockItem item = new SystemLockItem(2);
            item.index = R.drawable.ia;
            item.name = switcher.context.getString(R.string.p_);
            if (LockConfig.isLockRecentTasksEnabled(switcher.context)) {
                selectedItems.add(item);
            }
            items.add(item);
        }

        // The LockSelection only carries the two collections; the section reuses the same list
        // instance, and the selected set is passed beside it.
        selection.items = items;
        selection.selectedItems = selectedItems;

        SystemLockSection section = new SystemLockSection();
        section.title = context.getString(R.string.yi);
        section.items = selection.items;

        view.showApps(section, selection.selectedItems);
    }

    @Override
    public void lockApp(final SystemLockItem item) {
        AppLockSystemListContract.AppLockSystemListView view = (AppLockSystemListContract.AppLockSystemListView) this.view;
        if (view == null) {
            return;
        }

        // Locking item 1 needs READ_PHONE_STATE. Without it the view returns to the main screen
        // and the permission is requested, and lockApp returns at once; the option is applied
        // later only if the grant result is true and the view is still attached.
        if (item.itemId == 1
                && !permissionHelper.checkPermissions(permissions)) {
            view.showMainScreen();
            // 申请权限，授权后再加锁
            permissionHelper.requestPermissions(permissions,
                    new RuntimePermissionHelper.PermissionResultListener() {
                        @Override
                        public void onPermissionsRequestResults(List<String> grantedPermissions, List<String> rejectedPermissions, boolean permissionsGrantResults) {
                            if (permissionsGrantResults) {
                                AppLockSystemListContract.AppLockSystemListView config2 = (AppLockSystemListContract.AppLockSystemListView) AppLockSystemListPresenter.this.view;
                                if (config2 == null) {
                                    return;
                                }

                                if (lockGuideHelper.applyLockOption(item)) {
                                    config2.addApp(item);
                                }
                            }
                        }
                    });
            return;
        }

        // Item 3 needs a lock password: without one, the security question dialog is shown and
        // nothing is applied. Otherwise the view adds the row only when applyLockOption reports
        // success.
        boolean needSecurityCode = (item.itemId == 3) && (!appLockManager.hasLockPassword());
        if (needSecurityCode) {
            view.showSecurityQuestionDialog();
        } else if (lockGuideHelper.applyLockOption(item)) {
            view.addApp(item);
        }
    }

    @Override
    public void unlockApp(SystemLockItem item) {
        AppLockSystemListContract.AppLockSystemListView view = (AppLockSystemListContract.AppLockSystemListView) this.view;
        if (view == null) {
            return;
        }

        // Unlocking writes false straight to the switcher's config store with no permission or
        // password check; an unknown id leaves removed false, so the view keeps the row.
        LockTypeSwitcher switcher = lockGuideHelper;
        boolean removed = true;
        if (item.itemId == 1) {
            switcher.configStore.setLockIncomingCallEnabled(false);
        } else if (item.itemId == 2) {
            switcher.configStore.setLockRecentTasksEnabled(false);
        } else if (item.itemId == 3) {
            switcher.configStore.setNewLockAppInstallerEnabled(false);
        } else {
            removed = false;
        }

        if (removed) {
            view.removeApp(item);
        }
    }
}
