/*
 * Feeds query results and clean outcomes to the main notification-clean view on the main thread.
 * Two PublishSubjects act as hand-offs: one carries the recent-notification cursor, which reaches
 * showCursor wrapped as a NotificationInfoCursor, and one carries whether junk existed, which
 * triggers showCleanComplete. Their subscriptions exist only between onViewAttached and
 * onViewDetached. While resumed the presenter is registered on EventBus, so a clean-complete event
 * reloads the list; cleanJunkNotifications runs a background task whose listener calls
 * onCleanFinished.
 */
package com.alsato.boost.notificationclean.ui.presenter;

import android.database.Cursor;

import io.reactivex.functions.Consumer;

import com.alsato.boost.notificationclean.a.ClearNotificationTask;
import com.alsato.boost.notificationclean.a.NotificationCleanManager;
import com.alsato.boost.notificationclean.a.NotificationPrefs;
import com.alsato.boost.notificationclean.db.NotificationInfoCursor;
import com.alsato.boost.notificationclean.db.NotificationManageDatabase;
import com.alsato.boost.notificationclean.model.event.NotificationCleanCompleteEvent;
import com.alsato.boost.notificationclean.ui.contract.NotificationCleanMainContract;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.task.BaseAsyncTask;
import com.welvelix.common.ui.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationCleanMainPresenter extends BasePresenter<NotificationCleanMainContract.View2> implements NotificationCleanMainContract.Presenter {

    static final ThinkLog LOG = ThinkLog.getLogger(NotificationCleanMainPresenter.class);
    private NotificationManageDatabase junkModel;

    /**
     * A PublishSubject keeps no value, so a cursor emitted while nothing is subscribed, before
     * attach or after detach, is dropped.
     */
    private io.reactivex.subjects.PublishSubject<Cursor> cursorSubject = io.reactivex.subjects.PublishSubject.create();
    private io.reactivex.disposables.Disposable cursorDisposable;

    private io.reactivex.subjects.PublishSubject<Boolean> booleanSubject = io.reactivex.subjects.PublishSubject.create();
    private io.reactivex.disposables.Disposable junkDisposable;

    @Override
    public void onViewAttached(NotificationCleanMainContract.View2 view) {
        junkModel = new NotificationManageDatabase(view.getContext());
        // observeOn moves delivery to the main thread; subscribeOn only affects subscribing, so
        // the query in loadJunkNotifications still runs on whichever thread calls it.
        cursorDisposable = cursorSubject
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Cursor>() {
                    @Override
                    public void accept(Cursor cursor) throws Exception {
                        NotificationInfoCursor notificationCursor = new NotificationInfoCursor(cursor);
                        // Read again at delivery time because the hop to the main thread is
                        // asynchronous and the view may be gone by then.
                        NotificationCleanMainContract.View2 view = NotificationCleanMainPresenter.this.view;
                        if (null != view) {
                            view.showCursor(notificationCursor);
                        }
                    }
                });
        junkDisposable = booleanSubject.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isJunkExist) throws Exception {
                        NotificationCleanMainContract.View2 view = NotificationCleanMainPresenter.this.view;
                        if (null == view) {
                            return;
                        }
                        LOG.detail("=> clean junk noti complete");
                        // A false result is only logged; the completion screen appears only when
                        // junk existed.
                        if (isJunkExist) {
                            view.showCleanComplete();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        loadJunkNotifications();
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewDetached() {
        // Null when the view detaches without a prior attach; an already disposed subscription is
        // left alone.
        if (cursorDisposable != null && !cursorDisposable.isDisposed()) {
            cursorDisposable.dispose();
        }
        if (junkDisposable != null && !junkDisposable.isDisposed()) {
            junkDisposable.dispose();
        }
    }

    @Override
    public void loadJunkNotifications() {
        LOG.detail("==> loadJunkNotifications");
        NotificationCleanMainContract.View2 view = this.view;
        if (null == view) {
            return;
        }
        // The database query runs here, on the calling thread; only the delivery of its cursor
        // goes through the subject.
        cursorSubject.onNext(junkModel.getRecentNotifications());
    }

    /**
     * One listener serves every clean task and looks up the view when the task finishes, so a
     * finish after detach does nothing.
     */
    private final ClearNotificationTask.ClearFinishedListener junkCleanListener = new ClearNotificationTask.ClearFinishedListener() {
        @Override
        public void onFinished() {
            NotificationCleanMainContract.View2 view = NotificationCleanMainPresenter.this.view;
            if (null == view) {
                return;
            }
            view.onCleanFinished();
        }
    };

    @Override
    public void cleanJunkNotifications() {
        NotificationCleanMainContract.View2 view = this.view;
        if (null == view) {
            return;
        }
        ClearNotificationTask task = new ClearNotificationTask(view.getContext());
        task.listener = junkCleanListener;
        BaseAsyncTask.runTask(task, new Void[0]);
        // The flag is cleared as soon as the task is launched, not when it finishes.
        NotificationPrefs.setShowOpenSuccessInList(view.getContext(), false);
    }

    @Override
    public void setNotificationTypeFilter(int level2Type) {
        NotificationCleanMainContract.View2 view = this.view;
        if (null == view) {
            return;
        }
        // The clean runs synchronously with false as its first argument and the given type; its
        // boolean result goes through booleanSubject so the view is updated on the main thread.
        boolean isJunkExist = NotificationCleanManager.getInstance(view.getContext())
                .cleanNotification(false, level2Type);
        booleanSubject.onNext(isJunkExist);
    }

    /**
     * Delivered on the main thread, and only while registered, between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationCleanComplete(NotificationCleanCompleteEvent event) {
        LOG.detail("Receive Notification JunkClean Event");
        loadJunkNotifications();
    }
}
