/*
 * Keeps the disguise-lock app list of an AppLockItemView in step with the locked-app store. On the
 * first resume it adds the recommended packages on an io thread, reads back the locked records and
 * shows them on the main thread. Each later resume loads the list with a PhotoListLoader task
 * instead. addItem and removeItem flip one app's flag on a plain thread and post the outcome
 * through the handler. loadItems re-adds the recommended packages and saveItems clears the flag
 * for every app. onViewAttached must run first, because it creates the handler, lockManager and
 * loadListener that the other methods use. onPause cancels the resume-time work, and
 * onViewDetached disposes the other two subscriptions and drops pending posts.
 */
package com.alsato.boost.applock.ui.presenter;

import android.os.Handler;

import androidx.annotation.NonNull;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.ObservableOnSubscribe;

import com.alsato.boost.applock.business.AppLockManager;
import com.alsato.boost.applock.business.loaders.PhotoListLoader;
import com.alsato.boost.applock.config.ConfigChangeController;
import com.alsato.boost.applock.config.LockConfig;
import com.alsato.boost.applock.config.LockConfigManager;
import com.alsato.boost.applock.c.AppInfo;
import com.alsato.boost.applock.ui.contract.AppLockItemContract.AppLockItemPresenter;
import com.alsato.boost.applock.ui.contract.AppLockItemContract.AppLockItemView;
import com.alsato.boost.common.config.CollectionUtils;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.MvpView;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the disguise-lock app list. Results arrive after background work, when the view
 * may already be detached, so every view callback first re-reads view and stops if it is
 * null.
 */
public class DisguiseLockPresenter extends BasePresenter implements AppLockItemPresenter {

    static final ThinkLog logger = ThinkLog.getLogger(DisguiseLockPresenter.class);
    /**
     * The loader started on resumes after the first. It is kept so that onPause can unhook its
     * callback and cancel it.
     */
    private PhotoListLoader loadTask;
    private PhotoListLoader.Callback loadListener;
    /**
     * The subscription from the first-run path in onResume. It is disposed in onPause.
     */
    private Disposable loadDisposable;
    /**
     * The subscriptions from loadItems and saveItems. Each is disposed before it is replaced, and
     * again in onViewDetached; a pause does not stop them.
     */
    private Disposable disguiseDisposable;
    private Disposable undisguiseDisposable;
    AppLockManager lockManager;
    /**
     * Posts worker-thread results back to the thread that attached the view. It is null until
     * onViewAttached runs.
     */
    private Handler handler;

    @Override
    public final void onViewAttached(@NonNull MvpView view) {
        AppLockItemView appLockItemView = (AppLockItemView) view;
        // new Handler() binds to the calling thread's Looper, so onViewAttached must run on a
        // Looper thread (normally the main thread) for posted results to land there.
        handler = new Handler();
        lockManager = AppLockManager.getInstance(appLockItemView.getHostContext());
        // One callback instance is built here and handed to each loader that onResume creates.
        loadListener = new PhotoListLoader.Callback() {
            @Override
            public void onLoaded(List<AppInfo> appInfoList) {
                AppLockItemView view = (AppLockItemView) DisguiseLockPresenter.this.view;
                if (view == null) {
                    return;
                }

                view.showItems(appInfoList);
            }
        };
    }

    @Override
    public final void onResume() {
        AppLockItemView view = (AppLockItemView) DisguiseLockPresenter.this.view;
        if (view == null) {
            return;
        }

        //init disguise app lock only once
        if (!LockConfig.isDisguiseLockInited(view.getHostContext())) {

            // addRecommendedPackages runs on Schedulers.io and the result is handled on the main
            // thread. The subscription is stored so that onPause can dispose it.
            loadDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public final void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                    int addedPackageCount = lockManager.addRecommendedPackages();
                    logger.detail("Disguise lock apps, succeed count: " + addedPackageCount);
                    e.onNext(addedPackageCount);
                    e.onComplete();
                }
            }).map(new Function<Integer, List<AppInfo>>() {
                @Override
                public final List<AppInfo> apply(@NonNull Integer addedPackageCount) throws Exception {
                    // Suppose 3 packages are added: the full locked-record list is read. Suppose 0
                    // are added: an empty list is passed on without touching the store.
                    if (addedPackageCount > 0) {
                        return lockManager.getLockedAppRecords();
                    } else {
                        return new ArrayList<>();
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<AppInfo>>() {
                @Override
                public final void accept(@NonNull List<AppInfo> appInfoList) throws Exception {
                    AppLockItemView view = (AppLockItemView) DisguiseLockPresenter.this.view;
                    if (view == null) {
                        return;
                    }

                    // The inited flag is set only when records came back. A run that adds nothing
                    // shows the empty list and repeats this whole path on the next resume.
                    if (!CollectionUtils.isEmpty(appInfoList)) {
                        LockConfig.markDisguiseLockInited(view.getHostContext());
                        LockConfigManager.getInstance(view.getHostContext()).setDisguiseEnabled(true);
                        view.showRemovedItems(appInfoList);
                    } else {
                        view.showItems(appInfoList);
                    }
                }
            });
        } else {
            // Once init has been marked, every resume takes this path and builds a new loader that
            // reports through loadListener.
            loadTask = new PhotoListLoader(view.getHostContext());
            loadTask.mCallback = loadListener;
            BaseAsyncTask.runTask(loadTask, new Void[0]);
        }
    }

    @Override
    public final void onPause() {
        // The callback is cleared before the task is cancelled. The field is then nulled, so a
        // second onPause skips this block.
        if (loadTask != null) {
            loadTask.mCallback = null;
            loadTask.cancel(true);
            loadTask = null;
        }

        // Only the first-run subscription is disposed here. Work from loadItems and saveItems
        // keeps running until onViewDetached.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    @Override
    public final void onViewDetached() {
        if (disguiseDisposable != null && !disguiseDisposable.isDisposed()) {
            disguiseDisposable.dispose();
        }

        if (undisguiseDisposable != null && !undisguiseDisposable.isDisposed()) {
            undisguiseDisposable.dispose();
        }

        // Passing null removes every pending post, so no showAddedItem or showRemovedItem runs
        // after detach. The worker threads themselves are not stopped.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void addItem(final AppInfo appInfo) {
        // The view is checked only when the call is made. The result is checked again on the main
        // thread before it is shown.
        if (view == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLockManager manager = lockManager;
                // This builds a record for the same package with the flag set to true. A positive
                // count from updateLockedApp means the store changed.
                AppInfo record = new AppInfo(appInfo.packageName, true);
                boolean result = false;
                if (manager.lockedAppDao.updateLockedApp(record) > 0) {
                    // Code 13 is the same value used by every write in this class.
                    ConfigChangeController.notifyConfigChanged(manager.context, 13);
                    result = true;
                }
                // On failure the view gets no callback; the failure is only logged.
                if (result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppLockItemView view = (AppLockItemView) DisguiseLockPresenter.this.view;
                            if (view == null) {
                                return;
                            }

                            view.showAddedItem(appInfo);
                        }
                    });
                } else {
                    logger.debug("Disguise lock app failed");
                }
            }
        }).start();
    }

    @Override
    public final void removeItem(final AppInfo appInfo) {
        if (view == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLockManager manager = lockManager;
                // Same as addItem, but the record carries false and success calls showRemovedItem.
                AppInfo record = new AppInfo(appInfo.packageName, false);
                boolean result = false;
                if (manager.lockedAppDao.updateLockedApp(record) > 0) {
                    ConfigChangeController.notifyConfigChanged(manager.context, 13);
                    result = true;
                }
                if (result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppLockItemView view = (AppLockItemView) DisguiseLockPresenter.this.view;
                            if (view == null) {
                                return;
                            }
                            view.showRemovedItem(appInfo);
                        }
                    });
                } else {
                    logger.debug("Disguise lock app failed");
                }
            }
        }).start();
    }

    @Override
    public final void loadItems() {
        // This disposes any earlier run before starting a new one, so only one result reaches the
        // view.
        if (disguiseDisposable != null && !disguiseDisposable.isDisposed()) {
            disguiseDisposable.dispose();
        }

        disguiseDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public final void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                int addedPackageCount = lockManager.addRecommendedPackages();
                logger.detail("Disguise lock apps, succeed count: " + addedPackageCount);
                e.onNext(addedPackageCount);
                e.onComplete();
            }
        }).map(new Function<Integer, List<AppInfo>>() {
            @Override
            public final List<AppInfo> apply(@NonNull Integer addedPackageCount) throws Exception {
                if (addedPackageCount > 0) {
                    return lockManager.getLockedAppRecords();
                } else {
                    return new ArrayList<>();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<AppInfo>>() {
            @Override
            public final void accept(@NonNull List<AppInfo> appInfoList) throws Exception {
                AppLockItemView view = (AppLockItemView) DisguiseLockPresenter.this.view;
                if (view == null) {
                    return;
                }

                // Unlike the first-run path in onResume, this never marks init. An empty result
                // leaves the view unchanged.
                if (!CollectionUtils.isEmpty(appInfoList)) {
                    view.showItems(appInfoList);
                }
            }
        });
    }

    @Override
    public final void saveItems() {
        if (undisguiseDisposable != null && !undisguiseDisposable.isDisposed()) {
            undisguiseDisposable.dispose();
        }

        undisguiseDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public final void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                AppLockManager manager = lockManager;
                // updateDisguiseLock(false) clears the flag across the store and returns how many
                // rows changed. Listeners are notified only when that count is above zero.
                int addedPackageCount = manager.lockedAppDao.updateDisguiseLock(false);
                if (addedPackageCount > 0) {
                    ConfigChangeController.notifyConfigChanged(manager.context, 13);
                }
                logger.detail("Do not disguise lock apps, succeed count: " + addedPackageCount);
                e.onNext(addedPackageCount);
                e.onComplete();
            }
        }).map(new Function<Integer, List<AppInfo>>() {
            @Override
            public final List<AppInfo> apply(@NonNull Integer addedPackageCount) throws Exception {
                if (addedPackageCount > 0) {
                    return lockManager.getLockedAppRecords();
                } else {
                    return new ArrayList<>();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<AppInfo>>() {
            @Override
            public final void accept(@NonNull List<AppInfo> appInfoList) throws Exception {
                AppLockItemView view = (AppLockItemView) DisguiseLockPresenter.this.view;
                if (view == null) {
                    return;
                }

                // When nothing changed, the list is empty and the view keeps what it shows.
                if (!CollectionUtils.isEmpty(appInfoList)) {
                    view.showItems(appInfoList);
                }
            }
        });
    }
}
