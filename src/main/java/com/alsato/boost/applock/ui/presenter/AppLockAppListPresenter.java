/*
 * Presents the list of locked apps with a suggestion header above it. onResume shows whether
 * locking is on, reloads the list through a LockedAppsLoader and registers on the EventBus;
 * onPause unregisters. When the list arrives, the listener shows it and picks a header: kind 1
 * when locking is disabled, kind 2 when locking is enabled but no lock password exists, otherwise
 * none. selectLockItem acts on the chosen header, and the two EventBus handlers update the enabled
 * state or reload the list.
 */
package com.alsato.boost.applock.ui.presenter;

import android.content.Context;
import android.content.Intent;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.event.AppLockStateEvent;
import com.alsato.boost.applock.business.loaders.LockedAppsLoader;
import com.alsato.boost.applock.model.RemoveAppLockEvent;
import com.alsato.boost.applock.c.PackageItem;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.ui.activity.SecurityQuestionActivity;
import com.alsato.boost.applock.ui.adapter.HeaderItem;
import com.alsato.boost.applock.ui.contract.AppLockMainContract;
import com.alsato.boost.prime.R;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ui.presenter.BasePresenter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AppLockAppListPresenter extends BasePresenter<AppLockMainContract.AppLockMainView>
        implements AppLockMainContract.AppLockMainPresenter {
    /**
     * reloadAppList clears this loader's listener and cancels it before replacing it, so only the
     * newest loader keeps a listener.
     */
    private LockedAppsLoader loadTask;

    /**
     * 加载已锁定APP的结果回调
     */
    private LockedAppsLoader.OnLoadedListener loadListener = new LockedAppsLoader.OnLoadedListener() {

        @Override
        public void onLoaded(List<PackageItem> apps) {
            final AppLockMainContract.AppLockMainView view = AppLockAppListPresenter.this.view;
            if (view == null) {
                return;
            }

            view.showLockedApps(apps);

            Context context = view.getContext();
            // Stays null when locking is enabled and a password exists; passing null to
            // showLockItem hides the header, as in the enabled event handler below.
            HeaderItem item = null;
            if (!LockConfig.isLockEnabled(context)) {
                item = new HeaderItem(1);
                item.iconRes = R.drawable.fk;
                item.title = context.getString(R.string.o6);
                item.description = context.getString(R.string.ll);
            } else if (!AppLockManager.getInstance(context).hasLockPassword()) {
                item = new HeaderItem(2);
                item.iconRes = R.drawable.j7;
                item.title = context.getString(R.string.o7);
                item.description = context.getString(R.string.wz);
            }

            view.showLockItem(item);
        }
    };

    @Override
    public void onResume() {
        AppLockMainContract.AppLockMainView view = this.view;
        if (view == null) {
            return;
        }

        //判断是否开启上锁功能展示ui
        view.showLockEnabled(LockConfig.isLockEnabled(view.getContext()));
        reloadAppList(); //刷新App列表

        //注册事件，用于刷新App锁列表
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        // 动态注册的事件，必须主动取消注册
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewDetached() {
        if (loadTask != null) {
            loadTask.mOnLoadedListener = null;
            loadTask.cancel(true);
            loadTask = null;
        }

        super.onViewDetached();
    }

    /**
     * 重新加载已锁定列表
     */
    private void reloadAppList() {
        AppLockMainContract.AppLockMainView view = this.view;
        if (view == null) {
            return;
        }

        if (loadTask != null) {
            loadTask.mOnLoadedListener = null;
            loadTask.cancel(true);
        }

        loadTask = new LockedAppsLoader(view.getContext());
        loadTask.mOnLoadedListener = loadListener;
        BaseAsyncTask.runTask(loadTask, new Void[0]);
    }

    @Override
    public void selectLockItem(HeaderItem item) {
        AppLockMainContract.AppLockMainView view = this.view;
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        // A null item only hides the header. Kind 1 turns locking on and starts the monitor
        // service; kind 2 opens SecurityQuestionActivity so a password can be set. In every case
        // the header is hidden afterwards.
        if (item != null) {
            if (item.kind == 1) {
                AppLockManager.getInstance(context).setLockEnabled(true);
                AppLockManager.getInstance(context).startMonitorService();
            } else if (item.kind == 2) {
                Intent intent = new Intent(context, SecurityQuestionActivity.class);
                context.startActivity(intent);
            }
        }

        view.showLockItem(null);
    }

    /**
     * Called only while registered, between onResume and onPause.
     */
    @Subscribe
    public void onLockEnabledChangedEvent(AppLockStateEvent event) {
        AppLockMainContract.AppLockMainView view = this.view;
        if (view == null) {
            return;
        }

        boolean enabled = event.enabled;
        view.showLockEnabled(enabled);

        // 开启上锁后，隐藏建议用户开启上锁的UI
        if (enabled) {
            view.showLockItem(null);
        }
    }

    /**
     * 移除applock事件
     *
     * @param event 事件
     */
    @Subscribe
    public void onRemoveApplockEvent(RemoveAppLockEvent event) {
        AppLockMainContract.AppLockMainView view = this.view;
        if (view == null) {
            return;
        }
        // The removal event triggers a fresh load, so the list is rebuilt from the loader rather
        // than edited in place.
        reloadAppList();
    }
}
