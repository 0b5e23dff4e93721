/*
 * Loads clip contents in the background and pushes them to the attached view. Each emission into
 * refreshSubject makes ClipboardMonitor load a ClipContentGroup on an io thread, and the result is
 * handed to view.showClipContents on the main thread. Refreshes fire in onResume, on every
 * ClipContentBase posted to EventBus while the presenter is registered (from onResume to onPause),
 * and in reloadClipContents. Each per-clip action creates a task with the view's context, attaches
 * a callback and runs it through TaskRunner. onViewDetached disposes the subscription, cuts the
 * callbacks and cancels the tasks, so callbacks recheck the view for null.
 */
package com.alsato.boost.clipboardmanager.ui.presenter;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.alsato.boost.clipboardmanager.business.ClipboardMonitor;
import com.alsato.boost.clipboardmanager.task.ApplyClipTask;
import com.alsato.boost.clipboardmanager.task.EditClipTask;
import com.alsato.boost.clipboardmanager.task.InsertClipTask;
import com.alsato.boost.clipboardmanager.task.LoadPrimaryClipTask;
import com.alsato.boost.clipboardmanager.db.ClipContentDao;
import com.alsato.boost.clipboardmanager.model.ClipContent;
import com.alsato.boost.clipboardmanager.model.ClipContentBase;
import com.alsato.boost.clipboardmanager.model.ClipContentGroup;
import com.alsato.boost.clipboardmanager.ui.contract.ClipboardContract;
import com.welvelix.common.TaskRunner;
import com.welvelix.common.ThinkLog;
import com.welvelix.common.ui.presenter.BasePresenter;
import com.welvelix.common.ui.mvp.MvpView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClipboardManagerPresenter extends BasePresenter<ClipboardContract.ClipboardView> implements
        ClipboardContract.ClipboardPresenter {

    private static final ThinkLog LOGGER = ThinkLog.fromClass(ClipboardManagerPresenter.class);
    /**
     * A shared constant used only as the item emitted into refreshSubject. The map step ignores
     * its value.
     */
    private final static Object refreshLock = new Object();
    /**
     * Set in onViewAttached. markAllViewed and reloadClipContents read it without a check, so they
     * need a view to have been attached first.
     */
    ClipboardMonitor clipMonitor;
    private io.reactivex.disposables.Disposable subscription;

    /**
     * Only the most recently started task of each kind is held here, so onViewDetached can clear
     * its callback and cancel it.
     */
    private LoadPrimaryClipTask loadTask;
    private InsertClipTask insertTask;
    private ApplyClipTask applyTask;
    private EditClipTask editTask;

    /**
     * A PublishSubject does not replay, so an emission made before onViewAttached subscribes is
     * dropped.
     */
    private io.reactivex.subjects.PublishSubject<Object> refreshSubject = io.reactivex.subjects.PublishSubject.create();

    /**
     * onResult calls onAllClipContentsDeleted whether success is true or false; a failure only
     * adds a log line first.
     */
    private final LoadPrimaryClipTask.LoadPrimaryClipCallback loadCallback =
            new LoadPrimaryClipTask.LoadPrimaryClipCallback() {
                @Override
                public void onResult(boolean success) {
                    if (!success) {
                        LOGGER.detail("Failed to delete all clip content");
                    }

                    // The view is read into a local once, so the null check and the call use the
                    // same reference even if it is detached meanwhile.
                    ClipboardContract.ClipboardView view = ClipboardManagerPresenter.this.view;
                    if (view == null) {
                        return;
                    }

                    view.onAllClipContentsDeleted();
                }

                @Override
                public void onTextLoaded(String message) {
                    ClipboardContract.ClipboardView view = ClipboardManagerPresenter.this.view;
                    if (view == null) {
                        return;
                    }

                    view.showMessage(message);
                }
            };

    /**
     * This callback only logs on failure and never touches the view.
     */
    private final InsertClipTask.InsertClipCallback insertCallback =
            new InsertClipTask.InsertClipCallback() {
                @Override
                public void onResult(boolean success) {
                    if (!success) {
                        LOGGER.debug("Fail to delete clip content");
                    }
                }
            };

    private final EditClipTask.EditClipCallback editCallback =
            new EditClipTask.EditClipCallback() {
                @Override
                public void onResult(boolean success) {
                    if (!success) {
                        LOGGER.detail("Failed to edit clip content");
                    }
                }
            };

    private final ApplyClipTask.ApplyClipCallback applyCallback =
            new ApplyClipTask.ApplyClipCallback() {
                @Override
                public void onResult(boolean success) {
                    if (!success) {
                        LOGGER.debug("Fail to delete clip content");
                    }
                }
            };

    @Override
    public void onViewAttached(ClipboardContract.ClipboardView view) {
        clipMonitor = ClipboardMonitor.getInstance(view.getContext());

        // The first observeOn moves loadClipContentGroup off the main thread; the second brings
        // the result back to the main thread, because the view must be updated there.
        subscription = refreshSubject.observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new io.reactivex.functions.Function<Object, ClipContentGroup>() {
                    @Override
                    public ClipContentGroup apply(Object o) throws Exception {
                        return clipMonitor.loadClipContentGroup();
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ClipContentGroup>() {
                    @Override
                    public void accept(ClipContentGroup clipContentGroup)
                            throws Exception {
                        // The view can be detached while a load is in flight, so a result that
                        // arrives afterward is dropped.
                        ClipboardContract.ClipboardView view = ClipboardManagerPresenter.this.view;
                        if (view == null) {
                            return;
                        }

                        view.showClipContents(clipContentGroup);
                    }
                });
    }

    @Override
    public void onViewDetached() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            // Nulling the field lets a second detach skip the dispose.
            subscription = null;
        }

        if (insertTask != null) {
            // The callback is cleared before cancelling, so a task that still completes cannot
            // reach this presenter. The same order is repeated for each task below.
            insertTask.callback = null;
            insertTask.cancel(true);
            insertTask = null;
        }

        if (applyTask != null) {
            applyTask.callback = null;
            applyTask.cancel(true);
            applyTask = null;
        }

        if (loadTask != null) {
            loadTask.callback = null;
            loadTask.cancel(true);
            loadTask = null;
        }

        if (editTask != null) {
            editTask.callback = null;
            editTask.cancel(true);
            editTask = null;
        }
    }

    @Override
    public void onResume() {
        // A refresh is requested on every resume, which also covers events missed while
        // unregistered during pause.
        refreshSubject.onNext(refreshLock);
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread; the event payload is ignored and only triggers a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClipContentChangedEvent(ClipContentBase clipContent) {
        refreshSubject.onNext(refreshLock);
    }

    @Override
    public void markAllViewed() {
        // The thread is not kept or cancelled on detach, and it reads clipMonitor when it runs,
        // not when it is started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Flag every stored clip content as viewed
                ClipboardMonitor monitor = clipMonitor;
                SQLiteDatabase writableDatabase = new ClipContentDao(monitor.context).database
                        .getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("isviewed", 1);
                // A null where clause updates every row, so all clips in clip_content get isviewed
                // = 1.
                writableDatabase.update("clip_content", values, null, null);
            }
        }).start();
    }

    @Override
    public void deleteClipContent(ClipContent clipContents) {
        ClipboardContract.ClipboardView view = ClipboardManagerPresenter.this.view;
        if (view == null) {
            return;
        }
        insertTask = new InsertClipTask(view.getContext());
        insertTask.callback = insertCallback;
        // The task receives a one-element array holding the clip.
        TaskRunner.execute(insertTask, new ClipContent[]{clipContents});
    }

    @Override
    public void removeClipContent(ClipContent clipContents) {
        ClipboardContract.ClipboardView view = ClipboardManagerPresenter.this.view;
        if (view == null) {
            return;
        }

        applyTask = new ApplyClipTask(view.getContext());
        applyTask.callback = applyCallback;
        TaskRunner.execute(applyTask, new ClipContent[]{clipContents});
    }

    @Override
    public void editClipContent(ClipContent origin, String newContent) {
        ClipboardContract.ClipboardView view = ClipboardManagerPresenter.this.view;
        if (view == null) {
            return;
        }

        // The clip and its new text go in through the constructor, so the task is run with an
        // empty Void array.
        editTask = new EditClipTask(view.getContext(), origin, newContent);
        editTask.callback = editCallback;
        TaskRunner.execute(editTask, new Void[0]);
    }

    @Override
    public void reloadClipContents() {
        // The monitor is refreshed before the reload is requested, so the reload reads the monitor
        // after its refresh.
        clipMonitor.refresh();
        refreshSubject.onNext(refreshLock);
    }

    @Override
    public void deleteAllClipContents() {
        ClipboardContract.ClipboardView view = ClipboardManagerPresenter.this.view;
        if (view == null) {
            return;
        }

        // The reload is requested before the task starts; the view learns the task has finished
        // through loadCallback.onResult.
        reloadClipContents();

        loadTask = new LoadPrimaryClipTask(view.getContext());
        loadTask.callback = loadCallback;
        TaskRunner.execute(loadTask, new Void[0]);
    }
}
